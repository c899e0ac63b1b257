/*
 * Scores each matrix vector by the teaching-sequence values it conflicts with, summed over all
 * workers, and collects the totals in a sorted ranking.
 */
package crowd.noise.ranker;

import crowd.WorkerTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.LabeledValue;
import model.RulePageMatrix;
import model.Vector;

public class VectorRanker {
	
	public VectorRanking rank(RulePageMatrix matrix,  List<WorkerTask> workers){
		VectorRanking ranking = new VectorRanking(matrix);
		for (WorkerTask task : workers){
			Map<Vector, Double> vector2Score = getVectorsToScore(matrix.getVectors(), task);
			ranking.addScores(vector2Score);
		}
		return ranking;
	}
	
	public Map<Vector, Double> getVectorsToScore(List<Vector> vectors, WorkerTask task) {
		Map<Vector, Double> res = new HashMap<Vector, Double>();
		for (Vector v : vectors){
			// Zero seeds give every vector an entry, so the sums below never read a missing value;
			// accuracy 0.8 with two conflicts yields 1.6.
			res.put(v, 0.0);
		}
		
		// each labeled value a vector disagrees with adds the worker's accuracy to its score
		for(LabeledValue value : task.getTeachingSequence()){
			for (Vector v : vectors){
				if (!v.isCompatibleLabeledValue(value)){
					res.put(v, res.get(v) + task.getAccuracy());
				}
			}
		}
		
		return res;
	}
}
