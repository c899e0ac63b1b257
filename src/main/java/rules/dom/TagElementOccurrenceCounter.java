package rules.dom;

import it.uniroma3.dia.dom.visitor.DOMVisitor;
import it.uniroma3.dia.dom.visitor.DOMVisitorListener;
import it.uniroma3.dia.dom.visitor.DOMVisitorListenerAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import model.Page;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is suitable to count the occurrence of tag elements in a document
 * and to return the frequencies of each tag
 *
 */
public class TagElementOccurrenceCounter extends DOMVisitorListenerAdapter implements DOMVisitorListener {

	/**
	 * The Document associated with the HTML page subject of the computation
	 */
	private Document dom;
	
	/**
	 * A map between tag names and occurrence.
	 * The map will be built inside the {@link TagElementOccurrenceCounter#getOccurrences()} method.
	 */
	private Map<String,Integer> text2occurrence;
	
	/**
	 * The dom visitor instance used for the visit of the whole document
	 */
	private DOMVisitor visitor;
	
	/**
	 * Creates an instance of the class using the specified {@link Page}
	 * @param htmlDocument
	 */
	public TagElementOccurrenceCounter(Page htmlDocument) {
		dom = htmlDocument.getDocument();
		visitor = new DOMVisitor(this);
	}
	
	/**
	 * The map is rebuilt on every call, so counts never accumulate across calls. Callers get a
	 * read-only view.
	 */
	public Map<String,Integer> getOccurrences() {
		text2occurrence = new HashMap<String,Integer>();
		visitor.visit(dom);
		return Collections.unmodifiableMap(text2occurrence);
	}

	@Override
	public void startElement(final Element element) {
		// Keys are the names as returned by getNodeName; three elements of one name give that key
		// the value 3.
		String data = element.getNodeName();
		Integer app = text2occurrence.get(data);
		if (app == null)
			text2occurrence.put(data, 1);
		else
			text2occurrence.put(data, ++app);
		
	}

}
