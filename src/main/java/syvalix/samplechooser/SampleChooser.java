package syvalix.samplechooser;

import java.util.HashSet;
import java.util.Set;

import model.ExtractedValue;
import model.PageSet;
import model.RuleSet;

/**
 * Base class of all the heuristic that helps
 * choosing the next sample.
 * 
 *
 */
public abstract  class SampleChooser {
	
	/**
	 * Each chooser instance keeps its own history; the two delegates of a two-phase chooser track
	 * theirs separately.
	 */
	Set<ExtractedValue> queriedValues = new HashSet<ExtractedValue>();
	
	protected void addQuery(ExtractedValue value) {
		queriedValues.add(value);
	}

	abstract public ExtractedValue chooseSample(PageSet pageSet, RuleSet ruleSet);
}
