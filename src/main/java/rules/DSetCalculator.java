package rules;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.MaterializedPageSet;
import model.MaterializedRuleSet;
import model.Page;
import model.PageSet;
import model.Rule;
import model.RulePageMatrix;
import model.RuleSet;

/**
 * Scores pages by how many rule pairs they tell apart, using extracted values from a rule-by-page
 * matrix.
 */
public class DSetCalculator {

	private PageSet pages;
	private RuleSet rules;
	
	private RulePageMatrix rules2pages2extracted;
	
	public DSetCalculator(PageSet pageSet, RuleSet ruleSet, RulePageMatrix matrix){
		
		this.pages = new MaterializedPageSet(pageSet);
		this.rules = new MaterializedRuleSet(ruleSet);
		
		// The given matrix is queried for every page held here and every rule compared, so it must
		// cover them.
		this.rules2pages2extracted = matrix;
	}
	
	public DSetCalculator(PageSet pageSet, RuleSet ruleSet){
		
		this.pages = new MaterializedPageSet(pageSet);
		this.rules = new MaterializedRuleSet(ruleSet);
		
		this.rules2pages2extracted = new RulePageMatrix(this.pages, this.rules);
	
	}
	
	public PageSet getMoreInformativePage(RuleSet ruleSet){
		
		
		Map<Page, Integer> page2occurrences = createMapPage2Integer(ruleSet);
		
		//it may happen that one page is contained in one only rule,
		//this means that the unique T group it belongs is composed only by him
		int max = page2occurrences.values().size()>0? Collections.max(page2occurrences.values()) : 0;
		
		List<Page> result = new LinkedList<Page>();
		
		for(Page page : page2occurrences.keySet()){
			
			// Integer is unboxed against the int max, so values are compared, not references. An
			// empty map yields an empty set.
			if(page2occurrences.get(page) == max)
				result.add(page);
		}
			
		return new MaterializedPageSet(result);
	}
	
	public PageSet getMinimumInformativePage(RuleSet ruleSet){
		
		Map<Page, Integer> page2occurrences = createMapPage2Integer(ruleSet);

		int min = page2occurrences.values().size()>0?Collections.min(page2occurrences.values()):0;
		
		List<Page> pages = new LinkedList<Page>();
		
		for(Page page : page2occurrences.keySet()){
			
			if(page2occurrences.get(page) == min)
				pages.add(page);
		}
		
		return new MaterializedPageSet(pages);
	}
	
	/**
	 * Counts each page once per page set it belongs to. For example, sets {A,B} and {B} give A=1,
	 * B=2.
	 */
	private Map<Page, Integer> createMapPage2Integer(RuleSet other){
		
		Set<MaterializedPageSet> setOfPageSet = createSetOfPageSet(other);
		
		Map<Page, Integer> page2occurrences = new HashMap<Page, Integer>();
		
		Integer app;
		for(PageSet set : setOfPageSet){
			
			for(Page page : set.getValidPages()){
			
				app = page2occurrences.get(page);
				
				//the page is already present
				if(app!=null){
					app++;
					page2occurrences.put(page, app);
				}else{
				
				//the page is not present in the map
					page2occurrences.put(page, 1);
				}
			}
		}
		
		return page2occurrences;
	}
	

	
	/**
	 * for every pair of valid rules in the given RuleSet collects the set of pages
	 * that make the two rules act differently
	 * @param ruleSet 
	 * @return the set of page sets, one for each pair of rules
	 */
	private Set<MaterializedPageSet> createSetOfPageSet(RuleSet ruleSet){
		
		Set<MaterializedPageSet> result = new HashSet<MaterializedPageSet>();
		
		// n valid rules form n(n-1)/2 pairs, so 4 rules give 6. With fewer than two rules the set
		// is empty.
		Rule[] rulesArray = ruleSet.getValidRules().toArray(new Rule[0]);
		List<Page> toAdd;
		
		for(int i=0; i<rulesArray.length-1; i++){
			
			for(int j=i+1; j<rulesArray.length; j++){
								
				toAdd = getDifferPages(rulesArray[i], rulesArray[j]);
				// A pair that agrees everywhere still adds an empty page set.
				result.add(new MaterializedPageSet(toAdd));
			}
		}
		
		return result;
	}
	
	public PageSet getPageSetWhoMakeRulesActDifferently(MaterializedRuleSet other){
	
		// other must be part of this calculator's rule set, or IllegalArgumentException is thrown.
		if(!this.rules.containsRuleSet(other)){
			
			throw new IllegalArgumentException("getPageSetWhoMakeRulesActDifferently, RuleSet argument not contained in the RuleSet of the DSetCalculator");
		}
		
		Set<MaterializedPageSet> setOfPageSet = createSetOfPageSet(other);
		
		List<Page> result = new LinkedList<Page>();
		// A page appears once for each pair set holding it, so the list can contain repeats.
		for(PageSet set : setOfPageSet){
			for(Page page : set.getValidPages()){
				result.add(page);
			}
		}
		return new MaterializedPageSet(result);
	}
	
	/**
	 * return a set of pages that make the two rules act differently
	 * @param firstRule
	 * @param secondRule
	 * @return
	 */
	private List<Page> getDifferPages(Rule firstRule, Rule secondRule){	
		List<Page> result = new LinkedList<Page>();
		
		// Quick exit when both rules give equal values across all pages.
		if(rules2pages2extracted.getValuesFromSelectedPages(this.pages, firstRule).equals(rules2pages2extracted.getValuesFromSelectedPages(this.pages, secondRule)))
			return result;
		
		for(Page page : pages.getValidPages()){
			
			//different values, or the same value but neither rule extracts any node
			if(
					(!rules2pages2extracted.getValuesFromSelectedPages(this.pages, firstRule).get(page).equals(rules2pages2extracted.getValuesFromSelectedPages(this.pages, secondRule).get(page))
							|| (!rules2pages2extracted.getValuesFromSelectedPages(this.pages, firstRule).get(page).hasNodeValues() && !rules2pages2extracted.getValuesFromSelectedPages(this.pages, secondRule).get(page).hasNodeValues()))){
				
				result.add(page);
			}
		}
		
		return result;
	}
	
	
}
