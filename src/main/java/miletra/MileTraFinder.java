/*
 * Picks a small set of representative pages on which a set of extraction rules can be told apart.
 * All rules start in one group. Pages are scanned in order, with their rule values computed in
 * parallel by PageRuleExtraction. Any page on which a group's rules give differing values splits
 * that group by value and joins the set. Alongside this, each rule's values are typed against a
 * fixed type hierarchy, so that a single repeated off-type value is kept as a null label and its
 * page is kept too.
 */
package miletra;

import experiment.key.ExperimentKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.ExtractedValue;
import model.LabeledValue;
import model.MaterializedPageSet;
import model.Page;
import model.PageSet;
import model.Rule;
import model.RuleSet;

import rules.xpath.XPathRulesGenerator;

import type.FixedTypeHierarchyFactory;
import type.Type;
import type.TypeHierarchy;

/**
 * 
 * The algorithm works as follows
 * 
 * 1. We start using the first page of the page set as the only page in our RPS 
 * 2. Each time we find a page u that is not contained in the current representative set, we perform a union of the 
 *    original RPS and {u}. 
 * 3. When all pages are processed we have a RPS
 * 
 * 
 */

public class MileTraFinder {
	/**
	 * Partition of the rules: rules in one group have given equal values on every page scanned so
	 * far.
	 */
	private List<List<Rule>> rulesSets;
	/**
	 * Per rule, the type its values are expected to have; it is set by the first value seen and
	 * afterwards only replaced by a common ancestor in updateType.
	 */
	private Map<Rule, Type> rule2ExpectedType;
	/**
	 * Per rule, the one off-type value seen so far (its type here, its text in rule2NullLabel, its
	 * page in rule2Pages); cleared together by updateType.
	 */
	private Map<Rule, Type> rule2DifferentType;
	private Map<Rule, String> rule2NullLabel;
	private Map<Rule, Page> rule2Pages;
	/**
	 * Per rule, the first page on which it extracted blank text after its expected type was
	 * already set.
	 */
	private Map<Rule, Page> rule2NullPage;

	private TypeHierarchy typeH;

	/**
	 * Pages picked as representatives, in the order they were found.
	 */
	private List<Page> pageSet;

	private List<Rule> rules;

	private ExperimentKey experimentKey;

	public MileTraFinder(RuleSet rules, ExperimentKey key) {
		init_variables(rules, key);
	}

	private void init_variables(RuleSet rules, ExperimentKey key) {
		typeH = FixedTypeHierarchyFactory.createTypeHierarchy();
		rulesSets = new LinkedList<List<Rule>>();
		rulesSets.add(rules.getAllRules());
		pageSet = new LinkedList<Page>();

		rule2ExpectedType = new HashMap<Rule, Type>();
		rule2NullLabel = new HashMap<Rule, String>();
		this.rules = rules.getAllRules();

		rule2Pages = new HashMap<Rule, Page>();
		rule2DifferentType = new HashMap<Rule, Type>();
		rule2NullPage = new HashMap<Rule, Page>();
		this.experimentKey = key;
	}

	public MileTraFinder(RuleSet rules) {
		this(rules, null);
	}

	/**
	 * Builds the candidate rules from the golden rule's value on the first page, labelled
	 * positive, and fails immediately if that value is blank.
	 */
	public MileTraFinder(Rule goldenRule, Page firstPage) {

		XPathRulesGenerator generator = new XPathRulesGenerator(5);

		ExtractedValue v = goldenRule.applyOn(firstPage);

		if (v.getTextContent().trim().equals(""))
			throw new RuntimeException(
					"Golden rule extract null on the first page");

		init_variables(generator.inferValidRuleSet(new LabeledValue(v, "+")),
				null);
	}

	public Map<Rule, String> getRule2NullLabel() {
		return rule2NullLabel;
	}

	/**
	 * Runs all rules over every page of u concurrently, then consumes the results in page order;
	 * each result is paired with the page polled from pages, which relies on getAllPages yielding
	 * the same order in both calls. A progress line with the index and the new set size is printed
	 * whenever the set grows.
	 */
	public void find(PageSet u) {
		if (experimentKey != null)
			System.out.println("Find representative set:"
					+ experimentKey.getDomain() + " "
					+ " " + u.getNumberOfPages());

		PageRuleExtraction extraction = new PageRuleExtraction(u, rules,
				this.experimentKey);
		extraction.execute();

		LinkedList<Page> pages = new LinkedList<Page>(u.getAllPages());

		int i = 0;
		int repSize = 0;
		while (!extraction.isEmpty()) {
			addIfRepresentative(extraction.take(), pages.poll());
			if (repSize != this.pageSet.size()) {
				repSize = this.pageSet.size();
				System.out.println(i + "\t" + repSize);
			}
			i++;
		}
		extraction.close();

	}

	/**
	 * A page is added at most once per call, as soon as any group disagrees on it; groups that
	 * still agree carry over unchanged, and every rule's value is type-checked whether or not the
	 * page is added.
	 */
	private void addIfRepresentative(Map<Rule, String> map, Page p) {
		boolean notSameValues = false;
		Page toAdd = null;

		List<List<Rule>> newRulesSets = new LinkedList<List<Rule>>();
		for (List<Rule> rules : rulesSets) {
			List<String> values = new ArrayList<String>();

			for (Rule r : rules) {
				values.add(map.get(r));
				checkTypeOfValue(r, map.get(r), p);
			}

			if (!sameValues(values)) {
				notSameValues = true;

				newRulesSets.addAll(this.groupForExtractedValues(values, rules));
				toAdd = p;
			} else {
				newRulesSets.add(rules);
			}

		}

		rulesSets = newRulesSets;

		if (notSameValues)
			this.pageSet.add(toAdd);

	}

	/**
	 * Merges the representatives with the pages that hold an off-type label or a blank value,
	 * dropping duplicates through a HashSet, so the order is not kept.
	 */
	public PageSet getPageSet() {
		Set<Page> pages = new HashSet<Page>(this.pageSet);
		pages.addAll(this.rule2Pages.values());
		pages.addAll(this.rule2NullPage.values());

		return new MaterializedPageSet(new LinkedList<>(pages));
	}

	public List<String> getAllNullLabels() {
		return new LinkedList<>(
				new HashSet<String>(this.rule2NullLabel.values()));
	}

	/**
	 * The first value, even a blank one, only sets the expected type. Later, a non-blank value
	 * outside that type is first stored as a candidate null label. A second off-type value widens
	 * the expected type instead, if its type is not covered by the stored type or its text differs
	 * from the stored label. Example: expected A, label "x" of type B; another "x" changes
	 * nothing, while "y" of type B makes the expected type LCA(B, A).
	 */
	private void checkTypeOfValue(Rule r, String v, Page p) {

		String value = v.trim();
		Type valueType = this.typeH.getTypeOfValue(value);

		Type expectedType = this.rule2ExpectedType.get(r);

		if (expectedType == null)
			this.rule2ExpectedType.put(r, valueType);
		else if (!value.equals("")
				&& !this.typeH.isSupertype(this.rule2ExpectedType.get(r),
						valueType)) {
			if (!expectedType.equals(valueType)) {
				if (rule2DifferentType.get(r) != null) {
					if (!this.typeH
							.isSupertype(rule2DifferentType.get(r), valueType)) {
						this.updateType(r, valueType, expectedType);
					} else if (!this.rule2NullLabel.get(r).equals(value)) {
						this.updateType(r, valueType, valueType);
					}
				} else {
					this.rule2DifferentType.put(r, valueType);
					this.rule2NullLabel.put(r, value);
					this.rule2Pages.put(r, p);
				}
			}
		} else if (value.equals("") && this.rule2NullPage.get(r) == null) {
			// A blank value only records the first page where it occurs; the expected type is left
			// unchanged.
			this.rule2NullPage.put(r, p);
		}
	}

	/**
	 * Drops the candidate label for r, then sets its expected type to the least common ancestor of
	 * the old expected type, valueType and, when different, type1.
	 */
	private void updateType(Rule r, Type valueType, Type type1) {
		this.rule2NullLabel.remove(r);
		this.rule2DifferentType.remove(r);
		this.rule2Pages.remove(r);

		Type t = valueType;
		if (!valueType.equals(type1))
			t = this.typeH.findLeastCommonAncestorType(valueType, type1);

		this.rule2ExpectedType.put(r,
				this.typeH.findLeastCommonAncestorType(t,
						this.rule2ExpectedType.get(r)));
	}

	/**
	 * Group the rules so that those that extracted different values are put in
	 * different subsets.
	 * 
	 * @param values
	 *            : extracted values
	 * @param rules
	 *            : rules that were used
	 * @return
	 */
	private List<List<Rule>> groupForExtractedValues(List<String> values,
			List<Rule> rules) {
		Map<String, List<Rule>> val2rules = new HashMap<>();

		List<List<Rule>> result = new LinkedList<>();
		int i = 0;

		for (Rule r : rules) {
			String val = values.get(i);

			if (val2rules.containsKey(val))
				val2rules.get(val).add(r);
			else {
				List<Rule> newSet = new LinkedList<Rule>();
				newSet.add(r);
				val2rules.put(val, newSet);
			}
			i++;
		}

		// Groups of two or more rules are always kept; a lone rule is kept only while its expected
		// type is set and is not the hierarchy root, so such rules leave all later comparisons.
		// Result order follows HashMap iteration.
		for (List<Rule> ruleGroup : val2rules.values()) {
			if (ruleGroup.size() > 1)
				result.add(ruleGroup);
			else {
				Rule r = ruleGroup.get(0);
				if ((this.rule2ExpectedType.get(r) != null && !this.rule2ExpectedType
						.get(r).equals(this.typeH.getRootElement().getData())))
					result.add(ruleGroup);

			}
		}
		return result;
	}

	/**
	 * Compares every value with the first using equals, so the list must be non-empty and its
	 * first entry non-null.
	 */
	private boolean sameValues(List<String> values) {
		boolean same = true;

		String firstValue = values.get(0);

		for (String otherValues : values) {
			if (!firstValue.equals(otherValues)) {
				same = false;
				break;
			}
		}

		return same;
	}

}
