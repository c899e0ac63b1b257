package spacestate.functions;

import spacestate.State;

public class NumberOfFeedbacksCostFunction implements CostFunction {

	@Override
	public double getCost(State s) {
		return (double)s.getFeedbacks().size();
	}

}
