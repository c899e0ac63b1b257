package rules.dom;

import it.uniroma3.dia.dom.visitor.DOMVisitor;
import it.uniroma3.dia.dom.visitor.DOMVisitorListener;
import it.uniroma3.dia.dom.visitor.DOMVisitorListenerAdapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import model.Page;

import org.w3c.dom.Document;
import org.w3c.dom.Text;

/**
 * This class is suitable to count the occurrence of textual elements in a document
 * and to return the frequencies of each text
 *
 */
public class TextElementOccurrenceCounter extends DOMVisitorListenerAdapter implements DOMVisitorListener {

	/**
	 * The Dom Document associated with the HTML page subject of the computation
	 */
	private Document dom;
	
	/**
	 * A map between textual elements and occurrence.
	 * The map will be built inside the {@link TextElementOccurrenceCounter#getOccurrences()} method.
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
	public TextElementOccurrenceCounter(Page htmlDocument) {
		dom = htmlDocument.getDocument();
		visitor = new DOMVisitor(this);
	}
	
	public Map<String,Integer> getOccurrences() {
		// The map is rebuilt on every call and returned read-only.
		text2occurrence = new HashMap<String,Integer>();
		visitor.visit(dom);
		return Collections.unmodifiableMap(text2occurrence);
	}

	@Override
	public void text(final Text text) {
		// Keys are the raw text content with no trimming, so texts differing only in whitespace
		// are counted under separate keys.
		String data = text.getTextContent();
		Integer app = text2occurrence.get(data);
		if (app == null)
			text2occurrence.put(data, 1);
		else
			text2occurrence.put(data, ++app);
		
	}
}
