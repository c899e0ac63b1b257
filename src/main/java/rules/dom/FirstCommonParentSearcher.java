/*
 * Climbs from a node toward the root and returns the first parent structurally equal to a node in
 * a given list, or null. Each step re-visits the whole document for a node equal to the current
 * target, so the fields carry target, list, result and flag across nested visits.
 */
package rules.dom;

import it.uniroma3.dia.dom.visitor.DOMVisitor;
import it.uniroma3.dia.dom.visitor.DOMVisitorListener;
import it.uniroma3.dia.dom.visitor.DOMVisitorListenerAdapter;

import java.util.List;

import model.Page;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class FirstCommonParentSearcher extends DOMVisitorListenerAdapter implements
		DOMVisitorListener {
	private Node toSearch;
	private Node result;
	private Document dom;
	private DOMVisitor visitor;
	private List<Node> ancestors;
	private boolean found;
	
	
	public FirstCommonParentSearcher(Page htmlDocument) {
		dom = htmlDocument.getDocument();
		visitor = new DOMVisitor(this);

	}
	public Node getFirstCommonAncestor(Node first,List<Node> ancestorNodes){
		result=null;
		// A parentless node gives null with no visit.
		if(first.getParentNode()!=null){
			toSearch=first;
			ancestors=ancestorNodes;
			found=false;
			visitor.visit(dom);
		}
		return result;
	}
	
	@Override
	/*
	 * Overrides the visitor behaviour in order to search the element
	 */
	public void startElement(final Element element) {
		// Equality is structural, so the first equal node in visit order is the one climbed from.
		if(found==false && element.isEqualNode(toSearch)){
			for(Node n:ancestors){
				if(n.isEqualNode(element.getParentNode())){
					found=true;
					result=element.getParentNode();
				}
			}
			toSearch=element.getParentNode();
			// Searches again for the parent; once found is set, no later match changes result.
			this.visitor.visit(dom);
			return;
		}
	}
	
	@Override
	public void text(final Text text) {
		if(found==false && text.isEqualNode(toSearch)){
			for(Node n:ancestors){
				if(n.isEqualNode(text.getParentNode())){
					found=true;
					result=text.getParentNode();
				}
			}
			toSearch=text.getParentNode();
			this.visitor.visit(dom);
			return;
		}}
	
}
