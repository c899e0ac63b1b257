package model;

import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A vector pairs one rule with a subset of the matrix pages, where bit i stands for page i of
 * matrix.getPages(). Equality and hash use only the valid pages and their text, never the rule, so
 * rules extracting the same texts give equal vectors; addRule collects such rules.
 */
public class Vector {
	private RulePageMatrix matrix;
	private BitSet validPages;
	private Rule rule;
	private List<Rule> rules;
	private List<Page> validPagesList;
	private int hash;
	
	/**
	 * Build the object vector: a vector is the set of values extracted by one rule over the matrix pages.
	 * All the pages of the matrix are valid for this vector.
	 * @param matrix
	 * @param r
	 */
	public Vector(RulePageMatrix matrix, Rule r){
		checkMatrix(matrix, r);
		this.matrix = matrix;
		this.rule = r;
		this.rules = new LinkedList<Rule>();
		this.rules.add(r);
		this.validPages = new BitSet();
		// Sets bits 0 to pageCount-1, so every matrix page is valid.
		validPages.set(0, this.matrix.getPages().size(), true);
		this.validPagesList = getValidPages();
		// Must run after validPagesList is built, since setHash walks getPages() and getValue
		// checks membership in that list.
		setHash();
	}
	
	/**
	 * Build the object vector: a vector is the set of values extracted by one rule over the matrix pages.
	 * The vector could also be computed as a sub projection of a larger vector: thus we need a Bitset of valid pages.
	 * Bit i (1) means that this vector includes the rule-page extraction Value
	 * @param matrix
	 * @param r
	 * @param b: the bit set of valid pages
	 */
	public Vector(RulePageMatrix matrix, Rule r, BitSet b){
		checkMatrix(matrix, r);
		hash = 0;
		this.matrix = matrix;
		this.rule = r;
		this.rules = new LinkedList<Rule>();
		this.rules.add(r);
		// The bit set is stored as given, not copied. Later changes to it affect size() and equals
		// but not validPagesList or the hash.
		this.validPages = b;
		this.validPagesList = getValidPages();
		setHash();
	}
	
	public void checkMatrix(RulePageMatrix matrix, Rule r){
		if(!matrix.getRules().contains(r)){
			throw new IllegalArgumentException("Rule " + r.encode() + " not present in the matrix");
		}
	}
	
	/**
	 * Set the hash value of the vector. The hash is based on the pages the vector refers to and on the contents.
	 */
	private void setHash(){
		// Summing the text hashes ignores page order, which matches equals comparing bits and
		// per-page text. Overflow just wraps.
		hash = validPages.hashCode();
		for(Page p: getPages()){
			hash += getValue(p).getTextContent().hashCode();
		}
	}
	/**
	 * Return the set of the pages of the matrix involved in the Set of Pages
	 * @return
	 */
	private List<Page> getValidPages(){
		List<Page> result = new LinkedList<Page>();
		for(Page p: matrix.getPages()){
			// indexOf matches by equals, so duplicate pages in the matrix all map to the first
			// index.
			if(validPages.get(matrix.getPages().indexOf(p)))
				result.add(p);
		}
		return Collections.unmodifiableList(result);
	}
	
	public List<Page> getPages(){
		return validPagesList;
	}
	
	public int size(){
		return validPages.cardinality();
	}
	
	/**
	 * Return the values in the vector for the valid pages
	 * @return the map from each valid page to its value
	 */
	public Map<Page,ExtractedValue> getValues(){
		ViewPageSet set = new ViewPageSet(matrix, validPages);
		return matrix.getValuesFromSelectedPages(set, rule);
	}
	
	/**
	 * Return the value in the page. We need this function to avoid to have to put the values in a List which
	 * downgrade the performance of the hashcode. Being the vector immutable, each of them always refers to the same
	 * value in the different pages, and thus it is equivalent as having a list in whose data is not reordered
	 * @param page the page to get the value from. If it not in this vector an exception is thrown
	 * @return the value of this page
	 */
	public ExtractedValue getValue(Page page) {
		// A linear scan of the list, so each getValue costs O(pages).
		if(!getPages().contains(page)){
			throw new IllegalArgumentException("Vector illegal page");
		}
		return matrix.getValue(rule, page);
	}
	
	public void addRule(Rule rule){
		rules.add(rule);
	}
	
	public Rule getRule(){
		return rule;
	}
	
	public List<Rule> getRules(){
		return rules;
	}
	
	/**
	 * Return a subvector of the current vector composed by the pages in the PageSet
	 * @param subPageSet
	 * @return the subvector composed by the set of pages which intersect the current vector
	 * @throws IllegalArgumentException if the page set is not a subset of the vector pages
	 */
	public Vector subVector(PageSet subPageSet){
		if(!getPages().containsAll(subPageSet.getValidPages()))
			throw new IllegalArgumentException("the set of pages is not a subset of the vector index values");
		return new Vector(matrix, rule, getSubSet(subPageSet));
	}
	
	/**
	 * @return true if this vector holds some non empty slot value
	 */
	public boolean containsValues(){
		for(Page p: getPages()){
			if(matrix.getValue(rule, p).hasNodeValues())
				return true;
		}
		return false;
	}
	
	/*
	 * Return true iff the value is present in this vector, i.e. 
	 * the same page and same value
	 */
	public boolean containsValue(ExtractedValue value) {
		if(getPages().contains(value.getPage()) && matrix.getValue(rule, value.getPage()).equals(value))
			return true;
		return false;
	}
	
	/**
	 * Return true iff the answer is consistent with the current vector, that is,
	 * the value extracted for that page and that rule in the vector is the same of the input or not given the different correctness
	 * @param value
	 * @return
	 */
	public boolean isCompatibleLabeledValue(LabeledValue value) {
		// Compares trimmed text for the rule on the answer's page. A positive answer is compatible
		// only with the same content, a negative one only with different content. An answer that
		// is neither is never compatible.
		boolean sameContent = matrix.getValue(this.rule, value.getPage()).getTextContent().trim().equals(value.getValueInPage().trim()); 
		if(sameContent && value.isPositive())
			return true;
		if(!sameContent && value.isNegative())
			return true;
		return false;
	}
	
	@Override
	public int hashCode(){
		return hash;
	}
	
	/**
	 * 2 vector are the same if they are defined on the same pages and contain the same values.
	 * @param obj: an object static type Vector
	 */
	@Override
	public boolean equals(Object obj){
		if(!(obj instanceof Vector))
			return false;
		Vector that = (Vector)obj;
		if(!this.validPages.equals(that.validPages))
			return false;
		for(Page p: getPages()){
			if(!this.getValue(p).getTextContent().equals(that.getValue(p).getTextContent()))
				return false;
		}
		return true;
	}
	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(getRule().encode() + "(#rules:" + rules.size() +")");
		// Prints every matrix page, not only valid ones. Blank text prints as "null".
		for(Page p: matrix.getPages()){
			if(matrix.getValue(rule, p).getTextContent().trim().equals(""))
				sb.append("null\t");
			else
				sb.append(matrix.getValue(rule, p).getTextContent().trim() + "\t");
		}
		return sb.toString();
	}
	
	/*** private methods ***/
	/**
	 * Transform the PageSet to a Bitset
	 * @param subPageSet
	 * @return
	 */
	private BitSet getSubSet(PageSet subPageSet) {
		BitSet result = new BitSet(matrix.getPages().size());
		for(Page p: subPageSet.getValidPages()){
			// Pages come from a subset of this vector's pages, so indexOf never returns -1 here.
			result.set(matrix.getPages().indexOf(p));
		}
		return result;
	}
}
