/*
 * Contract for choosing the next value to label, given pages and candidate vectors.
 */
package spacestate.functions;

import java.util.Set;

import model.LabeledValue;
import model.Vector;
import model.ViewPageSet;

public interface BestNextAnswer {
	public LabeledValue getBestAnswer(ViewPageSet pages, Set<Vector> vectors);
}
