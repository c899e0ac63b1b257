/* Stand-in for the maker's it.uniroma3.dia DOM visitor library (not served by any registry): written from its callers here. */
package it.uniroma3.dia.dom.visitor;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * A {@link DOMVisitorListener} whose callbacks do nothing
 */
public class DOMVisitorListenerAdapter implements DOMVisitorListener {

	@Override
	public void startElement(Element element) {
	}

	@Override
	public void endElement(Element element) {
	}

	@Override
	public void text(Text text) {
	}
}
