package type;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a {@link Tree}: its data and its children
 */
public class Node<T> {

	private T data;
	/**
	 * getChildren returns this same list, so changes made through it change the node.
	 */
	private List<Node<T>> children = new ArrayList<Node<T>>();

	public Node(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public List<Node<T>> getChildren() {
		return children;
	}

	public void addChild(Node<T> child) {
		children.add(child);
	}
}
