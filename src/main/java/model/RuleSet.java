package model;

import java.util.List;

/**
 * Represents a set of extraction rules
 * 
 */
public interface RuleSet {

	/**
	 * Returns all rules in set
	 * 
	 * @return
	 */
	public List<Rule> getAllRules();

	/**
	 * Returns the rules in set currently marked as <i>valid</i>
	 * 
	 * @return
	 */
	public List<Rule> getValidRules();

	/**
	 * Returns whether this rule set contains the given rule and it is marked as valid
	 * 
	 * @param rule
	 *            The rule to be checked
	 * @return true if the rule is present in set and is valid
	 */
	public boolean containsRule(Rule rule);

	/**
	 * Returns whether this rule set contains the given rules and are marked as valid
	 * 
	 * @param rules
	 *            The rules to be checked
	 * @return true if the rule is all present and valid
	 */
	public boolean containsRuleSet(RuleSet rules);

	/**
	 * Return the number of valid rules
	 * 
	 * @return
	 */
	public int getNumberOfRules();
}
