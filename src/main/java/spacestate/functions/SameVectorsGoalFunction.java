/*
 * A state is a goal when all its valid rules yield equal page-to-value maps on its valid pages.
 */
package spacestate.functions;

import java.util.List;
import java.util.Map;

import model.ExtractedValue;
import model.Page;
import model.Rule;
import model.RulePageMatrix;

import spacestate.State;

public class SameVectorsGoalFunction implements GoalFunction {

	@Override
	public boolean isGoal(State s, RulePageMatrix matrix) {
		List<Rule> rules = s.getValidRules().getValidRules();
		for(int i = 0;i < rules.size(); i++) {
			Map<Page, ExtractedValue> first = matrix.getValuesFromSelectedPages(s.getValidPages(), rules.get(i));
			for(int j = i+1;j < rules.size(); j++) {
				Map<Page, ExtractedValue> second = matrix.getValuesFromSelectedPages(s.getValidPages(), rules.get(j));
				if(!first.equals(second))
					return false;
			}
		}
		// With no valid rules the loops pass vacuously, yet the state is no goal, while a single
		// rule is one.
		if(rules.size() > 0)
			return true;
		return false;
	}
	
}
