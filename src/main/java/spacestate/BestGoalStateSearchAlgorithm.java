/*
 * Runs a greedy best-first search over a SearchSpace. It repeatedly picks the cheapest border
 * state and expands it if it has no children yet, stopping at a goal or an empty border. It then
 * returns the father chain of the last picked state in root-first order.
 */
package spacestate;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BestGoalStateSearchAlgorithm implements SearchAlgorithm{

	@Override
	public List<State> calculateSolution(SearchSpace space) {
		// Assumes the border is not empty, since list.get(0) fails on an empty list.
		State best = bestToexpand(space.getBorder());
		while(!best.isGoal()){
			if(best.getSons().size()==0){
				space.expandState(best);
			}
			// Stopping here returns the path to a state that is not a goal.
			if(space.getBorder().size()<=0){
				break;
			}
			best = bestToexpand(space.getBorder());
		}
		List<State> result = new LinkedList<State>();
		while(best!=null){
			result.add(best);
			best = best.getFather();
		}
		Collections.reverse(result);
		return result;
	}

	@Override
	public List<State> calculateSolution(SearchSpace space, State root) {
		State best = root;
		while(!best.isGoal()){
			if(best.getSons().size()==0){
				space.expandState(best);
			}
			List<State> border = descendants(space.getBorder(), root);
			if(border.size()<=0){
				break;
			}
			best = bestToexpand(border);
		}
		List<State> result = new LinkedList<State>();
		// Walking stops at the root's father, so the returned path starts with root.
		while(best!=root.getFather()){
			result.add(best);
			best = best.getFather();
		}
		Collections.reverse(result);
		return result;
	}

	// the states of the border below root: the answers given so far exclude the others
	private List<State> descendants(List<State> border, State root) {
		List<State> result = new LinkedList<State>();
		for(State s : border){
			State father = s;
			while(father != null && father != root)
				father = father.getFather();
			if(father == root)
				result.add(s);
		}
		return result;
	}

	/**
	 * Strict > keeps the earliest of equal costs; for example, costs 3, 1, 1 select the second
	 * state.
	 */
	private State bestToexpand(List<State> list) {
		State best = list.get(0);
		for(int i = 1; i < list.size(); i++){
			if(best.getCost()>list.get(i).getCost()){
				best = list.get(i);
			}
		}
		return best;
	}

}
