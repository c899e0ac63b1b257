/*
 * Keeps pages in a plain list where every stored page counts as included, so the valid and all
 * views hold the same pages. Additions skip pages already present by equals, and lookups, removal
 * and containment scan the list linearly.
 */
package model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MaterializedPageSet implements PageSet {

	private List<Page> pages;

	public MaterializedPageSet(PageSet other) {
		// Only the other set's included pages are copied.
		this(other.getValidPages());
	}

	public MaterializedPageSet(List<Page> pages) {
		this.pages = new LinkedList<Page>(pages);
	}

	public MaterializedPageSet() {
		this.pages = new LinkedList<Page>();
	}

	public MaterializedPageSet(Page... pageList) {
		this();
		// The list from this() is replaced by an ArrayList in argument order; duplicate arguments
		// are kept, unlike with addPage.
		this.pages = new ArrayList<Page>(Arrays.asList(pageList));
	}

	public List<Page> getAllPages() {
		if (pages == null) {
			throw new IllegalStateException("PageSet is null");
		}
		return Collections.unmodifiableList(pages);
	}

	public List<Page> getValidPages() {
		List<Page> result = new LinkedList<Page>();
		for (Page p : pages) {
			result.add(p);
		}
		return Collections.unmodifiableList(result);
	}

	public void addPage(Page page) {
		if (!pages.contains(page)) {
			pages.add(page);
		}
	}

	public void removePage(Page page) {
		if (pages.contains(page)) {
			pages.remove(page);
		}
	}

	public BitSet getValids() {
		BitSet result = new BitSet(pages.size());
		// Every index is set: with three pages, bits 0, 1 and 2 are true.
		result.set(0, pages.size(), true);
		return result;
	}

	public int getNumberOfPages() {
		return pages.size();
	}

	public boolean containsPage(Page page) {
		return pages.contains(page);
	}

	public boolean containsPageSet(PageSet subset) {
		return pages.containsAll(subset.getValidPages());
	}

	@Override
	public int hashCode() {
		return pages.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MaterializedPageSet)) {
			return false;
		}
		MaterializedPageSet other = (MaterializedPageSet) obj;
		// Comparison is order-sensitive list equality, matching the list-based hashCode.
		return this.pages.equals(other.getAllPages());
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Page p : this.pages) {
			sb.append(p.toString() + ",");
		}
		return "[" + sb + "]";
	}

	/**
	 * Returns the first page whose title equals pageTitle, or null when none does.
	 */
	public Page getPage(String pageTitle) {
		for (Page p : this.getValidPages()) {
			if (p.getTitle().equals(pageTitle)) {
				return p;
			}
		}
		return null;
	}
}
