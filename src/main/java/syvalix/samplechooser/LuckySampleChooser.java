package syvalix.samplechooser;

import model.RulePageMatrix;

import probability.AbstractProbCalculator;

/**
 * In case where the probabilities are evenly distributed and
 * when there exists high probabilities vector.
 *
 */
public class LuckySampleChooser extends TwoPhaseSampleChooser {

	/**
	 * Uses entropy while the top two vectors are close, and greedy once one vector clearly leads.
	 */
	public LuckySampleChooser(AbstractProbCalculator prob,
			RulePageMatrix matrix, double minDifference) {
		super(prob, minDifference, new EntropySampleChooser(prob), new GreedySampleChooser(prob));
		}
}
