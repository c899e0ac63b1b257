/*
 * Estimates a prior for each type as the share of text nodes, over all pages of the set, whose
 * content matches that type. A node can match several types, so the shares need not sum to 1.
 */
package probability;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import model.Page;
import model.PageSet;

import org.w3c.dom.Node;

import rules.dom.TextElements;

import type.Type;
import type.TypeHierarchy;

public class TypeAprioriProb {
	
	private TypeHierarchy th;
	private Map<Type,Double> types2probs;

	public TypeAprioriProb(TypeHierarchy th){
		this.th = th;
	}

	public Map<Type,Double> getProbMaxType(PageSet pages){
		types2probs = new HashMap<Type,Double>();
		int tot = 0;
		for(Type t: th.getTypesList()){
			types2probs.put(t, 0.0);
		}
		for(Page p: pages.getAllPages()){
			Set<Node> textNodes = new TextElements(p).getAllTextNodes();
			for(Node n: textNodes){
				for(Type t: th.getTypesList()){
					if(t.matchesValueType(n.getTextContent())){
						double num = types2probs.get(t);
						num++;
						types2probs.put(t, num);
					}
				}
				tot++;
			}
		}
		//normalize each type count by the total number of text nodes
		for(Type t: th.getTypesList()){
			// For example, 3 matching nodes out of 10 give 0.3; with no text nodes tot is 0 and
			// each share becomes NaN.
			double prob =  types2probs.get(t)/tot;
			types2probs.put(t, prob);
		}
		return types2probs;
	}

}
