package model;

import java.util.BitSet;
import java.util.List;

/**
 * An interface to represent a set of pages both included and excluded
 * 
 */
public interface PageSet {

	/**
	 * Retrieve all the pages we have stored
	 * 
	 * @return
	 */
	public List<Page> getAllPages();

	/**
	 * Retrieve a page given a title
	 * 
	 * @param pageTitle
	 * @return
	 */
	public Page getPage(String pageTitle);

	/**
	 * Retrieve all the pages currently included in this PageSet
	 * 
	 * @return
	 */
	public List<Page> getValidPages();

	/**
	 * Returns the number of included pages in this PageSet
	 * 
	 * @return
	 */
	public int getNumberOfPages();

	/**
	 * Returns whether the given page is in this PageSet and is currently
	 * included
	 * 
	 * @param page
	 * @return
	 */
	public boolean containsPage(Page page);

	/**
	 * Returns whether this PageSet currently includes all the pages included in
	 * the given subset
	 * 
	 * @param subset
	 * @return
	 */
	public boolean containsPageSet(PageSet subset);

	/**
	 * Retrieves a BitSet describing which pages are included
	 * 
	 * @return
	 */
	public BitSet getValids();

}
