/*
 * Wraps each matrix vector in a ScoredVector, reaches it through a map, and re-sorts the list by
 * ScoredVector's ordering after each batch of scores.
 */
package crowd.noise.ranker;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import model.RulePageMatrix;
import model.Vector;

public class VectorRanking {
	private List<ScoredVector> vectors;
	private Map<Vector, ScoredVector> vector2Scored = new HashMap<Vector, ScoredVector>();
	
	public VectorRanking(RulePageMatrix matrix) {
		vectors = new LinkedList<ScoredVector>();
		for (Vector v : matrix.getVectors()){
			ScoredVector scored = new ScoredVector(v);
			vectors.add(scored);
			vector2Scored.put(v, scored);
		}
	}

	public void addScores(Map<Vector, Double> vector2Score) {
		for (Vector v : vector2Score.keySet()){
			Double score = vector2Score.get(v);
			// Keys must be vectors of the constructor's matrix; any other vector has no entry and
			// fails here.
			vector2Scored.get(v).addScore(score);
		}
		Collections.sort(vectors);
	}

	public List<ScoredVector> getSortedVectors() {
		return vectors;
	}

	public ScoredVector getHighlyScoredVector() {
		// Before any scores this is the matrix's first vector; an empty matrix throws here.
		return vectors.get(0);
	}
}
