package probability;

import java.util.HashMap;
import java.util.Map;

import model.LabeledValue;
import model.PageSet;
import model.Rule;
import model.RulePageMatrix;
import model.RuleSet;
import model.Vector;

import spacestate.State;

import type.Type;
import type.TypeHierarchy;

public class ProbCalculatorJava extends AbstractProbCalculator{
	
	/**
	 * Vectors at or below this probability are not renormalized, and their rules are invalidated.
	 */
	private final double ZERO_THREASHOLD = 1e-6;
	
	/**
	 * Constructor to clone a probability calculator
	 * @param vectors2probs: the probability of the vectors
	 * @param td
	 * @param k: the prior that no value should be extracted
	 * @param valuesPerPage
	 * @param types2values
	 * @param typeHierarchy
	 */
	public ProbCalculatorJava(Map<Vector,Double> vectors2probs, TypeDependencies td, 
			double k, int valuesPerPage, Map<Type,Double> types2values, TypeHierarchy typeHierarchy){
		super(vectors2probs, td, k, valuesPerPage, types2values,typeHierarchy);
	}
	
	/**
	 * Constructor of the calculator 
	 * @param pages: the set of pages to be analyzed
	 * @param rules: the set of rules to be analyzed
	 * @param matrix: the rule-page matrix of extracted values
	 * @param k: the prior that no value should be extracted
	 */
	public ProbCalculatorJava(PageSet pages, RuleSet rules, RulePageMatrix matrix, double k, TypeHierarchy typeHierarchy){
		super(pages,rules,matrix,k,typeHierarchy);
	}
	
	/**
	 * Constructor of the calculator 
	 * @param s the current state
	 * @param k the non vector prior prob
	 */
	public ProbCalculatorJava(State s,  double k, TypeHierarchy typeHierarchy){
		super(s,k,typeHierarchy);
	}
	
	/**
	 * Update the probability of the vector fun(v_i | D_a) where a is the oth answer that
	 * arrive. Cycle among the vectors and update their probability
	 * @param value the answer is not a list, thus it must arrive offline.
	 */
	@Override
	public void updateVectorsProbability(LabeledValue value){
		//This is the denominator p(D_a)
		double sum = 0;
		//prob for the positive generative model
		Map<Vector,Double> vector2ProbPositive = new HashMap<Vector,Double>();
		//only vectors with a non zero probability are considered, each with a uniform generative model
		for(Vector v: vectors2probs.keySet()){
			double generativeModel = 0;
			// Vectors with probability exactly 0 get no entry in vector2ProbPositive.
			if(vectors2probs.get(v)> 0){
				//this is a valid probability because it has a non zero prob
				generativeModel = 1.0/admissibleCounter;
				// Likelihood times prior. With correctness 0.9, a counter of 30 and a prior of
				// 0.3, a compatible vector gets 0.9/30*0.3 = 0.009.
				if(v.isCompatibleLabeledValue(value))
					vector2ProbPositive.put(v, value.getCorrectnessProbability()*generativeModel*vectors2probs.get(v));
				else
					vector2ProbPositive.put(v, (1.0-value.getCorrectnessProbability())*generativeModel*vectors2probs.get(v));
			}
		}
		//Now we need to make the computation of the sum p(Da) that is a mix of the non vector prob and
		//the vector probs that have been computed from the a-1 evidences
		sum += nonVectorProb*nonProbPositiveGenerative();
		for(double d: vector2ProbPositive.values())
			sum += d;
		
		//Update the probs
		//We do not update when the prob is 0 as it means that this vector is negligible for the current state
		nonVectorProb = nonVectorProb*nonProbPositiveGenerative() / sum;
		for(Vector v: vectors2probs.keySet()){
			// Above the threshold, a vector always has an entry, so get(v) is non-null. At or
			// below it, the old value stays and still counts in checkProbability.
			if(vectors2probs.get(v)-ZERO_THREASHOLD > 0){
				double newProb = vector2ProbPositive.get(v)/sum;
				vectors2probs.put(v, newProb);
			}
			else{
				//invalidate all the rules of the vector
				for(Rule r: v.getRules())
					rulesView.makeInvalid(r);
			}
		}
		
		// Throws after any answer that leaves the total outside [0.9, 1.1].
		checkProbability();
	}
	
	
	private double nonProbPositiveGenerative(){
		// With a counter of 30, this gives 1/60.
		return 1.0/(2*admissibleCounter);
	}

	/*
	 * (non-Javadoc)
	 * @see probability.AbstractProbCalculator#clone()
	 */
	@Override
	public Object clone() {
		// Restarts from the initial vector probabilities but passes the current nonVectorProb. It
		// shares td, types2probs and th, and starts with no answers, so they must be replayed with
		// updateProb.
		return new ProbCalculatorJava(new HashMap<Vector,Double>(vectors2initialProbs), td, nonVectorProb, valuesForPage, types2probs, th);
	}
	
}
