package rules.dom;

import it.uniroma3.dia.dom.visitor.DOMVisitor;
import it.uniroma3.dia.dom.visitor.DOMVisitorListener;
import it.uniroma3.dia.dom.visitor.DOMVisitorListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import model.Page;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * This class finds with super precision an element inside a dom object
 *
 */
public class ElementFinder extends DOMVisitorListenerAdapter implements DOMVisitorListener {

	/**
	 * The node to look for
	 */
	private Node pattern;
	private Document dom;
	private DOMVisitor visitor;
	private List<Node> resultMoreInstance;
	
	
	/**
	 * Builds the finder with a Page object.
	 * @param htmlPage the Page where the finder will search
	 * @param toFind the value to find (i.e. a node of the document)
	 */
	public ElementFinder(Page htmlPage, Node toFind) {
		// The result list is created once here, so each call to getAllNodes appends to the results
		// of earlier calls.
		pattern=toFind;
		dom = htmlPage.getDocument();
		visitor = new DOMVisitor(this);
		resultMoreInstance=new ArrayList<Node>();

	}
	
	/**
	 * Builds the finder with a Document object.
	 * @param document the Document where the finder will search
	 * @param toFind the value to find (i.e. a node of the document)
	 */
	public ElementFinder(Document document, Node toFind) {
		pattern=toFind;
		dom = document;
		visitor = new DOMVisitor(this);
		resultMoreInstance=new ArrayList<Node>();
	}
	
	/**
	 * Finds all the nodes with the same type and name (elements) or value (texts) as the pattern
	 * @return a list of nodes with all the occurrences
	 */
	public List<Node> getAllNodes() {
		visitor.visit(dom);
		return resultMoreInstance;
	}

	/*
	 * Overrides the visitor behaviour in order to search all the pattern occurrences
	 */
	@Override
	public void startElement(final Element element) {
		// Elements match on node type and name only, never on attributes or content.
		if(element.getNodeType()==pattern.getNodeType() && element.getNodeName().equals(pattern.getNodeName()))
			resultMoreInstance.add(element);
	}
	
	@Override
	public void text(final Text text) {
		// Text nodes match only on an exact, case-sensitive value. Whitespace is not normalized
		// here.
		if((text.getNodeType()==pattern.getNodeType()) && text.getNodeValue().equals(pattern.getNodeValue()))
			resultMoreInstance.add(text);
	}
}
