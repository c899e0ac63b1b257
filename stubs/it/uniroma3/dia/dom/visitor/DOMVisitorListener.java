/* Stand-in for the maker's it.uniroma3.dia DOM visitor library (not served by any registry): written from its callers here. */
package it.uniroma3.dia.dom.visitor;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Receives the nodes met by a {@link DOMVisitor}
 */
public interface DOMVisitorListener {

	void startElement(Element element);

	void endElement(Element element);

	void text(Text text);
}
