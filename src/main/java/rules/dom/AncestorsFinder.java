/*
 * Lists a node's ancestors, nearest first, stopping short of the document node.
 */
package rules.dom;

import java.util.LinkedList;
import java.util.List;

import model.Page;

import org.w3c.dom.Node;

public class AncestorsFinder {

	public AncestorsFinder(Page p){
	}
	
	public List<Node> getAncestors(Node n,int distance){
		LinkedList<Node> result=new LinkedList<Node>();
		Node actualNode=n.getParentNode();
		int distanceActual=0;
		
		while(actualNode.getParentNode()!=null && distanceActual<=distance){
			result.addLast(actualNode);
			actualNode=actualNode.getParentNode();
			// Only ancestors with several children count; distance 0 stops before the first such
			// ancestor above the parent.
			if(actualNode.getChildNodes().getLength()>1) distanceActual++;
			
		}
		return result;
	}
}
