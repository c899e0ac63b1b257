/*
 * Checked exception carrying no data beyond its type.
 */
package rules.xpath;

public class OccurrenceNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

}
