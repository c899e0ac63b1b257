/*
 * Costs a state as its feedback count times its number of valid rules.
 */
package spacestate.functions;

import spacestate.State;

public class FeedbacksRulesCostFunction implements CostFunction {

	@Override
	public double getCost(State s) {
		return s.getFeedbacks().size() * s.getValidRules().getNumberOfRules();
	}
}
