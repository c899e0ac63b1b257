package model;

import java.io.Reader;
import java.io.StringReader;

import org.cyberneko.html.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * An HTML page: its content, a title that names it in a page set, and the
 * path (or URL) it comes from
 */
public class Page {

	private String content;
	private String title;
	protected String path;
	private Document document;

	public Page(String content) {
		this(content, null);
	}

	public Page(String content, String title) {
		// The title also serves as the path.
		this(content, title, title);
	}

	public Page(String content, String title, String path) {
		this.content = content;
		this.title = title;
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Parses the content the first time and keeps the DOM
	 */
	public synchronized Document getDocument() {
		// Synchronized so that concurrent callers parse the content only once and all get the same
		// DOM.
		if (document == null)
			document = getDocument(new StringReader(getContent()));
		return document;
	}

	/**
	 * Parses an HTML document: element names upper-case, attribute names
	 * lower-case, TBODY added
	 */
	protected Document getDocument(Reader reader) {
		try {
			DOMParser parser = new DOMParser();
			// With namespaces off, elements get no namespace, so plain XPaths such as //TD match
			// them.
			parser.setFeature("http://xml.org/sax/features/namespaces", false);
			parser.parse(new InputSource(reader));
			return parser.getDocument();
		} catch (Exception e) {
			// Any parse failure becomes unchecked and names the page by its title.
			throw new RuntimeException("Cannot parse page " + title, e);
		}
	}

	@Override
	public int hashCode() {
		// Identity is the title alone. Two pages with one title but different content are equal,
		// and null titles equal each other.
		return title == null ? 0 : title.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Page))
			return false;
		Page other = (Page) obj;
		return title == null ? other.title == null : title.equals(other.title);
	}

	@Override
	public String toString() {
		return title;
	}
}
