/*
 * Assigns prior probabilities to value vectors from the types of their values in a type hierarchy;
 * each method builds a new map, stores it in vectors2probs and returns it.
 */
package probability;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.ExtractedValue;
import model.Vector;

import type.Type;
import type.TypeHierarchy;

public class VectorAprioriProb {
	private TypeHierarchy th;
	private Map <Vector, Double> vectors2probs;
	
	public VectorAprioriProb(TypeHierarchy th){
		this.th = th;
	}
	
	/**
	 * Scores each vector by its largest same-type count over the total number of values in the
	 * list. For example, 3 vectors of length 4 and a vector with 3 values of one type give 3/12 =
	 * 0.25. The length is read from the first vector, so the list must be non-empty.
	 */
	public Map<Vector, Double> getProbMaxHomogen(List<Vector> vectors){
		int numberOfVectors = vectors.size();
		int vectorLength = vectors.iterator().next().size();
		
		vectors2probs = new HashMap<Vector, Double>();

		for (Vector v : vectors){
			double toAdd = (this.maxSameType(v) / (numberOfVectors * vectorLength) );
			vectors2probs.put(v, toAdd);
		}		
		return vectors2probs;
	}
	
	public Map<Vector, Double> getProbEqualsType(List<Vector> vectors, Map<Type, Double> typeProb){
		vectors2probs = new HashMap<Vector, Double>();

		for (Vector v : vectors){
			vectors2probs.put(v, typeProb.get(th.getTypeOfVector(v)));
		} 
		return vectors2probs;
	}
	
	/**
	 * Divides each vector's type probability by the vector count, using 0 when the vector has no
	 * type; for example, 0.6 over 3 vectors gives 0.2.
	 */
	public Map<Vector, Double> getProbAverageType(List<Vector> vectors, Map<Type, Double> typeProb){
		vectors2probs = new HashMap<Vector, Double>();
		double tot = vectors.size();
		
		for (Vector v : vectors){
			double d = 0;
			if (th.getTypeOfVector(v) != null){
				d = typeProb.get(th.getTypeOfVector(v));	
			}
			vectors2probs.put(v, (d / tot));
		}
		return vectors2probs;
	}
	
	
	/**
	 * Counts values per type, as given by getTypeOfValue, and returns the highest count.
	 */
	private double maxSameType(Vector v) {
		Map<Type, Integer> map = new HashMap<Type, Integer>();
		for (Type t : th.getTypesList()){
			map.put(t, 0);
		}
		for (ExtractedValue e : v.getValues().values()) {
			Type t = th.getTypeOfValue(e.getTextContent());
			int num = map.get(t);
			num++;
			map.put(t, num);
		}
		int max = 0;
		for (Type t : map.keySet())	{
			if (map.get(t) > max){
				max = map.get(t);
			}
		}
		return max;
	}
}
