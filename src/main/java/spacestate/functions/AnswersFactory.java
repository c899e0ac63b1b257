/*
 * Turns each extracted value into two labeled feedbacks, one marked "+" and one "-". They are
 * collected in a hash set, so duplicates collapse.
 */
package spacestate.functions;

import java.util.HashSet;
import java.util.Set;

import model.ExtractedValue;
import model.LabeledValue;

public class AnswersFactory {

	public static Set<LabeledValue> simulateFeedbacks(Set<ExtractedValue> values) {
		Set<LabeledValue> result = new HashSet<LabeledValue>();
		for(ExtractedValue v : values) {
			LabeledValue positive = new LabeledValue(v, "+");
			LabeledValue negative = new LabeledValue(v, "-");
			result.add(positive);
			result.add(negative);
		}
		return result;
	}
}
