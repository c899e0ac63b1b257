package spacestate.functions;

import java.util.HashSet;
import java.util.Set;

import model.ExtractedValue;
import model.LabeledValue;
import model.RulePageMatrix;
import model.Vector;
import model.ViewPageSet;
import model.ViewRuleSet;

public class EntropyBestNextAnswer implements BestNextAnswer {

	private RulePageMatrix matrix;
	/**
	 * Values already proposed by this instance are skipped on later calls, so each is asked at
	 * most once.
	 */
	private Set<ExtractedValue> askedValues = new HashSet<ExtractedValue>();
	
	public EntropyBestNextAnswer(RulePageMatrix m) {
		this.matrix = m;
	}
	
	@Override
	public LabeledValue getBestAnswer(ViewPageSet pages, Set<Vector> vectors) {
		ViewRuleSet rules = new ViewRuleSet(matrix, false);
		for(Vector v : vectors)
			rules.makeValid(v.getRule());
		Set<ExtractedValue> values = matrix.getAllValidValues(rules, pages);
		double vectorsSize = vectors.size();
		LabeledValue result = null;
		double entropy = Double.MAX_VALUE;
		ExtractedValue asked = null;
		for(ExtractedValue value : values) {
			if(askedValues.contains(value))
				continue;
			double positiveVote = 0.0d;
			double negativeVote = 0.0d;
			for(Vector v : vectors) {
				if(value.equals(v.getValue(value.getPage())))
					positiveVote++;
				else
					negativeVote++;
			}
			// This is the p·ln p entropy term, taken as 0 when p is 0 so ln 0 is never evaluated.
			if(positiveVote != 0.0d)
				positiveVote = ((positiveVote/vectorsSize)*Math.log((positiveVote/vectorsSize)));
			else
				positiveVote = 0.0d;
			if(negativeVote != 0.0d)
				negativeVote = ((negativeVote/vectorsSize)*Math.log((negativeVote/vectorsSize)));
			else
				negativeVote = 0.0d;
			// The sum is the negative binary entropy, so the minimum favours the most even split:
			// 2 of 4 gives ln 0.5 ≈ -0.69.
			double vote = positiveVote+negativeVote;
			if(vote < entropy) {
				entropy = vote;
				result = new LabeledValue(value.getPage(), "?", value.getTextContent());
				asked = value;
			}
		}
		// Returns null when there are no values or all were asked before.
		if(asked != null)
			askedValues.add(asked);
		return result;
	}

}
