/*
 * Treats a state as a goal once any of its probabilities reaches the threshold. The threshold
 * defaults to 1.0, so by default only certainty qualifies.
 */
package spacestate.functions;

import model.RulePageMatrix;

import spacestate.State;

public class MaxProbGoalFunction implements GoalFunction {

	private double threshold;
	
	public MaxProbGoalFunction() {
		threshold = 1.0;
	}
	
	public MaxProbGoalFunction(double threshold) {
		this.threshold = threshold;
	}
	
	@Override
	public boolean isGoal(State s, RulePageMatrix matrix) {
		for(double d : s.getProbabilities())
			if(d >= this.threshold)
				return true;
		return false;
	}

}
