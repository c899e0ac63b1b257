package syvalix.samplechooser;

import java.util.HashSet;
import java.util.Set;

import model.ExtractedValue;
import model.Page;
import model.PageSet;
import model.RuleSet;
import model.Vector;

import probability.AbstractProbCalculator;

/**
 * Entropy based sample chooser. This heuristic ensures that at each step, the next chosen sample
 * fits the following properties :
 * <ul>
 * 	<li>the sample extracted value is from the set of valid pages and valid rules;</li>
 * 	<li>the sample extracted value must return different values over various vectors.</li>
 * </ul>
 * 
 *
 */
public class EntropySampleChooser extends SampleChooser {

	private AbstractProbCalculator prob;
	
	public static double ENTROPY_THRESHOLD = 0.2;
	public EntropySampleChooser(AbstractProbCalculator prob) {
		this.prob = prob;
	}
	
	@Override
	public ExtractedValue chooseSample(PageSet pageSet, RuleSet ruleSet) {
		Set<Vector> vectors = prob.getValidVectors();
		
		/** Set of all the extracted values among all the vectors*/
		Set<ExtractedValue> values = new HashSet<ExtractedValue>();
		System.out.println("Vectors size " +vectors.size());
		for(Vector v: vectors){
			if(ruleSet.getValidRules().containsAll(v.getRules())){
				for(Page p :pageSet.getValidPages()){
					values.add(v.getValue(p));
				}
			}	
		}
		// Keeps the unqueried value with the highest entropy -p ln p - q ln q. E.g. p = q = 0.5
		// gives about 0.693.
		ExtractedValue result = null;
		double entropy = Double.NEGATIVE_INFINITY;
		
		
			// If every value was already queried, result stays null and entropy stays negative
			// infinity, so null is returned below.
			for(ExtractedValue value: values){
				if (queriedValues.contains(value))
					continue;
				double positiveVote = 0;
				double negativeVote = 0;
				/*
				 * counting the number of votes across
				 * various vectors.
				 */
				for(Vector v: vectors){
					double probUpdate = prob.getVectorProb(v);
					ExtractedValue vectorValue = v.getValue(value.getPage());
					if(vectorValue.getTextContent().trim().equals(value.getTextContent().trim())){
						positiveVote += probUpdate;
					}else{
						negativeVote += probUpdate;
					}
				}		
				double maxEntropy = -computeEntropy(positiveVote)- computeEntropy(negativeVote);
				
				
				 // we will try to maximise the number of different values
				if(result == null ){
					entropy = maxEntropy;
					result = value;
				}else{
					if(maxEntropy > entropy){
						if(!value.getTextContent().trim().isEmpty()){/** exclude empty values **/
							entropy = maxEntropy; 
							result = value;
						}
					}
				}		
			}
		
			// E.g. votes 0.95 and 0.05 give about 0.0487 + 0.1498 = 0.1985, just under 0.2, so
			// nothing is returned and nothing is recorded as queried.
			if (entropy < ENTROPY_THRESHOLD) {
				return null;
			}
			System.out.println("Entropy:" + entropy);
			queriedValues.add(result);
		return result;
	}
	private static  double computeEntropy(double samples) {
		if(samples == 0){
			return 0;
		}
		double total = 1; //whatever value is the same so we can just omit it.
		return (samples/total)*Math.log(samples/total);
		
	}

	/**
	 * Same entropy as in chooseSample for one value; the page and rule sets are not read.
	 */
	public static double getEntropy(AbstractProbCalculator prob, PageSet pages, RuleSet rules, ExtractedValue val){
		double positiveVote = 0;
		double negativeVote = 0;
		for(Vector v: prob.getValidVectors()){
			double probUpdate = prob.getVectorProb(v);
			ExtractedValue vectorValue = v.getValue(val.getPage());
			if(vectorValue.getTextContent().trim().equals(val.getTextContent().trim())){
				positiveVote += probUpdate;
			}else{
				negativeVote += probUpdate;
			}
		}		
		return -computeEntropy(positiveVote)- computeEntropy(negativeVote);
	}

}
