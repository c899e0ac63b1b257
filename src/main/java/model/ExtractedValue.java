package model;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents the result of an extraction rule applied to a page
 * 
 */
public class ExtractedValue {
	// Page where the value was found
	private Page page;
	// List of the nodes which contain the value in the page
	private List<Node> nodes;
	// Occurrence index of the value in the page
	private int occurrenceIndex;

	/**
	 * Initialize a ExtractedValue with a list of nodes and the corresponding
	 * Page and number of occurrences in page
	 * 
	 * @param nodes
	 *            The list of nodes
	 * @param page
	 *            The page from which the value was extracted
	 * @param occurrenceInPage
	 *            The occurrence index in which the value was found
	 */
	public ExtractedValue(NodeList nodes, Page page, int occurrenceInPage) {
		// Copies the node references, so the value keeps the nodes present now. A null NodeList
		// gives an empty list, never a null one.
		this.page = page;
		this.nodes = new LinkedList<Node>();
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); ++i) {
				this.nodes.add(nodes.item(i));
			}
		}
		this.occurrenceIndex = occurrenceInPage;
	}

	public ExtractedValue(NodeList nodes, Page page) {
		// The occurrence index defaults to 1, so occurrences are counted from 1 here.
		this(nodes, page, 1);
	}

	/**
	 * Returns the page from which the value was extracted
	 * 
	 * @return
	 */
	public Page getPage() {
		return this.page;
	}

	/**
	 * Set nodes to this object
	 * 
	 * @param nodes
	 *            The list of DOM nodes
	 */
	public void setNodes(List<Node> nodes) {
		// Stores the list without copying it. If it is null, getNodes throws
		// IllegalStateException.
		this.nodes = nodes;
	}

	/**
	 * Returns the list of nodes which make up the DOM node of this value
	 * 
	 * @return A list of nodes
	 * @throws IllegalStateException
	 *             if nodes is null
	 */
	public List<Node> getNodes() {
		if (nodes == null) {
			throw new IllegalStateException("ExtractedValue, empty list!");
		}
		return Collections.unmodifiableList(this.nodes);
	}

	/**
	 * Returns whether one of the nodes (of type text) of this value contains
	 * the given string
	 * 
	 * @param s
	 *            The string to check
	 * @return true if the string is contained in the text of one of this
	 *         value's nodes
	 */
	public boolean contains(String s) {
		for (Node n : nodes) {
			// Only text nodes are searched. Element nodes are skipped even when their descendants
			// hold the string.
			if (n.getNodeType() == Node.TEXT_NODE) {
				if (n.getTextContent().contains(s)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns whether one of the nodes of this value matches the given regex
	 * 
	 * @param regex
	 *            The regex to check
	 * @return true if the text of one of this value's nodes matches the regex
	 */
	public boolean match(String regex) {
		for (Node n : nodes) {
			// Unlike contains, every node type is checked. The regex must match the whole text:
			// "\\d+" matches "42" but not "42 kg".
			if (n.getTextContent().matches(regex)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the Node of this value identified by the corresponding position
	 * 
	 * @param position
	 *            The index of the node
	 * @return
	 * @throws IllegalArgumentException
	 *             if position is not positive or is too big for the extracted
	 *             value
	 */
	public Node getNodeWithPosition(int position) {
		// Positions are zero-based, from 0 to size-1. With 3 nodes, position 3 is rejected.
		if (position + 1 > getNumberOfNodesValues() || position < 0) {
			throw new IllegalArgumentException("position : " + position
					+ ", number of nodes: " + getNumberOfNodesValues()
					+ " must be positive or is too big for the extracted value");
		}
		return nodes.get(position);
	}

	/**
	 * Returns the number of nodes for this ExtractedValue
	 * 
	 * @return the number of nodes
	 */
	public int getNumberOfNodesValues() {
		return nodes.size();
	}

	/**
	 * Defines if this value is valued
	 * 
	 * @return
	 */
	public boolean hasNodeValues() {
		if (getNumberOfNodesValues() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the occurrence index from which the value was extracted from the
	 * page
	 * 
	 * @return
	 */
	public int getOccurrenceInPage() {
		return this.occurrenceIndex;
	}

	/**
	 * Sets the occurrence index from which the value was extracted from the
	 * page
	 * 
	 * @param occurrenceInPage
	 */
	public void setOccurrenceInPage(int occurrenceInPage) {
		this.occurrenceIndex = occurrenceInPage;
	}

	/**
	 * Returns the text content of the first node of this value, or an empty
	 * string if there are no nodes
	 * 
	 * @return
	 */
	public String getTextContent() {
		// Only the first node counts, and its text is trimmed. Any later nodes are ignored.
		return nodes.size() <= 0 ? "" : nodes.get(0).getTextContent().trim();
	}

	/**
	 * Returns the first node of this value, or null if there are no nodes
	 * 
	 * @return
	 */
	private Node getFirstNode() {
		return nodes.size() <= 0 ? null : nodes.get(0);
	}

	/**
	 * Returns the page and the text content of this value
	 */
	public String toString() {
		return "Page : " + getPage() + " Value : " + getTextContent();
	}

	/**
	 * Hashes the same fields equals compares: page, occurrence index and the first node only.
	 */
	public int hashCode() {
		if (nodes.size() <= 0)
			return occurrenceIndex + page.hashCode();
		else
			return getFirstNode().hashCode() + occurrenceIndex
					+ page.hashCode();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof ExtractedValue)) {
			return false;
		}
		ExtractedValue that = (ExtractedValue) obj;
		// With no nodes, values are equal when page and occurrence match. Otherwise only the first
		// node is compared, so values that differ after it are equal.
		if (this.nodes.size() <= 0) {
			if (this.page.equals(that.page)
					&& that.nodes.size() == this.nodes.size()
					&& this.occurrenceIndex == that.occurrenceIndex) {
				return true;
			} else {
				return false;
			}
		} else {
			if (this.page.equals(that.page)
					&& getFirstNode().equals(that.getFirstNode())
					&& this.occurrenceIndex == that.occurrenceIndex) {
				return true;
			} else {
				return false;
			}
		}
	}
}
