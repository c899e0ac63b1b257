package syvalix.samplechooser;

import java.util.Set;

import model.ExtractedValue;
import model.Page;
import model.PageSet;
import model.RuleSet;
import model.Vector;

import probability.AbstractProbCalculator;

/**
 * Greedly choosing the next sample that will be
 * the more interesting to choose based on the 
 * most likely vector.
 * 
 * This will be particularly useful when one has 
 * one vector with very high probability thus choosing
 * the entropy will not lead to good result. Because at each
 * iteration the entropy will be very low. And thus the method
 * will stop without discover anything of interest.
 * 
 *
 */
public class GreedySampleChooser extends SampleChooser{

	private AbstractProbCalculator prob;
	
	public GreedySampleChooser(AbstractProbCalculator prob) {
		this.prob = prob;
	}
	
	@Override
	public ExtractedValue chooseSample(PageSet pageSet, RuleSet ruleSet) {
		// For each page, counts valid vectors whose value differs from the most likely vector's,
		// using equals rather than trimmed text. Picks that page's most likely value.
		Vector mostLikely = prob.getMostLikelyVector();
		ExtractedValue result = null;
		
		/** Counting for each page the number of Vectors that disagree **/
		Set<Vector> validVectors = prob.getValidVectors();
		int maxDisagree  = 0;
		for(Page p : pageSet.getValidPages()){
			int disagree = 0;
			for(Vector other : validVectors){
				if (!mostLikely.getValue(p).equals(other.getValue(p))) {
					++disagree;
				}
			}
			
			ExtractedValue most = mostLikely.getValue(p);
			/**To do: Choose a non empty value **/
			
			if(disagree> maxDisagree && !queriedValues.contains(most)){
				result = most;
				maxDisagree = disagree;
			}
		}
		queriedValues.add(result);
		return result;
	}

}
