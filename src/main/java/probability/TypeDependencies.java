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

public class TypeDependencies {
	private TypeHierarchy th;
	private Map<Type, Map<Type, Double>> table;
	
	public TypeDependencies(TypeHierarchy th) {
		this.th = th;
		table = new HashMap<Type, Map<Type, Double>>();		
	}
	/**
	 * Compute P(t1|t2)
	 * @param pages
	 */
	public void createTable(PageSet pages){
		// Counts overlap: a text node adds one to every type it matches.
		Map<Type, Double> types2num = this.numberOfValues(pages);
		//compute the probability for each pair of probs.
		for (Type t1 : th.getTypesList()){
			Map<Type, Double> map = new HashMap<Type, Double>();
			for (Type t2 : th.getTypesList()){
				//this is quite for special cases. e.g. string in date = 0/0.
				//outside for cycle, the numbers might not be exactly 0 or 1.
				if (t1 == t2){
					map.put(t2, 1.0);
				}
				//if t1 is not a possible subtype of t2 -> 0
				else if(th.isSupertype(t2, t1) && types2num.get(t2)!=0){
					//else -> P(t1|t2) = P(t1^t2)/p(t2) = p(t1)/p(t2)
					map.put(t2, types2num.get(t1)/types2num.get(t2));
				}
				else{
					map.put(t2, 0.0);
				}
				
			}
			table.put(t1, map);
		}			
	}

	/**
	 * Returns 0 for unknown pairs or before createTable() has run.
	 */
	public double getProb(Type t1, Type t2){
		double res=0;	
		if (table.get(t1)!=null && table.get(t1).get(t2)!=null){
			res = table.get(t1).get(t2);
		}
		return res;
	}
	
	private Map<Type, Double> numberOfValues(PageSet pages){
		Map<Type,Double> types2probs = new HashMap<Type,Double>();
		//initialize
		for (Type t : th.getTypesList()){
			types2probs.put(t, 0.0);
		}
		
		//for each page, add +1 to each type if the value is of that type.
		for (Page p : pages.getAllPages()){
			TextElements te = new TextElements(p);
			Set<Node> textNodes = te.getAllTextNodes();
			for (Node n : textNodes){
				for (Type t : th.getTypesList()){
					if(t.matchesValueType(n.getTextContent())){
						double num = types2probs.get(t);
						num++;
						types2probs.put(t, num);
					}
				
				}
			}		
		}
		return types2probs;
	}
}
