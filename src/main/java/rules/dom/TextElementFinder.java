package rules.dom;

import it.uniroma3.dia.dom.visitor.DOMVisitor;
import it.uniroma3.dia.dom.visitor.DOMVisitorListener;
import it.uniroma3.dia.dom.visitor.DOMVisitorListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import model.Page;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * This class finds with super precision an element inside a dom object
 *
 */
public class TextElementFinder extends DOMVisitorListenerAdapter implements DOMVisitorListener {

	/**
	 * The text to look for
	 */
	private String pattern;
	private Document dom;
	private DOMVisitor visitor;
	private Node result=null;
	private List<Node> resultMoreInstance;
	
	
	/**
	 * Builds the finder with a Page object.
	 * @param htmlPage the Page where the finder will search
	 * @param toFind the text content to find (spaces, newlines and case are ignored)
	 */
	public TextElementFinder(Page htmlPage, String toFind) {
		pattern=toFind;
		dom = htmlPage.getDocument();
		visitor = new DOMVisitor(this);

	}
	
	/**
	 * Builds the finder with a Document object.
	 * @param document the Document where the finder will search
	 * @param toFind the text content to find (spaces, newlines and case are ignored)
	 */
	public TextElementFinder(Document document, String toFind) {
		pattern=toFind;
		dom = document;
		visitor = new DOMVisitor(this);
	}
	
	/**
	 * Finds the text nodes that contain the pattern text
	 * @return the last node with the specified text found in the dom object
	 */
	public Node getNodeWithTextContent() {
		// result is not reset here, so when nothing matches, the node from an earlier call is
		// returned. With several matches, the last one in document order wins.
		resultMoreInstance=new ArrayList<Node>();
		visitor.visit(dom);
		return result;
	}
	
	/**
	 * Finds all the nodes that contains the pattern text
	 * @return a list of nodes with all the occurrences
	 */
	public List<Node> getAllNodes() {
		resultMoreInstance=new ArrayList<Node>();
		visitor.visit(dom);
		return resultMoreInstance;
	}

	@Override
	public void text(final Text text) {
		// Both sides drop plain spaces and newlines, then are trimmed and lowercased. For example,
		// "Total Price\n" matches "totalprice". Tabs and carriage returns inside the text still
		// count.
		if (clean(text.getTextContent()).trim().toLowerCase().equals(clean(pattern).trim().toLowerCase())){
			result = text;
			resultMoreInstance.add(result);
		}
	}
	
	/**
	 * Removes only ' ' and '\n'.
	 */
	public String clean(String s){
		return s.replaceAll("\n", "").replaceAll(" ", "");
	}
}
