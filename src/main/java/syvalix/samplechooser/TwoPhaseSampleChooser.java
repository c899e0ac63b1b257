package syvalix.samplechooser;

import model.ExtractedValue;
import model.PageSet;
import model.RuleSet;

import probability.AbstractProbCalculator;

/**
 * When the probabilities are well separated, choses one configuration
 * otherwise it uses the alternative configuration.
 *
 */
public class TwoPhaseSampleChooser extends SampleChooser {
	protected double minDifference;
	private SampleChooser firstSample;
	private SampleChooser secondSample;
	private AbstractProbCalculator prob;
	public TwoPhaseSampleChooser(AbstractProbCalculator prob, double minDifference, SampleChooser firstSample, SampleChooser secondSample){
		this.minDifference = minDifference;
		this.firstSample = firstSample;
		this.secondSample = secondSample;
		this.prob = prob;
	}
	@Override
	public ExtractedValue chooseSample(PageSet pageSet, RuleSet ruleSet) {
		/*
		 * run entropy if the difference between most likely vector
		 * and second most likelyvector is less than specified difference.
		 */
		if (prob.getProbabilityDifference() < this.minDifference) {
			return this.firstSample.chooseSample(pageSet, ruleSet);
		}
		return this.secondSample.chooseSample(pageSet, ruleSet);
	}
}
