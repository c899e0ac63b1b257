/*
 * Infers XPath rules for every node of an extracted value: an absolute path from the root, plus
 * rules from the id and attribute generators, all gathered into one rule set in a fixed per-node
 * order.
 */
package rules.xpath;

import java.util.List;

import model.ExtractedValue;
import model.MaterializedRuleSet;
import model.Rule;

import rules.RuleSetGenerator;

public class XPathAbsoluteRulesGenerator implements RuleSetGenerator {

	@Override
	public MaterializedRuleSet inferRules(ExtractedValue found, int maxDistance) {
		
			MaterializedRuleSet ruleSet=new MaterializedRuleSet();
			
			XPathAbsoluteRuleEncodingGenerator generator = new XPathAbsoluteRuleEncodingGenerator();
			XPathAbsoluteRuleIdGenerator idGenerator = new XPathAbsoluteRuleIdGenerator();
			XPathAbsoluteRuleAttributeGenerator attributeGenerator= new XPathAbsoluteRuleAttributeGenerator();
			int numberOfRules=found.getNumberOfNodesValues();
			for (int i=0; i<numberOfRules; i++) {
				// Each step carries a sibling index except HTML, e.g.
				// /HTML/BODY[1]/DIV[2]/text()[1].
				ruleSet.addRule(new XPathRule(generator.generateEncodingToRoot(found.getNodeWithPosition(i))));
		
				String enc=idGenerator.generateEncoding(found.getNodeWithPosition(i));
				// The id encoding may be null, in which case no rule is added.
				if (enc!=null) ruleSet.addRule(new XPathRule(enc));
				
				List<String> idRules= idGenerator.generateEncodingToId(found.getNodeWithPosition(i));
				List<String> attPathRules = attributeGenerator.generateOnAttributeRulesWithPath(found.getNodeWithPosition(i));
				for(String s: idRules)
					ruleSet.addRule(new XPathRule(s));
				for(String s: attPathRules)
					ruleSet.addRule(new XPathRule(s));
				List<Rule> attRules= attributeGenerator.generateOnAttributeRules(found.getNodeWithPosition(i));
				
				
				for(Rule r: attRules)
					ruleSet.addRule(r);
			}
		return ruleSet;
	}
	

}
