package rules;

import java.util.List;

import model.LabeledValue;
import model.RuleSet;

/**
 * infers the set of valid rules from one or more labeled values
 */
public interface RulesGenerator {

	RuleSet inferValidRuleSet(List<LabeledValue> answers);

	/**
	 * Single-answer form of the list overload above.
	 */
	RuleSet inferValidRuleSet(LabeledValue answer);

}
