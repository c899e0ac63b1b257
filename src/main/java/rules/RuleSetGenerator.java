/*
 * Infers a materialized rule set from one extracted value, bounded by maxlength.
 */
package rules;

import model.ExtractedValue;
import model.MaterializedRuleSet;

public interface RuleSetGenerator {
	
	MaterializedRuleSet inferRules(ExtractedValue value, int maxlength);
}
