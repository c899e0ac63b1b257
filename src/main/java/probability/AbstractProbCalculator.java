package probability;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.ExtractedValue;
import model.LabeledValue;
import model.MaterializedPageSet;
import model.MaterializedRuleSet;
import model.Page;
import model.PageSet;
import model.Rule;
import model.RulePageMatrix;
import model.RuleSet;
import model.Vector;
import model.ViewRuleSet;

import rules.dom.TextElements;

import spacestate.State;

import type.Type;
import type.TypeHierarchy;

/**
 * Keeps one probability per vector plus nonVectorProb, the probability that no vector is correct.
 * Answers update these. checkProbability expects the total to stay near 1.
 */
public abstract class AbstractProbCalculator implements Cloneable {
	
	protected Map<Vector,Double> vectors2initialProbs;
	protected Map<Vector,Double> vectors2probs;
	protected TypeDependencies td;
	protected TypeHierarchy th;
	protected ViewRuleSet rulesView;
	protected int valuesForPage;
	protected Map<Type,Double> types2probs;
	protected double nonVectorProb;
	protected List<LabeledValue> answers;
	protected int admissibleCounter;
	
	/**
	 * Constructor to clone a probability calculator.
	 * WARNING: DO NOT STORE it.
	 * It is imperative that before to use it to call {@link #updateProb(List<LabeledValue>)} so that
	 * the current answers are taken into account. This is done to avoid to re-compute the answers over and over
	 * every time we have an iteration of simulation WITHOUT CHANGE OF STATE.
	 * 
	 * @param vectors2probs an instantiable structure to store the probability of the vectors
	 * @param td
	 * @param k
	 * @param valuesPerPage
	 * @param types2values
	 * @param typeHierarchy
	 */
	public AbstractProbCalculator(Map<Vector,Double> vectors2probs, TypeDependencies td, 
			double k, int valuesPerPage, Map<Type,Double> types2values, TypeHierarchy typeHierarchy){
		this.vectors2probs = vectors2probs;
		// Both fields refer to the same map, so updates to the current probabilities also change
		// the initial ones.
		this.vectors2initialProbs = vectors2probs;
		this.td = td;
		this.th = typeHierarchy;
		// Rebuilds a matrix from the vectors' rules and pages. Rules may repeat when vectors share
		// them. Pages pass through a HashSet, so their order is unspecified.
		List<Rule> rules = new LinkedList<Rule>();
		Set<Page> pages = new HashSet<Page>();
		for(Vector v: vectors2probs.keySet()){
			rules.addAll(v.getRules());
			pages.addAll(v.getPages());
		}
		RulePageMatrix matrix = new RulePageMatrix(new MaterializedPageSet(new LinkedList<Page>(pages)),
				new MaterializedRuleSet(rules));
		rulesView = new ViewRuleSet(matrix,true);
		valuesForPage = valuesPerPage;
		types2probs = types2values;
		nonVectorProb = k;
		
		answers = new LinkedList<LabeledValue>();
		// Computed once here. Later probability changes never recompute it.
		setAdmissibleValues();
	}
	
	/**
	 * Constructor of the calculator 
	 * @param pages: the set of pages to be analyzed
	 * @param rules: the set of rules to be analyzed
	 * @param matrix: the rule-page matrix of extracted values
	 * @param k: the prior that no value should be extracted
	 */
	public AbstractProbCalculator(PageSet pages, RuleSet rules, RulePageMatrix matrix, double k, TypeHierarchy typeHierarchy){
		td = new TypeDependencies(typeHierarchy);
		td.createTable(pages);
		this.th = typeHierarchy;
		this.rulesView = new ViewRuleSet(matrix,true);
		nonVectorProb = k;
		// Uses the first page, so an empty page set throws.
		valuesForPage = valuesForPage(pages);
		//init the type of the vectors
		types2probs = new TypeAprioriProb(th).getProbMaxType(pages);
		List<Vector> vectors = new LinkedList<Vector>();
		// Only vectors with a known type are kept.
		for(Vector v: matrix.getVectors()){
			if(th.getTypeOfVector(v)!=null)
				vectors.add(v);
		}
		vectors2probs = new VectorAprioriProb(th).getProbAverageType(vectors, types2probs);
		// Overwrites each kept vector with a uniform prior. With k = 0.1 and 3 vectors, each gets
		// 0.3, and the total with k is 1.
		for(Vector v: vectors){
			vectors2probs.put(v, (1.0-nonVectorProb)/vectors.size());
		}
		// The copy is taken after the uniform prior, so clone() restarts from it.
		vectors2initialProbs = new HashMap<Vector,Double>(vectors2probs);
		
		answers = new LinkedList<LabeledValue>();
		setAdmissibleValues();
	}
	
	/**
	 * Constructor with a state
	 * @param s the current state
	 * @param k the non vector prior prob
	 */
	public AbstractProbCalculator(State s,  double k, TypeHierarchy typeHierarchy){
		this(s.getValidPages(), s.getValidRules(), s.getSpace().getMatrix(), k, typeHierarchy);
	}
	
	private void setAdmissibleValues(){
		admissibleCounter = 0;
		// Counts pages over vectors with positive probability; 3 vectors of 10 pages give 30. This
		// is the denominator of the uniform generative model.
		for(Vector v: vectors2probs.keySet()){
			if(vectors2probs.get(v) > 0)
				admissibleCounter += v.getPages().size();
		}
	}
	
	public TypeDependencies getTd() {
		return td;
	}

	public void setTd(TypeDependencies td) {
		this.td = td;
	}

	public void setVectors2probs(Map<Vector, Double> vectors2probs) {
		this.vectors2probs = vectors2probs;
	}

	public Map<Vector,Double> getVectors2probs(){
		return vectors2probs;
	}
	
	public double getVectorProb(Vector v){
		// Unboxing throws NullPointerException for a vector not in the map.
		return vectors2probs.get(v);
	}
	
	public Vector getMostLikelyVector(){
		if(!vectors2probs.keySet().iterator().hasNext())
			throw new RuntimeException("No vector present : " + vectors2probs.size());
		Vector result = vectors2probs.keySet().iterator().next();
		for(Vector v: vectors2probs.keySet()){
			// Strict comparison, so on ties the first vector in iteration order wins.
			if(vectors2probs.get(v) > vectors2probs.get(result))
				result = v;
		}
		return result;
	}
	
	public double getMostLikelyVectorProbability(){
		return getVectorProb(getMostLikelyVector());
	}
	
	public Map<Type,Double> getTypes2probs(){
		return types2probs;
	}
	
	public Set<Vector> getValidVectors(){
		Set<Vector> result = new HashSet<Vector>();
		for(Vector v: vectors2probs.keySet()){
			if(vectors2probs.get(v) > 0){
				result.add(v);
			}
		}
		return Collections.unmodifiableSet(result);
	}
	
	/**
	 * Smallest gap between the top vector and any other; 0.5, 0.3 and 0.1 give 0.2. With one
	 * vector, returns its probability. An empty map throws.
	 */
	public double getProbabilityDifference(){
		Vector mostProb = getMostLikelyVector();
		double diff = Double.MAX_VALUE;
		if(vectors2probs.size()>1){
			for(Vector other: vectors2probs.keySet()){
				if(!other.equals(mostProb) && (vectors2probs.get(mostProb) - vectors2probs.get(other))<diff)
					diff = vectors2probs.get(mostProb) - vectors2probs.get(other);
			}
			return diff;
		}
		else
			return vectors2probs.get(mostProb);
	}
	
	public double getNonVectorProb(){
		return nonVectorProb;
	}
	
	/**
	 * Update the probability of the vector fun(v_i | D_a) where a is the oth answer that
	 * arrive. Cycle among the vectors and update their probability
	 * @param a the answer is not a list, thus it must arrive offline.
	 */
	public void updateProb(LabeledValue a){
		// The answer is recorded before the probabilities are updated.
		answers.add(a);
		updateVectorsProbability(a);
	}
	
	protected abstract void updateVectorsProbability(LabeledValue value);
	
	/**
	 * Update the probability of the vector for each answers
	 * @param list the answers
	 */
	public void updateProb(List<LabeledValue> list){
		for(LabeledValue a: list){
			updateProb(a);
		}
	}
	
	public ViewRuleSet getViewRuleSet(){
		return rulesView;
	}
	
	/**
	 * Compute the default number of values per page as the number of 
	 * text nodes in the first page
	 * @param pages
	 * @return the number of values per page
	 */
	protected int valuesForPage(PageSet pages){
		Page p = pages.getAllPages().get(0);
		return new TextElements(p).getAllTextNodes().size();
	}
	
	
	/*
	 * Compute the accuracy of the vectors in the state. 
	 * Do it at the end of the exploration
	 */
	public Map<Vector,Double> getVectorToAccuracy(RulePageMatrix matrix){
		Map<Vector,Double> result = new HashMap<Vector,Double>();
		Set<Vector> vectors = getValidVectors();
		RuleSet rules = getRulesFromVector(vectors);
		PageSet pages = new MaterializedPageSet(matrix.getPages());
		Set<ExtractedValue> values = matrix.getAllValidValues(rules, pages);
		//compute the probability of each of the value: prob(Na) = sum_{v \in V s.t a \in v}prob(v)
		//this is the implementation of the marginal probability
		Map<ExtractedValue,Double> valueToProb = getValue2Probability(vectors,values);
		//For each vector, cycle for the probability of each value in each page of the vector
		//the accuracy is the sum of the probabilities
		for(Vector v: vectors){
			double acc = 0.0;
			// Iterates all matrix pages, so each vector must cover every page. Each value must be
			// in valueToProb, or getValue or unboxing throws.
			for(Page p: pages.getAllPages()){
				acc+=valueToProb.get(v.getValue(p));
			}
			result.put(v, acc/v.size());
		}
		
		return result;
	}
	/**
	 * Marginal probability that an answer is present in the set of probable vector.
	 * In a sense, it is the recall of the expected answers
	 * @param vectors: the set of vectors
	 * @param values: the set of values
	 * @return prob(value \in V) for each value where V is the set of vectors.
	 */
	private Map<ExtractedValue,Double> getValue2Probability(Set<Vector> vectors, Set<ExtractedValue> values){
		Map<ExtractedValue,Double> valueToProb = new HashMap<ExtractedValue,Double>();
		for(ExtractedValue value: values){
			double prob = 0;
			for(Vector v: vectors){
				// Marginal probability: a value in two vectors with 0.4 and 0.2 gets 0.6.
				if(v.containsValue(value))
					prob += vectors2probs.get(v);
			}
			valueToProb.put(value, prob);
		}
		return valueToProb;
	}
	
	/*
	 * Consistency check
	 */
	protected void checkProbability(){
		double check = nonVectorProb;
		for(Double d: vectors2probs.values())
			check += d;
		// Allows a tolerance of 0.1, so the total must lie in [0.9, 1.1] or an exception is
		// thrown.
		if(check > 1.1 || check < 0.9) {
			System.out.println("Probability greater then 1 :\t" + check + "\tnon prob:\t" + nonVectorProb);
			throw new RuntimeException("Probability greater then 1 :\t" + check + "\tnon prob:\t" + nonVectorProb);
		}
	}
	
	private RuleSet getRulesFromVector(Set<Vector> vectors){
		List<Rule> result = new LinkedList<Rule>();
		for(Vector v: vectors) 
			result.add(v.getRule());
		return new MaterializedRuleSet(result);
	}
}
