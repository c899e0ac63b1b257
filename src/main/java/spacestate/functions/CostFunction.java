/*
 * Contract that scores a search state with a numeric cost.
 */
package spacestate.functions;

import spacestate.State;

public interface CostFunction {
	double getCost(State s);
}
