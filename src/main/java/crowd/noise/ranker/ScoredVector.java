package crowd.noise.ranker;

import model.Vector;

/**
 * A vector with the score of the labels it disagrees with: the lower the
 * score, the higher in the ranking
 */
public class ScoredVector implements Comparable<ScoredVector> {

	private Vector vector;
	private double score;

	/**
	 * The score starts at zero and only grows through addScore.
	 */
	public ScoredVector(Vector vector) {
		this.vector = vector;
	}

	public void addScore(Double score) {
		this.score += score;
	}

	public Vector getVector() {
		return vector;
	}

	@Override
	public int compareTo(ScoredVector other) {
		// Ascending by score, so a sort puts the vector with the least disagreement first.
		return Double.compare(score, other.score);
	}
}
