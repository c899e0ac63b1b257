package model;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

/**
 * An implementation of a RuleSet which stores rules as a List. Supports
 * retrieval of valid rules and addition of new parts by means of a BitSet to
 * record valid rules
 * 
 */
public class MaterializedRuleSet implements RuleSet {

	/**
	 * Bit i of valids marks rules.get(i) as valid. Rules are never removed, only marked invalid,
	 * so indices stay stable.
	 */
	private List<Rule> rules;
	private BitSet valids;

	/**
	 * Constructor creating a new RuleSet composed by a list of rules
	 * 
	 * @param rules
	 *            The rules
	 */
	public MaterializedRuleSet(List<Rule> rules) {
		this.rules = new ArrayList<Rule>(rules);
		valids = new BitSet(this.rules.size());
		valids.set(0, this.rules.size(), true);
	}

	/**
	 * Constructor creating a new RuleSet composed by a list of rules and a bit
	 * set recording which rules are valid
	 * 
	 * @param rules
	 *            The rules
	 * @param valid
	 *            A bit setting which rules are valid
	 */
	public MaterializedRuleSet(List<Rule> rules, BitSet valid) {
		// Shares the given list and BitSet without copying. Changes made through either side show
		// in both.
		this.rules = rules;
		this.valids = valid;
	}

	/**
	 * Constructor creating an empty RuleSet
	 */
	public MaterializedRuleSet() {
		this.rules = new ArrayList<Rule>();
		this.valids = new BitSet();
	}

	/**
	 * Constructor creating a new RuleSet with the given rules
	 * 
	 * @param rules
	 *            The rules
	 */
	public MaterializedRuleSet(Rule... rules) {
		this();
		int i = 0;
		for (Rule rule : rules) {
			this.rules.add(rule);
			this.valids.set(i, true);
			i++;
		}
	}

	/**
	 * Copy constructor, creates anew RuleSet with the valid rules of the given
	 * one
	 * 
	 * @param other
	 *            The RuleSet to be copied
	 */
	public MaterializedRuleSet(RuleSet other) {
		// Only the other set's valid rules are copied, and all of them are valid in the new set.
		this(other.getValidRules());
	}

	@Override
	public List<Rule> getAllRules() {
		return Collections.unmodifiableList(this.rules);
	}

	@Override
	public List<Rule> getValidRules() {
		List<Rule> result = new ArrayList<Rule>();
		for (Rule r : rules) {
			// indexOf returns the first match, so a rule equal to an earlier one reads the earlier
			// one's bit.
			int index = rules.indexOf(r);
			if (valids.get(index)) {
				result.add(r);
			}
		}
		return Collections.unmodifiableList(result);
	}

	@Override
	public boolean containsRule(Rule toCheck) {
		if (rules.contains(toCheck) && valids.get(rules.indexOf(toCheck))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Make the given rule invalid
	 * 
	 * @param rule
	 *            The rule to make invalid
	 */
	public void makeInvalid(Rule rule) {
		int remove = rules.indexOf(rule);
		if (remove >= 0) {
			valids.clear(remove);
		}
	}

	/**
	 * Make the given ruleset invalid
	 * 
	 * @param update
	 *            The rule set to make invalid
	 */
	public void makeInvalid(RuleSet update) {
		for (Rule toRemove : update.getValidRules()) {
			this.makeInvalid(toRemove);
		}
	}

	/**
	 * Make the given rule valid
	 * 
	 * @param rule
	 *            The rule to make valid
	 */
	public void makeValid(Rule rule) {
		int valid = rules.indexOf(rule);
		if (valid >= 0) {
			valids.set(valid);
		}
	}

	/**
	 * Make the given ruleset valid
	 * 
	 * @param update
	 *            The rule set to make valid
	 */
	public void makeValid(RuleSet update) {
		for (Rule valid : update.getValidRules()) {
			this.makeValid(valid);
		}
	}

	@Override
	public boolean containsRuleSet(RuleSet rulesToCheck) {
		for (Rule r : rulesToCheck.getValidRules()) {
			if (!this.containsRule(r)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Add the given rule to this RuleSet. If this RuleSet already contains the rule it
	 * gets made valid
	 * 
	 * @param r
	 *            The rule to add
	 */
	public void addRule(Rule r) {
		if (!rules.contains(r)) {
			rules.add(r);
			// The new rule sits at the end of the list, so its bit is size-1.
			valids.set(rules.size() - 1, true);
		} else {
			valids.set(rules.indexOf(r), true);
		}
	}

	/**
	 * Add all rules of the given MaterializedRuleSet, including its invalid
	 * ones, to this RuleSet as valid rules
	 * 
	 * @param toAdd
	 *            The rule set to add
	 */
	public void addRuleSet(MaterializedRuleSet toAdd) {
		// Reads the private list directly, so rules invalid in toAdd become valid here.
		for (Rule rule : toAdd.rules) {
			this.addRule(rule);
		}
	}

	@Override
	public int getNumberOfRules() {
		// Counts valid rules only, not the size of the list.
		return valids.cardinality();
	}

	@Override
	public int hashCode() {
		return this.getValidRules().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hash use the valid rules in order. Invalid rules are ignored.
		if (!(obj instanceof MaterializedRuleSet)) {
			return false;
		}
		RuleSet that = (RuleSet) obj;
		return this.getValidRules().equals(that.getValidRules());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Rule rule : this.getValidRules()) {
			sb.append(rule.encode() + "\n");
		}

		return sb.toString();
	}

	/**
	 * Construct a new RuleSet with the given rules
	 * 
	 * @param rules
	 * @return
	 */
	public static RuleSet makeRuleSet(Rule... rules) {
		// Goes through addRule, so equal arguments collapse into one rule, unlike the varargs
		// constructor.
		MaterializedRuleSet result = new MaterializedRuleSet();
		for (Rule rule : rules) {
			result.addRule(rule);
		}
		return result;
	}
}
