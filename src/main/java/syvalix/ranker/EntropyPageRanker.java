package syvalix.ranker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import model.ExtractedValue;
import model.Page;
import model.PageSet;
import model.RuleSet;
import model.Vector;

import probability.AbstractProbCalculator;

/**
 * EntroPy page ranker. This ranker ranks higly the page
 * that is beast able to separate the vectors.
 * 
 *
 */
public class EntropyPageRanker implements PageRanker{

	protected AbstractProbCalculator prob; 
	
	public EntropyPageRanker(AbstractProbCalculator prob) {
		this.prob = prob;
	}
	
	@Override
	public Map<Page, Double> rank(PageSet pageSet, RuleSet ruleSet) {
		Set<Vector> vectors = prob.getValidVectors();
		Map<Page, Double> result = new HashMap<Page, Double>();
		
		for(Page page: pageSet.getValidPages()){
			/* getting the possible values from any of the vectors */
			Set<ExtractedValue> values = new HashSet<ExtractedValue>();
			for(Vector v: vectors){
				if(ruleSet.getValidRules().containsAll(v.getRules())){
					values.add(v.getValue(page));
				}
			}
			double pageEntropy = 0;
			for(ExtractedValue v : values ){
				double positiveVote = 0;
				double negativeVote = 0;
				for(Vector vec: vectors){
					double probUpdate = prob.getVectorProb(vec);
					ExtractedValue vectorValue = vec.getValue(page);
					// Matching uses trimmed text, so values differing only in surrounding
					// whitespace count as agreeing.
					if(vectorValue.getTextContent().trim().equals(v.getTextContent().trim())){
						positiveVote += probUpdate;
					}else{
						negativeVote += probUpdate;
					}
				}		
				double maxEntropy = -computeEntropy(positiveVote)- computeEntropy(negativeVote);
				 // we will try to maximise the number of different values
				pageEntropy += maxEntropy;
			}
			
			result.put(page, pageEntropy);
		}
		
		return result;
	}
	private double computeEntropy(double samples) {
		// Guards 0 * ln(0), which in Java is NaN and would poison the sum.
		if(samples == 0){
			return 0;
		}
		// Dividing by 1 leaves p * ln(p) with the natural log.
		double total = 1;
		return (samples/total)*Math.log(samples/total);
		
	}
	

}
