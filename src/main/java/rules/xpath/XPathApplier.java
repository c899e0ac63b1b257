package rules.xpath;

import it.uniroma3.dia.util.MarkUpUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.xpath.XPathExpressionException;

import model.ExtractedValue;
import model.Page;
import model.PageSet;
import model.Rule;
import model.RulePageMatrix;
import model.RuleSet;
import model.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import rules.Applier;
import rules.dom.ElementFinder;

/**
 * This class is responsible to apply a Rule over a single page or page set, or to extract vectors
 */
public class XPathApplier implements Applier {

	private static XPathApplier singleton;

	/**
	 * Gives the applier instance
	 * 
	 * @return XPathApplier instance
	 */
	public static XPathApplier getInstance() {
		// Created lazily on the first call and shared afterwards.
		if (singleton == null)
			singleton = new XPathApplier();
		return singleton;
	}

	/**
	 * Given a ruleset it extracts the corresponding set of vectors
	 * 
	 * @param ruleSet
	 *            the ruleset
	 * @return the set of vector
	 */
	@Override
	public Set<Vector> extractVectorSet(final RuleSet ruleSet, final PageSet pages) {
		// Only the valid rules of the set are checked.
		if (!checkXPathRules(ruleSet))
			throw new RuntimeException(getClass()
					+ " extractVectorSet method, rules are not XPath rules");
		Set<Vector> result = new HashSet<Vector>();
		RulePageMatrix matrix = new RulePageMatrix(pages, ruleSet);
		// One vector is built per rule of the rule/page matrix.
		for (Rule r : matrix.getRules())
			result.add(new Vector(matrix, r));
		return result;
	}

	private boolean checkXPathRules(final RuleSet ruleSet) {
		for (Rule r : ruleSet.getValidRules())
			if (!(r instanceof XPathRule))
				return false;
		return true;
	}

	/**
	 * Applies a rule to a page
	 * 
	 * @param rule
	 * @param page
	 * @return the value extracted by the rule application
	 */
	public ExtractedValue applyRule(final Rule rule, final Page page) {
		if (!(rule instanceof XPathRule))
			throw new RuntimeException(getClass() + " applyRule method, rule is not an XPath rule");
		try {
			NodeList list;

			list = MarkUpUtils.evaluateXPath(page.getDocument(), changeEncodingFormat(rule));
			// occurrence is the 1-based position of the first match among all nodes with the same
			// name (elements) or value (texts), found by identity in document order. If it is the
			// second of three such nodes, occurrence is 2.
			if (list.getLength() > 0) {
				List<Node> allText = (new ElementFinder(page.getDocument(), list.item(0)))
						.getAllNodes();
				int occurrence = 1;
				for (Node n : allText)
					if (n == list.item(0)) {
						break;
					} else
						++occurrence;
				return new ExtractedValue(list, page, occurrence);
			}
			
			// An empty result carries no occurrence.
			return new ExtractedValue(list, page);
		} catch (XPathExpressionException e) {
			// XPath syntax errors surface unchecked.
			throw new RuntimeException(e);
		} 

	}

	/*
	 * Turns uppercase TEXT() steps of the encoding back into text().
	 */
	private String changeEncodingFormat(final Rule originalRule) {
		// Labelled rules uppercase their tail, and this turns TEXT() back into text() so it
		// evaluates.
		return originalRule.encode().replace("TEXT()", "text()");
	}
}
