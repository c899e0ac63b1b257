/* Stand-in for the maker's it.uniroma3.dia utilities (not served by any registry): written from its callers here. */
package it.uniroma3.dia.util;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class MarkUpUtils {

	// XPath objects are not thread safe: one for each thread
	private static final ThreadLocal<XPath> XPATH = ThreadLocal.withInitial(() -> XPathFactory.newInstance().newXPath());

	/**
	 * @return the nodes the XPath expression selects in the document
	 */
	public static NodeList evaluateXPath(Document document, String xpath) throws XPathExpressionException {
		synchronized (document) {
			return (NodeList) XPATH.get().evaluate(xpath, document, XPathConstants.NODESET);
		}
	}
}
