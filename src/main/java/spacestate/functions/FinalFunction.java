/*
 * Contract that tests whether a search state is final.
 */
package spacestate.functions;

import spacestate.State;

public interface FinalFunction {
	public boolean isFinal(State s);
}
