package rules.xpath;

import it.uniroma3.dia.util.MarkUpUtils;

import java.util.LinkedList;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class generates xpaths that start from an ancestor with an @id and go
 * down to a node
 */
public class XPathAbsoluteRuleIdGenerator {

	/**
	 * @return an xpath from the nearest ancestor with an @id down to the node,
	 *         null when there is none
	 */
	public String generateEncoding(Node node) {
		List<String> encodings = generateEncodingToId(node);
		// The first entry comes from the nearest ancestor, because the list is built walking
		// upward.
		return encodings.isEmpty() ? null : encodings.get(0);
	}

	/**
	 * @return one xpath for each ancestor with an @id, from the nearest up
	 */
	public List<String> generateEncodingToId(Node node) {
		List<String> result = new LinkedList<String>();
		// The walk ends at the first ancestor that is not an element, which is the document.
		for (Node a = node.getParentNode(); a instanceof Element; a = a.getParentNode()) {
			String id = ((Element) a).getAttribute("id");
			// DOM returns an empty string for a missing attribute, so that ancestor is skipped.
			if (!id.isEmpty()) {
				String rule = fromAttribute(node, a, "id", id);
				if (rule != null)
					result.add(rule);
			}
		}
		return result;
	}

	/**
	 * @return the xpath //TAG[@attribute='value'] followed by the path from
	 *         the ancestor down to the node, null when it does not extract the
	 *         node on its page
	 */
	static String fromAttribute(Node node, Node ancestor, String attribute, String value) {
		// The value is delimited with double quotes when it holds a single quote.
		String quote = value.contains("'") ? "\"" : "'";
		// E.g. a DIV with id main gives //DIV[@id='main'] followed by the path down from that DIV.
		String rule = "//" + ancestor.getNodeName() + "[@" + attribute + "=" + quote + value + quote + "]"
				+ new XPathAbsoluteRuleEncodingGenerator().generateEncodingToAnotherNode(node, ancestor);
		try {
			NodeList found = MarkUpUtils.evaluateXPath(node.getOwnerDocument(), rule);
			// Kept only if the node itself is the first match in its own document. Extra matches
			// after it do not reject the rule.
			return found.getLength() > 0 && found.item(0) == node ? rule : null;
		} catch (XPathExpressionException e) {
			return null;
		}
	}
}
