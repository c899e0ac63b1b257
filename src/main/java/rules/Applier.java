/*
 * Turns a set of valid rules applied to a page group into vectors.
 */
package rules;

import java.util.Set;

import model.PageSet;
import model.RuleSet;
import model.Vector;

public interface Applier {

	Set<Vector> extractVectorSet(RuleSet validRules, PageSet group);

}
