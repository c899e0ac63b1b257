package syvalix.samplechooser;

import java.util.Random;

import model.ExtractedValue;
import model.Page;
import model.PageSet;
import model.Rule;
import model.RulePageMatrix;
import model.RuleSet;

/**
 * Random sample chooser. This heuristic ensures that at each step, the next chosen sample
 * fits the following properties :
 * <ul>
 * 	<li>The Page that is chosen (randomly) is the  from the set of valid pages;</li>
 * 	<li>The rule that is chosen (randomly) is the  from the set of valid rules.</li>
 * </ul>
 * 
 *
 */
public class RandomSampleChooser  extends SampleChooser {
	
	
	private RulePageMatrix matrix;
	
	public RandomSampleChooser(RulePageMatrix matrix) {
		this.matrix = matrix;
	}
	
	
	
	@Override
	public ExtractedValue chooseSample(PageSet pageSet, RuleSet ruleSet) {
		// Returns null when either set is empty, since nextInt(0) would throw.
		if (pageSet.getValidPages().size() == 0 || ruleSet.getValidRules().size() == 0)
			return null;
		/* Selecting a random page index*/
		int pageIndex = new Random().nextInt(pageSet.getValidPages().size());
		/* getting the page of this index*/
		Page p = pageSet.getValidPages().get(pageIndex);
		
		// Page and rule are drawn uniformly and independently. Earlier queries are not consulted,
		// so a value may be returned again.
		int ruleIndex = new Random().nextInt(ruleSet.getValidRules().size());
		Rule r = ruleSet.getValidRules().get(ruleIndex);
		/* extracting the value */
		ExtractedValue result = matrix.getValue(r, p);
		queriedValues.add(result);
		return result;
	}

}
