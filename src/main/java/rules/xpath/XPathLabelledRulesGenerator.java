/*
 * Infers label-anchored XPath rules for a shown value: each short page text becomes a pivot, found
 * by its text, from which the rule climbs to the nearest ancestor shared with the value, then
 * descends to it.
 */
package rules.xpath;

import java.util.List;
import java.util.Set;

import model.ExtractedValue;
import model.MaterializedRuleSet;
import model.Page;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Node;

import rules.RuleSetGenerator;
import rules.dom.AncestorsFinder;
import rules.dom.TextElementFinder;
import rules.dom.TextElements;

public class XPathLabelledRulesGenerator implements RuleSetGenerator {
	
	private static XPathLabelledRulesGenerator singleton;
	
	public static XPathLabelledRulesGenerator getInstance(){
		if(singleton==null) singleton= new XPathLabelledRulesGenerator();
		return singleton;
	}

	@Override
	public MaterializedRuleSet inferRules(ExtractedValue found, int maxDistance) {
		MaterializedRuleSet ruleSet=new MaterializedRuleSet();
		Page PAGE=found.getPage();
		String text=found.getNodeWithPosition(0).getTextContent();
		List<Node> allNodes=(new TextElementFinder(PAGE, text)).getAllNodes();
		// The value is located by normalised text and its 1-based occurrence; too few matches give
		// an empty set.
		if (allNodes.size()<found.getOccurrenceInPage()) return ruleSet;
		Node NODE_OF_SHOWN_VAL = allNodes.get(found.getOccurrenceInPage()-1);
		
		AncestorsFinder finder = new AncestorsFinder(PAGE);
		XPathEncodingGeneratorToAncestorNode encodingToAncestor= new XPathEncodingGeneratorToAncestorNode(PAGE);
		XPathAbsoluteRuleEncodingGenerator absoluteEncodingGenerator = new XPathAbsoluteRuleEncodingGenerator();
		
		Set<Node> textualNodes = new TextElements(PAGE).getAllTextNodes();
		
		List<Node> nAncestors = finder.getAncestors(NODE_OF_SHOWN_VAL, maxDistance);
		
		for (Node PIVOT: textualNodes) {
			String s=PIVOT.getTextContent();
			// Multi-line and blank texts are not used as pivots.
			if(s.contains("\n") || s.trim().length()<=0) continue;
			
				
			// Double quotes become single quotes so the text fits in a double-quoted literal.
			String value = "//*[contains(text()," + "\"" + StringUtils.strip(s.replace("\"", "\'")) +"\")]";
			// A pivot equal to the value itself yields a rule selecting the value by its own text.
			if (PIVOT.isEqualNode(NODE_OF_SHOWN_VAL)){
				ruleSet.addRule(new XPathRule(value.concat("/text()")));
				continue;
			}
			
			List<Node> pivotAncestors = finder.getAncestors(PIVOT, maxDistance);
			
			// First pivot ancestor, nearest first, structurally equal to any of the value's
			// ancestors.
			Node common_parent=commonAncestor(nAncestors, pivotAncestors);
			
			if (common_parent != null) {
				Node pivotParent=PIVOT.getParentNode();
				// Starts from the pivot's parent because the contains() step selects that element,
				// not the text node.
				String toAncestor=encodingToAncestor.generateEncodingToAncestor(pivotParent,common_parent);	
				if(toAncestor.isEmpty()) continue;
				
				
				String fromRootToPivot=value;
				String newStringFromPivotToAncestor = fromRootToPivot.concat(toAncestor);

				String fromAncestorToExampleNode = absoluteEncodingGenerator
						.generateEncodingToAnotherNode(NODE_OF_SHOWN_VAL,
								common_parent);
				String newStringFromRootToShownVal  = newStringFromPivotToAncestor
						.concat(fromAncestorToExampleNode.toUpperCase());
				ruleSet.addRule(new XPathRule(newStringFromRootToShownVal));
			}

		}

		return ruleSet;
	}

	private Node commonAncestor(List<Node> nAncestors,
			List<Node> pivotAncestors) {
		for (Node m : pivotAncestors)
			for (Node n : nAncestors){
				if (m.isEqualNode(n)) {
					
					return m;
				}
			}
		return null ;
	}
	
	
}
