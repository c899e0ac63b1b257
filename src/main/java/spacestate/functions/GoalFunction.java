/*
 * Contract that tests whether a state is a goal, given the rule-page matrix.
 */
package spacestate.functions;

import model.RulePageMatrix;

import spacestate.State;

public interface GoalFunction {
	boolean isGoal(State s, RulePageMatrix matrix);
}
