/*
 * Picks the next value to ask about. It takes the values that the candidate vectors' rules extract
 * from the pages and scores each one not yet asked by how evenly the vectors split between
 * matching it and not. It returns the best value labeled "?", and asked values persist across
 * calls.
 */
package spacestate.functions;

import java.util.HashSet;
import java.util.Set;

import model.ExtractedValue;
import model.LabeledValue;
import model.RulePageMatrix;
import model.Vector;
import model.ViewPageSet;
import model.ViewRuleSet;

public class KLDivNextAnswer implements BestNextAnswer {

	private RulePageMatrix matrix;
	private Set<ExtractedValue> askedValues = new HashSet<ExtractedValue>();
	
	public KLDivNextAnswer(RulePageMatrix matrix) {
		this.matrix = matrix;
	}
	
	@Override
	public LabeledValue getBestAnswer(ViewPageSet pages, Set<Vector> vectors) {
		ViewRuleSet rules = new ViewRuleSet(matrix, false);
		for(Vector v : vectors)
			rules.makeValid(v.getRule());
		Set<ExtractedValue> values = matrix.getAllValidValues(rules, pages);
		double vectorsSize = vectors.size();
		LabeledValue result = null;
		double divergence = Double.NEGATIVE_INFINITY;
		ExtractedValue asked = null;
		for(ExtractedValue value : values) {
			if(askedValues.contains(value))
				continue;
			double positiveConsensus = 0.0d;
			double negativeConsensus = 0.0d;
			double posCount = 0.0d;
			double negCount = 0.0d;
			for(Vector v : vectors) {
				if(v.getValue(value.getPage()).equals(value)) {
					posCount++;
				} else {
					negCount++;
				}
			}
			positiveConsensus = posCount/vectorsSize;
			negativeConsensus = negCount/vectorsSize;
			// The mean of log(1/share) is the split's entropy. Four vectors split 2-2 give ln 2 ≈
			// 0.69, and a 3-1 split gives about 0.56, so balanced values win.
			double localDiv = 0.0d;
			for(Vector v : vectors) {
				if(v.getValue(value.getPage()).equals(value)) {
					localDiv += Math.log((1.0d/positiveConsensus)); 
				} else {
					localDiv += Math.log((1.0d/negativeConsensus));
				}
			}
			localDiv = localDiv/vectorsSize;
			// The strict comparison keeps the first of tied values, and null comes back when every
			// value was already asked.
			if(localDiv > divergence) {
				divergence = localDiv;
				result = new LabeledValue(value.getPage(), "?", value.getTextContent());
				asked = value;
			}
		}
		if(asked != null)
			askedValues.add(asked);
		return result;
	}

}
