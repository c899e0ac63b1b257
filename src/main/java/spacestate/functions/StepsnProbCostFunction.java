/*
 * Costs a state as its ancestor count along father links divided by its top probability. For
 * example, 2 ancestors at 0.5 give 4.
 */
package spacestate.functions;

import spacestate.State;

public class StepsnProbCostFunction implements CostFunction {

	@Override
	public double getCost(State s) {
		double maxProb = 0.0d;
		double parents = 0.0d;
		State father = s.getFather();
		while(father != null) {
			parents++;
			father = father.getFather();
		}
		for (double d : s.getProbabilities()) {
			if(d > maxProb)
				maxProb = d;
		}
		return (parents/maxProb);
	}

}
