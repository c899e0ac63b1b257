/*
 * Costs a state by the number of feedbacks it holds.
 */
package spacestate.functions;

import spacestate.State;

public class NumberOfFeedbacksCostFunction implements CostFunction {

	@Override
	public double getCost(State s) {
		return s.getFeedbacks().size();
	}

}
