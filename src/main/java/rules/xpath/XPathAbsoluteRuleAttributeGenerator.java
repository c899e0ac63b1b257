package rules.xpath;

import java.util.LinkedList;
import java.util.List;

import model.Rule;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class generates xpaths that start from an element selected by one of
 * its attributes and go down to a node
 */
public class XPathAbsoluteRuleAttributeGenerator {

	/**
	 * @return the xpaths from the ancestors above the node's own element,
	 *         selected by an attribute other than @id, down to the node
	 */
	public List<String> generateOnAttributeRulesWithPath(Node node) {
		List<String> result = new LinkedList<String>();
		// Starts above the node's own element and stops before the parentless document node, so
		// the root element is the last ancestor tried.
		for (Node a = ownElement(node).getParentNode(); a != null && a.getParentNode() != null; a = a.getParentNode())
			result.addAll(rulesOn(node, a, false));
		return result;
	}

	/**
	 * @return the rules on the attributes of the node's own element
	 */
	public List<Rule> generateOnAttributeRules(Node node) {
		List<Rule> result = new LinkedList<Rule>();
		for (String s : rulesOn(node, ownElement(node), true))
			result.add(new XPathRule(s));
		return result;
	}

	private Node ownElement(Node node) {
		// A text node is located through its parent element. Any other node stands for itself.
		return node.getNodeType() == Node.TEXT_NODE ? node.getParentNode() : node;
	}

	private List<String> rulesOn(Node node, Node element, boolean withId) {
		List<String> result = new LinkedList<String>();
		NamedNodeMap attributes = element.getAttributes();
		// Nodes that are not elements have no attribute map and yield no rules.
		for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
			Attr att = (Attr) attributes.item(i);
			// Skips id unless withId is set.
			if (withId || !att.getName().equals("id")) {
				String rule = XPathAbsoluteRuleIdGenerator.fromAttribute(node, element, att.getName(), att.getValue());
				// A null rule does not pick out the node on its page, so it is dropped.
				if (rule != null)
					result.add(rule);
			}
		}
		return result;
	}
}
