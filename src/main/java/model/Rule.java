package model;

/**
 * Represents a generic extraction rule
 * 
 */
public interface Rule {

	/**
	 * Apply the rule on the given page and returns the extracted value
	 * 
	 * @param p
	 *            The target page
	 * @return The extracted value
	 */
	public ExtractedValue applyOn(Page p);

	/**
	 * MaterializedRuleSet.toString prints this form for each valid rule, one per line.
	 */
	public String encode();
	
}
