/*
 * Derives XPath rules for one extracted value by anchoring them on tags that occur once in the
 * page. Each such tag's //tag query must return a single pivot node. The rule then either reads
 * the pivot's text child directly, or joins three paths: root to pivot, pivot up to an ancestor
 * shared with the value within maxDistance, and that ancestor down to the value.
 */
package rules.xpath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.ExtractedValue;
import model.MaterializedRuleSet;
import model.Page;

import org.w3c.dom.Node;

import rules.RuleSetGenerator;
import rules.dom.AncestorsFinder;
import rules.dom.TagElementOccurrenceCounter;
import rules.dom.TextElementFinder;

public class XPathRelativeRulesGenerator implements RuleSetGenerator {
	
	private static XPathRelativeRulesGenerator singleton = null;
	
	public static XPathRelativeRulesGenerator getInstance(){
		if(singleton==null)
			singleton = new XPathRelativeRulesGenerator();
		return singleton;
	}
	
	public MaterializedRuleSet inferRules(ExtractedValue found, int maxDistance) {
		MaterializedRuleSet rules = new MaterializedRuleSet();
		Page PAGE = found.getPage();
		// Picks the node holding the shown value from all nodes whose text matches the first
		// extracted node's text. The index is the 1-based occurrence minus one, so occurrence 2
		// selects index 1.
		Node NODE_OF_SHOWN_VAL = new TextElementFinder(PAGE, found.getNodeWithPosition(0).getTextContent()).getAllNodes().get(found.getOccurrenceInPage()-1);
		AncestorsFinder finder = new AncestorsFinder(PAGE);
		XPathEncodingGeneratorToAncestorNode encodingToAncestor = new XPathEncodingGeneratorToAncestorNode(PAGE);
		XPathAbsoluteRuleEncodingGenerator absoluteEncodingGenerator = new XPathAbsoluteRuleEncodingGenerator();
		Map<String, Integer> occurrences = new TagElementOccurrenceCounter(PAGE).getOccurrences();
		Map<ExtractedValue, String> values = new HashMap<ExtractedValue, String>();
		List<Node> NODE_OF_SHOWN_VAL_ANCESTORS= finder.getAncestors(NODE_OF_SHOWN_VAL, maxDistance);
		
		for (String s : occurrences.keySet()){
			// Only tags counted once can act as anchors. For example, a single h1 gives the
			// candidate //h1, which is still checked to return exactly one node.
			if (occurrences.get(s)==1){
				String value = "//" + s;
				ExtractedValue ex = new XPathRule(value).applyOn(PAGE);
				if (ex.getNumberOfNodesValues() == 1){
					values.put(ex, value);
					Node PIVOT = ex.getNodeWithPosition(0);
					// When the value is a text node directly under the pivot, //tag/text() reaches
					// it and no ancestor path is needed.
					if (NODE_OF_SHOWN_VAL.getNodeType() == Node.TEXT_NODE && PIVOT.isEqualNode(NODE_OF_SHOWN_VAL.getParentNode())){
						rules.addRule(new XPathRule(value.concat("/text()")));
						continue;
					}
					List<Node> result = finder.getAncestors(PIVOT, maxDistance);
					Node common_parent = commonAncestor(NODE_OF_SHOWN_VAL_ANCESTORS, result);
					// No rule is added when no shared ancestor lies within maxDistance or when the
					// upward path comes back empty.
					if (common_parent != null){
						String toAncestor = encodingToAncestor.generateEncodingToAncestor(PIVOT, common_parent);
						if (!toAncestor.isEmpty()){
							String fromRootToPivot = value;
							String newStringFromPivotToAncestor = fromRootToPivot.concat(toAncestor);
							String fromAncestorToExampleNode = absoluteEncodingGenerator.generateEncodingToAnotherNode(NODE_OF_SHOWN_VAL, common_parent);
							String newStringFromRootToShownVal = newStringFromPivotToAncestor.concat(fromAncestorToExampleNode.toUpperCase());
							rules.addRule(new XPathRule(newStringFromRootToShownVal));	
						}
					}
				} 
			}
		}
		return rules;
	}

	/**
	 * Returns the first pivot ancestor, in list order, that is structurally equal (isEqualNode,
	 * not identity) to any ancestor of the value, or null if there is none.
	 */
	private Node commonAncestor(List<Node> nAncestors, List<Node> pivotAncestors) {
		for (Node pivotAncestor : pivotAncestors) {
			for (Node nAncestor : nAncestors){
				if (pivotAncestor.isEqualNode(nAncestor)){
					return pivotAncestor;
				}
			}
		}
		return null;		
	}

}
