package rules.dom;

import it.uniroma3.dia.dom.visitor.DOMVisitor;
import it.uniroma3.dia.dom.visitor.DOMVisitorListener;
import it.uniroma3.dia.dom.visitor.DOMVisitorListenerAdapter;

import java.util.HashSet;
import java.util.Set;

import model.Page;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * This class returns the set of the textual elements in a document
 */
public class TextElements extends DOMVisitorListenerAdapter implements DOMVisitorListener {

	/**
	 * The Dom Document associated with the HTML page subject of the computation
	 */
	private Document dom;
	
	/**
	 * The dom visitor instance used for the visit of the whole document
	 */
	private DOMVisitor visitor;
	
	/**
	 * The set of textual elements.
	 * The set will be built inside the {@link TextElements#getAllTextNodes()} method.
	 */
	private Set<Node> text;
	
	/**
	 * Creates an instance of the class using the specified {@link Page}
	 * @param htmlDocument
	 */
	public TextElements(Page htmlDocument) {
		dom = htmlDocument.getDocument();
		visitor = new DOMVisitor(this);
	}
	
	public Set<Node> getAllTextNodes() {
		// A new set on every call, so earlier results are not reused.
		text = new HashSet<Node>();
		visitor.visit(dom);
		return text;
	}

	
	@Override
	public void text(final Text text) {
		// CDATA sections also reach this callback as Text, and this check keeps only plain text
		// nodes.
		if (text.getNodeType() == Node.TEXT_NODE)
		this.text.add(text);
	}
	
}
