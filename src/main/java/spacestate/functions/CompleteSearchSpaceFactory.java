/*
 * Expands the first border state again and again, and ends only once expandState has emptied that
 * same border list.
 */
package spacestate.functions;

import java.util.List;

import spacestate.SearchSpace;
import spacestate.State;

public class CompleteSearchSpaceFactory {

	public static void construction(SearchSpace space) {
		List<State> border = space.getBorder();
		while(border.size() > 0) {
			State s = border.get(0);
			space.expandState(s);
		}
	}
}
