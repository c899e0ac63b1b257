/*
 * Builds an absolute XPath rule to the n-th text node whose text matches a value, ignoring spaces,
 * newlines and case.
 */
package rules.xpath;

import java.util.List;

import model.Page;
import model.Rule;

import org.w3c.dom.Node;

import rules.RulesRuntimeException;
import rules.dom.TextElementFinder;

public class XPathAbsoluteFirstRuleGenerator {
	
	
	
	public static Rule getFirstRule(Page htmlPage,String toSearch,int occurrence){
		List<Node> patternNodeList;
		patternNodeList = (new TextElementFinder(htmlPage,toSearch)).getAllNodes();
		
		// occurrence counts from 1 in visit order; 3 with two matches, or 0, throws.
		if(occurrence<1 || patternNodeList.size()<occurrence) throw new RulesRuntimeException("Value "+toSearch+" (occurrence "+occurrence+") not found in page "+htmlPage.getTitle());
		
		Node target=patternNodeList.get(occurrence-1);
		String encoding= new XPathAbsoluteRuleEncodingGenerator().generateEncodingToRoot(target);
		
		return new XPathRule(encoding);

	}

}
