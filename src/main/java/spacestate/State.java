/*
 * Represents a node of the search tree: the pages and rules still valid after its feedback list,
 * plus its probabilities, cost and final/goal flags, which SearchSpace fills in after
 * construction. Links to the father and to the sons let searches walk back up to build a path and
 * find a child by the answer that produced it. Equality ignores tree position and compares only
 * space, valid pages and valid rules, so two states reached by different answers can count as the
 * same.
 */
package spacestate;

import java.util.LinkedList;
import java.util.List;

import model.LabeledValue;
import model.ViewPageSet;
import model.ViewRuleSet;

import util.StateLoggingUtil;

public class State {

	private int id;
	private State father;
	private List<State> sons;
	private SearchSpace space;
	private ViewPageSet validPages;
	private ViewRuleSet validRules;
	/**
	 * Holds one entry per rule that has values, as computed by the space.
	 */
	private List<Double> probabilities;
	private List<LabeledValue> feedbacks;
	private double cost;
	private boolean isFinal;
	private boolean isGoal;

	/**
	 * Root constructor: the state has no father and a cost of 0.
	 */
	public State(int id, SearchSpace space, ViewPageSet validPages, ViewRuleSet validRules, List<LabeledValue> feedbacks) {
		this.id = id;
		this.space = space;
		this.validPages = validPages;
		this.validRules = validRules;
		this.feedbacks = feedbacks;
		this.father = null;
		this.sons = new LinkedList<State>();
		this.cost = 0;
		this.isFinal = false;
		this.isGoal = false;
	}
	
	/**
	 * Child constructor; the cost stays 0.0 until SearchSpace sets it.
	 */
	public State(int id, State father, SearchSpace space, ViewPageSet validPages, ViewRuleSet validRules, List<LabeledValue> feedbacks) {
		this.id = id;
		this.father = father;
		this.space = space;
		this.validPages = validPages;
		this.validRules = validRules;
		this.feedbacks = feedbacks;
		this.sons = new LinkedList<State>();
		this.isFinal = false;
		this.isGoal = false;
	}

	/**
	 * Built from the same pages and rules that equals compares, so equal states share a hash.
	 */
	public int hashCode() {
		return this.validPages.hashCode() + this.validRules.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof State)) {
			return false;
		}
		State that = (State) obj;
		if (this.getSpace().equals(that.getSpace())
				&& this.getValidPages().equals(that.getValidPages())
				&& this.getValidRules().equals(that.getValidRules())) {
			return true;
		}
		return false;
	}

	/**
	 * Copies only the id, space, views and feedback list. The copy has no father, no sons, zero
	 * cost, no probabilities and both flags false, and it shares the views and the list with this
	 * state.
	 */
	public Object clone() {
		return new State(this.id, this.space, this.validPages,
				this.validRules, this.feedbacks);
	}
	
	public List<State> getSons() {
		return sons;
	}
	
	public void addSon(State s) {
		this.sons.add(s);
	}
	
	public void setSons(List<State> sons) {
		this.sons = sons;
	}
	
	public double getCost() {
		return cost;
	}
	
	public void setCost(double cost) {
		this.cost = cost;
	}
	
	public int getId() {
		return id;
	}

	public State getFather() {
		return father;
	}

	public SearchSpace getSpace() {
		return space;
	}

	public ViewPageSet getValidPages() {
		return validPages;
	}

	public void setValidPages(ViewPageSet validPages) {
		this.validPages = validPages;
	}

	public ViewRuleSet getValidRules() {
		return validRules;
	}

	public void setValidRules(ViewRuleSet validRules) {
		this.validRules = validRules;
	}

	public List<LabeledValue> getFeedbacks() {
		return feedbacks;
	}

	public void setFeedbacks(List<LabeledValue> feedbacks) {
		this.feedbacks = feedbacks;
	}

	public boolean isFinal() {
		return isFinal;
	}

	public void setFinal(boolean isFinal) {
		this.isFinal = isFinal;
	}

	public boolean isGoal() {
		return isGoal;
	}

	public void setGoal(boolean isGoal) {
		this.isGoal = isGoal;
	}

	public void setProbabilities(List<Double> probabilities) {
		this.probabilities = probabilities;
	}

	public List<Double> getProbabilities() {
		return probabilities;
	}
	
	/**
	 * Finds the son whose last feedback equals a, or returns null when no son was made from that
	 * answer.
	 */
	public State getSon(LabeledValue a){
		for(State s : sons){
			if(s.getFeedbacks().get(s.getFeedbacks().size()-1).equals(a)){
				return s;
			}
		}
		return null;
	}
	
	public String logInfo() {
		return StateLoggingUtil.getLogInfoOnState(this);
	}

	public String logFeedbackInfo() {
		return StateLoggingUtil.getLastFeedbackInfo(this);
	}

	public String logValidRules() {
		return StateLoggingUtil.logCurrentRuleSet(this);
	}

	public String logVectors() {
		return StateLoggingUtil.logCurrentVectors(this);
	}

	public String logAnchor(String method) {
		return StateLoggingUtil.logAnchor(method);
	}
	
	/**
	 * Throws if the feedback list is empty, as for a root built with no initial feedbacks.
	 */
	public LabeledValue getLastFeedback() {
		return this.feedbacks.get(this.feedbacks.size()-1);
	}
}
