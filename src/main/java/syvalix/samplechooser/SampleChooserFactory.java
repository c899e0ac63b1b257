/*
 * Maps a chooser name to the enum, and the enum to a SampleChooser built from the given
 * probability calculator or matrix.
 */
package syvalix.samplechooser;

import model.RulePageMatrix;

import probability.AbstractProbCalculator;

import util.ConfigProperties;

/**
 * Sample chooser factory, helps getting the
 * instance for each sample chooser
 * 
 *
 */
public class SampleChooserFactory {
	
	public static enum CHOOSER{Entropy, Greedy, Random,TwoPhase,Lucky};
	
	
	
	public static SampleChooser parseChoice(CHOOSER choice, RulePageMatrix matrix, AbstractProbCalculator prob){
		if(CHOOSER.Entropy.equals(choice)){
			return new EntropySampleChooser(prob);
		}else if(CHOOSER.Greedy.equals(choice)){
			return new GreedySampleChooser(prob);
		}else if(CHOOSER.Random.equals(choice)){
			return new RandomSampleChooser(matrix);
		} else if (CHOOSER.Lucky.equals(choice)) {
			// The Lucky chooser's minimum probability difference comes from the shared
			// ConfigProperties instance.
			return new LuckySampleChooser(prob, matrix, ConfigProperties.getInstance().getLuckyThreashold());
		}
		
		// TwoPhase and null choices return null.
		return null;
	}

	/**
	 * Matching is exact and case-sensitive on the enum names; any other string, including TwoPhase
	 * or null, gives null.
	 */
	public static CHOOSER parseChooser(int i, String sampleChooser) {
		if(CHOOSER.Entropy.toString().equals(sampleChooser)){
			return CHOOSER.Entropy;
		}else if(CHOOSER.Greedy.toString().equals(sampleChooser)){
			return CHOOSER.Greedy;
		}else if(CHOOSER.Random.toString().equals(sampleChooser)){
			return CHOOSER.Random;
		} else if (CHOOSER.Lucky.toString().equals(sampleChooser)) {
			return CHOOSER.Lucky;
		}
		return null;
		}
}
