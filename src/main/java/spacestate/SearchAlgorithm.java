/*
 * Defines searches that return the path of states they end on, either over the whole space or
 * below a given root.
 */
package spacestate;

import java.util.List;

public interface SearchAlgorithm {

	public List<State> calculateSolution(SearchSpace space);
	
	public List<State> calculateSolution(SearchSpace space, State root);
}
