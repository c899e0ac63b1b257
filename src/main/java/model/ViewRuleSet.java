/*
 * Keeps a subset of a matrix's rules as a BitSet whose bit i marks the rule at position i of the
 * matrix rule list. Valid rules are rebuilt in matrix order from those bits. makeValid and
 * makeInvalid change the bits in place, singly or for every valid rule of another rule set.
 */
package model;

import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ViewRuleSet implements RuleSet{
	
	private RulePageMatrix matrix;
	private BitSet valids;
	
	public ViewRuleSet(RulePageMatrix matrix){
		this.matrix = matrix;
		valids = new BitSet(this.matrix.getRules().size());
		valids.set(0, this.matrix.getRules().size(), true);
	}
	
	public ViewRuleSet(RulePageMatrix matrix, boolean included){
		this.matrix = matrix;
		valids = new BitSet(this.matrix.getRules().size());
		valids.set(0, this.matrix.getRules().size(), included);
	}
	
	/**
	 * The BitSet is held by reference, so edits made here and by other holders of it are shared.
	 */
	public ViewRuleSet(RulePageMatrix matrix, BitSet set){
		this.matrix = matrix;
		valids = set;
	}
	
	public BitSet getValids() {
		return valids;
	}

	@Override
	public List<Rule> getAllRules() {
		return matrix.getRules();
	}

	@Override
	public List<Rule> getValidRules() {
		List<Rule> result = new LinkedList<Rule>();
		for(Rule r: getAllRules()){
			// The bit is looked up by the first position of an equal rule, so equal duplicate
			// rules share one bit.
			if(valids.get(matrix.getRules().indexOf(r)))
				result.add(r);
		}
		return Collections.unmodifiableList(result);
	}

	@Override
	public boolean containsRule(Rule toCheck) {
		return getValidRules().contains(toCheck);
	}

	@Override
	public boolean containsRuleSet(RuleSet rulesToCheck) {
		List<Rule> thisValids = this.getValidRules();
		return thisValids.containsAll(rulesToCheck.getValidRules());
	}

	@Override
	public int getNumberOfRules() {
		return valids.cardinality();
	}

	public void makeInvalid(Rule r) {
		// The rule must be in the matrix; otherwise indexOf gives -1 and BitSet rejects it with
		// IndexOutOfBoundsException.
		int index = matrix.getRules().indexOf(r);
		valids.clear(index);
	}
	
	public void makeValid(Rule r) {
		int index = matrix.getRules().indexOf(r);
		valids.set(index,true);
	}
	
	public void makeValid(RuleSet set){
		for(Rule r: set.getValidRules()){
			makeValid(r);
		}
	}
	
	public void makeInvalid(RuleSet set){
		for(Rule r: set.getValidRules()){
			makeInvalid(r);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof ViewRuleSet))
			return false;
		ViewRuleSet that = (ViewRuleSet)obj;
		if(this.matrix.equals(that.matrix) && this.valids.equals(that.valids))
			return true;
		return false;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		for(Rule r: getValidRules())
			sb.append(r.encode() + " ");
		return sb.toString();	
	}
	
	@Override
	public int hashCode(){
		return valids.hashCode() + matrix.hashCode();
	}
}
