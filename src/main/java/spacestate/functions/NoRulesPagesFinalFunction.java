/*
 * Marks a state final when it has no valid pages or no valid rules left.
 */
package spacestate.functions;

import spacestate.State;

public class NoRulesPagesFinalFunction implements FinalFunction {

	@Override
	public boolean isFinal(State s) {
		if(s.getValidPages().getNumberOfPages() == 0 || s.getValidRules().getNumberOfRules() == 0)
			return true;
		return false;
	}

}
