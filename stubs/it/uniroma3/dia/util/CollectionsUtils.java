/* Stand-in for the maker's it.uniroma3.dia utilities (not served by any registry): written from its callers here. */
package it.uniroma3.dia.util;

public class CollectionsUtils {

	/**
	 * @return the object's hash code, 0 for null
	 */
	public static int hashCodeOf(Object o) {
		return o == null ? 0 : o.hashCode();
	}
}
