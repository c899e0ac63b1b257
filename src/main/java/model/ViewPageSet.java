/*
 * Keeps a subset of a matrix's pages as a BitSet whose bit i stands for the page at position i of
 * the matrix page list. Queries turn the bits back into pages through that list, and the
 * makeValid/makeInvalid methods flip bits in place, so the view changes as it is edited.
 */
package model;

import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ViewPageSet implements PageSet{
	
	private RulePageMatrix matrix;
	private BitSet valids;
	
	/**
	 * Stores the given BitSet itself rather than a copy, so later edits through this view and
	 * through any other holder of that BitSet affect each other.
	 */
	public ViewPageSet(RulePageMatrix matrix, BitSet valids){
		this.matrix = matrix;
		this.valids = valids;
	}
	
	public ViewPageSet(RulePageMatrix matrix, boolean included){
		this.matrix = matrix;
		valids = new BitSet();
		valids.set(0, this.matrix.getPages().size(),included);
	}
	
	public ViewPageSet(RulePageMatrix matrix){
		this.matrix = matrix;
		valids = new BitSet();
		valids.set(0, this.matrix.getPages().size(),true);
	}
	
	public List<Page> getAllPages() {
		return matrix.getPages();
	}

	public List<Page> getValidPages() {
		List<Page> result = new LinkedList<Page>();
		// Walking positions in order keeps the result in matrix page order, e.g. bits {0,2} over
		// pages [A,B,C] give [A,C].
		for(int i=0;i<matrix.getPages().size();i++){
			if(valids.get(i)){
				result.add(matrix.getPages().get(i));
			}
		}
		return Collections.unmodifiableList(result);
	}

	public int getNumberOfPages() {
		return valids.cardinality();
	}

	public boolean containsPage(Page page) {
		if(matrix.getPages().contains(page) && valids.get(matrix.getPages().indexOf(page)))
			return true;
		return false;
	}

	public boolean containsPageSet(PageSet subset) {
		List<Page> thisValids = this.getValidPages();
		return thisValids.containsAll(subset.getValidPages());
	}

	/**
	 * Returns the live internal BitSet, so a caller that changes it changes this view.
	 */
	public BitSet getValids() {
		return valids;
	}
	
	public void makeValid(Page page){
		// Pages absent from the matrix are ignored; a page that appears twice maps to the bit of
		// its first position, as indexOf finds.
		if(matrix.getPages().contains(page))
			valids.set(matrix.getPages().indexOf(page),true);
	}
	
	public void makeInvalid(Page page){
		if(matrix.getPages().contains(page))
			valids.set(matrix.getPages().indexOf(page),false);
	}

	public void makeValid(PageSet pages) {
		for(Page p: pages.getValidPages()){
			makeValid(p);
		}
	}

	public void makeInvalid(PageSet pages) {
		for(Page p: pages.getValidPages()){
			makeInvalid(p);
		}
	}
	
	public void makeValid(List<Page> pages) {
		for(Page p: pages){
			makeValid(p);
		}		
	}

	public void makeInvalid(List<Page> pages) {
		for(Page p: pages){
			makeInvalid(p);
		}	
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof ViewPageSet))
			return false;
		ViewPageSet that = (ViewPageSet)obj;
		if(this.matrix.equals(that.matrix) && this.valids.equals(that.valids))
			return true;
		return false;
	}
	
	@Override
	public int hashCode(){
		return valids.hashCode() + matrix.hashCode();
	}

	/**
	 * Searches only the valid pages and returns the first one whose title matches, or null when
	 * none does.
	 */
	public Page getPage(String pageTitle) {
		for(Page p: getValidPages()){
			if(p.getTitle().equals(pageTitle))
				return p;
		}
		return null;
	}

}
