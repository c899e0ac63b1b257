/* Stand-in for the maker's it.uniroma3.dia DOM visitor library (not served by any registry): written from its callers here. */
package it.uniroma3.dia.dom.visitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Visits a DOM depth-first, telling its listener of every element and text
 * node. It keeps no state between calls, so a listener may start a new visit
 * from inside a callback.
 */
public class DOMVisitor {

	private final DOMVisitorListener listener;

	public DOMVisitor(DOMVisitorListener listener) {
		this.listener = listener;
	}

	public void visit(Node node) {
		if (node == null)
			return;
		if (node instanceof Text) {
			listener.text((Text) node);
			return;
		}
		if (node instanceof Element)
			listener.startElement((Element) node);
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
			visit(child);
		if (node instanceof Element)
			listener.endElement((Element) node);
	}
}
