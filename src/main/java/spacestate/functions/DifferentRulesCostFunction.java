/*
 * Costs a state as its feedback count times the number of valid-rule pairs whose values on the
 * state's valid pages differ.
 */
package spacestate.functions;

import java.util.List;
import java.util.Map;

import model.ExtractedValue;
import model.Page;
import model.Rule;
import model.RulePageMatrix;

import spacestate.State;

public class DifferentRulesCostFunction implements CostFunction {

	@Override
	public double getCost(State s) {
		return s.getFeedbacks().size() * differentVectorsRules(s.getSpace().getMatrix(), s);
	}
	
	private double differentVectorsRules(RulePageMatrix matrix, State s) {
		List<Rule> rules = s.getValidRules().getValidRules();
		double result = 0;
		for(int i = 0;i < rules.size(); i++) {
			Map<Page, ExtractedValue> first = matrix.getValuesFromSelectedPages(s.getValidPages(), rules.get(i));
			// Each unordered pair is counted once. For example, three mutually disagreeing rules
			// give 3 pairs, so 2 feedbacks cost 6.
			for(int j = i + 1;j < rules.size(); j++) {
				Map<Page, ExtractedValue> second = matrix.getValuesFromSelectedPages(s.getValidPages(), rules.get(j));
				if(!first.equals(second)) {
					result++;
				}
			}
		}
		return result;
	}

}
