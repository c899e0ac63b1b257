/*
 * Builds a chain of "/.." steps climbing from a start node to a given ancestor, or an empty
 * string. Each step re-visits the whole document for a node structurally equal to the current
 * target, then recurses on its parent, so the fields hold target, steps and flag across nested
 * visits.
 */
package rules.xpath;

import it.uniroma3.dia.dom.visitor.DOMVisitor;
import it.uniroma3.dia.dom.visitor.DOMVisitorListener;
import it.uniroma3.dia.dom.visitor.DOMVisitorListenerAdapter;

import java.util.LinkedList;

import model.Page;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XPathEncodingGeneratorToAncestorNode extends
		DOMVisitorListenerAdapter implements DOMVisitorListener {
	private Node ancestor;
	private Node toSearch;
	private Document dom;
	private DOMVisitor visitor;
	private LinkedList<String> encodings;
	private boolean found;
	/**
	 * Caps the climb at ten steps; a farther ancestor gives an empty string.
	 */
	private final int MAX_HEIGHT = 10;

	public XPathEncodingGeneratorToAncestorNode(Page htmlDocument) {
		this.dom = htmlDocument.getDocument();
		this.visitor = new DOMVisitor(this);
		this.encodings = new LinkedList<String>();
	}

	public String generateEncodingToAncestor(Node toStart, Node ancestor) {

		// Steps left by an earlier call are dropped, since the instance is reused.
		if (!encodings.isEmpty())
			encodings.clear();
		this.toSearch = toStart;
		this.ancestor = ancestor;
		this.found = false;
		// An HTML start node is never searched, so it yields an empty string.
		if (!(toStart.getNodeName().equals("HTML")))
			this.visitor.visit(dom);
		if (found)
			return printEncoding();
		else
			return "";
	}
	


	private String printEncoding() {
		StringBuilder sb = new StringBuilder();
		for (String s : encodings)
			sb.append(s);
		return sb.toString();
	}

	@Override
	/*
	 * Overrides the visitor behaviour in order to search the element
	 */
	public void startElement(final Element element) {
		if ((!found) & (encodings.size() < MAX_HEIGHT)){
			if (element.isEqualNode(toSearch)) {
				// The step into the ancestor is counted too: a parent gives "/..", a grandparent
				// "/../..".
				if (element.getParentNode().isEqualNode(ancestor))
					found = true;
				encodings.addFirst("/..");
				toSearch = element.getParentNode();
				this.visitor.visit(dom);
			}
		}
	}

	
	public void text(final Text text) {
		if ((!found) & (encodings.size() < MAX_HEIGHT)){
			if (text.isEqualNode(toSearch)) {
				if (text.getParentNode().isEqualNode(ancestor))
					found = true;
				encodings.addFirst("/..");
				toSearch = text.getParentNode();
				this.visitor.visit(dom);
			}
	}
	}
}
