/*
 * Builds candidate rule sets for a value from three generators: a first absolute rule for the
 * value's occurrence, then absolute and labelled rules derived from what that first rule extracts.
 * Input is either a raw string searched in a page, one labeled answer, or a list of answers. Only
 * positive answers contribute rules, and the list form filters the union against all answer pages
 * when it holds more than one answer.
 */
package rules.xpath;

import java.util.List;

import model.ExtractedValue;
import model.LabeledValue;
import model.MaterializedPageSet;
import model.MaterializedRuleSet;
import model.Page;
import model.Rule;
import model.RuleSet;

import org.w3c.dom.Node;

import rules.RuleEvaluator;
import rules.RulesGenerator;
import rules.dom.TextElementFinder;

public class XPathRulesGenerator implements RulesGenerator{

	/**
	 * This bound is passed as maxDistance to the derived generators; the no-argument constructor
	 * sets it to Integer.MAX_VALUE.
	 */
	private int distance;
	
	public XPathRulesGenerator() {
		this.distance = Integer.MAX_VALUE;
	}
	
	public XPathRulesGenerator(int distance) {
		this.distance = distance;
	}
	
	public int getDistance() {
		return distance;
	}
	
	public void setDistance(int distance) {
		this.distance = distance;
	}

	
	public RuleSet inferValidRuleSet(String value, Page page) {
		MaterializedRuleSet result = new MaterializedRuleSet();
		TextElementFinder elementFinder = new TextElementFinder(page, value);
		List<Node> nodes = elementFinder.getAllNodes();
		if (nodes.size()==0)
			return new MaterializedRuleSet();
		// Each matching node is treated as its own occurrence, numbered from 1, so three matches
		// give occurrences 1, 2 and 3.
		for(int i = 0; i< nodes.size(); i++){
			Rule first = XPathAbsoluteFirstRuleGenerator.getFirstRule(page, nodes.get(i).getTextContent().trim(), i+1);
			result.addRule(first);
			ExtractedValue v = first.applyOn(page);
			// The occurrence is stored on the extracted value before the value is handed to the
			// derived generators below.
			v.setOccurrenceInPage(i+1);
			MaterializedRuleSet relativeRules = XPathLabelledRulesGenerator.getInstance().inferRules(v, this.distance);
			result.addRuleSet(new XPathAbsoluteRulesGenerator().inferRules(v, this.distance));
			result.addRuleSet(relativeRules);
		}

		
		return result;
	}
	
	
	@Override
	public RuleSet inferValidRuleSet(LabeledValue answer) {
		MaterializedRuleSet result = new MaterializedRuleSet();
		// A negative answer yields an empty set.
		if(answer.isPositive()){
			Rule first = XPathAbsoluteFirstRuleGenerator.getFirstRule(answer.getPage(), answer.getValueInPage().trim(), answer.getOccurrence());
			result.addRule(first);
			ExtractedValue v = first.applyOn(answer.getPage());
			v.setOccurrenceInPage(answer.getOccurrence());
			// As a side effect, the answer keeps the value that its first rule extracted.
			answer.setExtracted(v);
			MaterializedRuleSet relativeRules = XPathLabelledRulesGenerator.getInstance().inferRules(v, this.distance);
			result.addRuleSet(new XPathAbsoluteRulesGenerator().inferRules(v, this.distance));
			result.addRuleSet(relativeRules);
		}
		return result;
	}

	@Override
	public RuleSet inferValidRuleSet(List<LabeledValue> answers) {
		MaterializedRuleSet result = new MaterializedRuleSet();
		MaterializedPageSet pages = new MaterializedPageSet();
		for(LabeledValue answer : answers){
			if(answer.isPositive()){
				Rule first = XPathAbsoluteFirstRuleGenerator.getFirstRule(answer.getPage(), answer.getValueInPage().trim(), answer.getOccurrence());
				result.addRule(first);
				ExtractedValue v = first.applyOn(answer.getPage());
				v.setOccurrenceInPage(answer.getOccurrence());
				answer.setExtracted(v);
				MaterializedRuleSet relativeRules = XPathLabelledRulesGenerator.getInstance().inferRules(v, this.distance);
				result.addRuleSet(new XPathAbsoluteRulesGenerator().inferRules(v, this.distance));
				result.addRuleSet(relativeRules);
			}
			// Pages of negative answers are collected as well, so the evaluator sees every labeled
			// page.
			pages.addPage(answer.getPage());
		}
		// With a single answer nothing is checked against other pages, and the unfiltered union is
		// returned.
		if (answers.size() > 1) {
			RuleEvaluator e = new RuleEvaluator(result, pages);
			result = e.generateValidRuleSet(result, answers);
		}
		return result;
	}

}
