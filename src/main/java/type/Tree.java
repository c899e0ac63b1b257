package type;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree of nodes holding data of type T
 */
public class Tree<T> {

	private Node<T> rootElement;

	public Node<T> getRootElement() {
		return rootElement;
	}

	public void setRootElement(Node<T> rootElement) {
		this.rootElement = rootElement;
	}

	/**
	 * @return every node of the tree, root first (pre-order)
	 */
	public List<Node<T>> toList() {
		List<Node<T>> list = new ArrayList<Node<T>>();
		// A tree with no root gives an empty list.
		if (rootElement != null)
			walk(rootElement, list);
		return list;
	}

	/**
	 * Recursive, so the stack depth equals the tree height.
	 */
	private void walk(Node<T> node, List<Node<T>> list) {
		list.add(node);
		for (Node<T> child : node.getChildren())
			walk(child, list);
	}
}
