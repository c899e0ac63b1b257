package rules;

import java.util.List;

import model.LabeledValue;
import model.MaterializedRuleSet;
import model.Page;
import model.PageSet;
import model.Rule;
import model.RulePageMatrix;
import model.RuleSet;
import model.ViewRuleSet;

/**
 * Narrows rule sets using the extracted values in a rule-by-page matrix and the user's labeled
 * answers.
 */
public class RuleEvaluator {

	private RulePageMatrix rule2page2extracted;
	
	public RuleEvaluator(RuleSet ruleSet, PageSet pages){
		
		this.rule2page2extracted = new RulePageMatrix(pages, ruleSet);
	}
	public RuleEvaluator(RulePageMatrix matrix){		
		this.rule2page2extracted = matrix;
	}
	
	public RulePageMatrix getMatrix(){
		
		return this.rule2page2extracted;
	}
	
	public MaterializedRuleSet getInitialValidRuleSet(){
		
		MaterializedRuleSet result = new MaterializedRuleSet(rule2page2extracted.getRules());
		MaterializedRuleSet app = new MaterializedRuleSet();
		
		for(Rule rule : rule2page2extracted.getRules()){
			
			for(Page page : rule2page2extracted.getPages()){	
				
				// Any page where a rule extracts more than one node makes it invalid. Zero or one
				// node keeps it. A rule can be added once per offending page.
				if(rule2page2extracted.getValue(rule, page).getNumberOfNodesValues()>1){
					app.addRule(rule);
					
				}
			}
		}
		result.makeInvalid(app);
		return result;
	}
	
	/**
	 * it goes through the list of feedbacks given and it make invalid every rule that is not compliant 
	 * with the feedbacks
	 * 
	 * given a list of rules return the valid rule set that satisfy every 
	 * positive and negative evidence given with the LabeledValue param
	 * @param answers the list of labeled values previously set by the user
	 * @return
	 */
	public MaterializedRuleSet generateValidRuleSet(RuleSet ruleSet, List<LabeledValue> answers){
		
		MaterializedRuleSet result = new MaterializedRuleSet(ruleSet);
		
		// Answers apply in list order, each filtering the previous result. An empty list returns
		// new MaterializedRuleSet(ruleSet) untouched. Answers neither positive nor negative are
		// skipped.
		for(LabeledValue answer : answers){
			
			//a positive feedback remove all the rules that extract something different
			//by the value submitted by the user (answer).
			if(answer.isPositive()){
				
				result = evaluateRulesFromPositiveFeedback(answer, result);
			
			}else if(answer.isNegative()){
				
				result = evaluateRulesFromNegativeFeedback(answer, result);
			}
		}
		
		return result;
	}
	
	/**
	 * given the ruleSet and a Labeled value (a feedback) makes invalid the rules
	 * that contradict it: for a positive answer the rules whose extracted text differs
	 * from the answer's value, for a negative answer the rules whose extracted text equals it
	 * 
	 * @param answer the feedback given by the user
	 * @param ruleSet the set of rule to evaluate
	 * @return
	 */
	public ViewRuleSet evaluateFromFeedback(LabeledValue answer, ViewRuleSet ruleSet){
		
		// Starts with every matrix rule invalid (false), then marks ruleSet's valid rules valid.
		ViewRuleSet result = new ViewRuleSet(rule2page2extracted, false);
		result.makeValid(ruleSet);
		
		Page p = answer.getPage();
		String value = answer.getValueInPage();
		
		if(answer.isPositive()){
			
			for(Rule rule : result.getValidRules()){
				
				// Exact, case-sensitive match after trimming both sides. " 42 " matches "42", but
				// "42 min" does not. The private evaluators below use containment instead.
				if(!rule2page2extracted.getValue(rule, p).getTextContent().trim().equals(value.trim())){
					
					result.makeInvalid(rule);
					System.out.println("Made invalid: "+rule+"\t because it extracts: "+rule2page2extracted.getValue(rule, p).getTextContent().trim()+ " but it should be"+value.trim());
					
				}				
			}
					
		}else if(answer.isNegative()){
		
			for(Rule rule : result.getValidRules()){
				
				if(rule2page2extracted.getValue(rule, p).getTextContent().trim().equals(value.trim())){
					
					result.makeInvalid(rule);
					System.out.println("Made invalid: "+rule+"\t because it extracts: "+rule2page2extracted.getValue(rule, p).getTextContent().trim()+ " but it should not be");
				}				
			}
		}
			
		
		return result;
	}
	
	/**
	 * Removes all the rules whose return value contains
	 * the answer's value in the answer's page
	 * 
	 * this method should be invoked when talking about negative evidences
	 * 
	 * @param answer for which the user made a negative choice
	 * @param validRules the set of rule to evaluate
	 * @return
	 */
	private MaterializedRuleSet evaluateRulesFromNegativeFeedback(LabeledValue answer, RuleSet validRules){
		
		MaterializedRuleSet rules = new MaterializedRuleSet();
		
		Page p = answer.getPage();
		
		for(Rule rule : validRules.getValidRules()){
			
			// The new set holds only the kept rules, so rules that were invalid in validRules are
			// not carried over.
			if(!rule2page2extracted.getValue(rule, p).contains(answer.getValueInPage())){
								
				rules.addRule(rule);
			}
		}
		
		return rules;
	}
	
	/**
	 * Removes all the rules whose return value does not contained
	 * the answer's value in the answer's page
	 * 
	 * this method should be invoked when talking about positive evidences
	 * 
	 * @param answer for which the user made a positive choice
	 * @param validRules the set of rule to evaluate
	 * @return
	 */
	private MaterializedRuleSet evaluateRulesFromPositiveFeedback(LabeledValue answer, RuleSet validRules){

		MaterializedRuleSet rules = new MaterializedRuleSet();
		
		Page p = answer.getPage();
		
		for(Rule rule : validRules.getValidRules()){
			
			if(rule2page2extracted.getValue(rule, p).contains(answer.getValueInPage())){
				
				rules.addRule(rule);
			}
		}
		
		return rules;
	}
}
