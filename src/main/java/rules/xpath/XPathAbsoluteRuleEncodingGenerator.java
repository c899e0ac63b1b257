package rules.xpath;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class generates the absolute xpath from a leaf to the root of the whole
 * DOM
 * 
 * 
 */
public class XPathAbsoluteRuleEncodingGenerator {

	/**
	 * This method builds an XPATH from a node to the root of the DOM
	 * 
	 * @param toSearch the beginning node
	 * @return an xpath encoding from the toSearch node to the root
	 */
	public String generateEncodingToRoot(final Node toSearch) {
		if (toSearch == null)
			throw new RuntimeException("To search node null");

		StringBuilder result = new StringBuilder();
		
		Node actualNode = toSearch;
			// The node with no parent contributes no step, so the path starts at its child.
			while (actualNode.getParentNode() != null) {
				insertNodeDescription(actualNode, result);
				actualNode = actualNode.getParentNode();
			}
		// For example, "/HTML/BODY[1]/P[2]/#text[1]" becomes "/HTML/BODY[1]/P[2]/text()[1]".
		return result.toString().replace("/#text","/text()");
	}

	private void insertNodeDescription(Node actualNode, StringBuilder result) {
			result.insert(0,absoluteStep(actualNode));
	}

	public String generateEncodingToAnotherNode(final Node toArrive, final Node from) {
		String absoluteXpath=generateEncodingToRoot(toArrive);
		// Every occurrence of from's path is removed. For example,
		// "/HTML/BODY[1]/DIV[2]/text()[1]" from "/HTML/BODY[1]" gives "/DIV[2]/text()[1]".
		return absoluteXpath.replace(generateEncodingToRoot(from), "");
	}

	public static String absoluteStep(final Node node) {
		int occ = getOccurrenceOfNode(node);
		// occ is 0 only for a node without a parent or named "HTML", so only those get no index.
		if (occ == 0)
			return "/" + node.getNodeName();
		else
			return "/" + node.getNodeName() + "[" + occ + "]";
	}

	/**
	 * Returns true once at least two children share the name.
	 */
	private static boolean checkForSibling(String nodeName, NodeList childs) {
		int count = 0;
		for (int i = 0; i < childs.getLength(); i++) {
			if (childs.item(i).getNodeName().equals(nodeName))
				count++;
			if (count > 1)
				return true;
		}
		return false;
	}

	public static int getOccurrenceOfNode(final Node node) {
		if (node.getParentNode() == null)
			return 0;
		else {
			NodeList childs = node.getParentNode().getChildNodes();
			int j = 0;
			boolean found = false;
			int result = 0;
			// Gives the 1-based position among same-named siblings, so the third of three TD
			// children yields 3. Both branches for the first match yield 1.
			for (int i = 0; i < childs.getLength() && (!found) &&  !node.getNodeName().equals("HTML"); i++) {
				if (childs.item(i).getNodeName().equals(node.getNodeName()))
					j++;
				if (childs.item(i).isSameNode(node)) {
					if (j == 1) {
						
						if (checkForSibling(childs.item(i).getNodeName(), childs))
							result = j;
						else
							result = 1;
					} else
						result = j;
					found = true;
				}
			}
			return result;}
	}
	

	
}
