/*
 * Simulates workers by picking an accuracy uniformly at random, with replacement, from a supplied
 * array, such as the built-in WORKER_DISTRIBUTION table.
 */
package experiment.workerSimulation;

import java.util.Random;

public class RealWorkerSimulation extends WorkerSimulation{

	/**
	 * Ninety-six accuracy values that callers can pass to the constructor; each lies between 0.39
	 * and 1, and repeats make frequent values more likely to be drawn.
	 */
	public static final double[] WORKER_DISTRIBUTION = 
		{1, 0.95, 0.71, 0.95, 1, 0.96, 0.95, 1, 0.91, 0.95,
			1, 0.68, 0.81, 0.96, 0.96, 0.76, 1, 0.86, 0.71, 0.91,
			1, 0.9, 0.74, 0.96, 1, 1, 0.7, 0.88, 0.96, 1,
			0.96, 0.88, 0.71, 0.92, 0.83, 0.95, 1, 1, 0.84, 1,
			0.96, 0.71, 0.93, 1, 0.76, 0.68, 1, 1, 0.83, 1,
			0.81, 1, 0.81, 0.91, 0.88, 1, 0.96, 0.88, 1, 1,
			0.95, 1, 0.78, 0.96, 1, 1, 1, 0.86, 0.91, 0.96,
			1, 1, 0.95, 0.39, 0.96, 1, 1, 0.83, 1, 0.96,
			0.67, 0.78, 0.75, 0.95, 0.96, 1, 0.95, 0.83, 1, 1,
			1, 1, 0.83, 0.96, 1, 1};
	private double[] workersAccuracies;
	private Random random;
			

	public RealWorkerSimulation(double[] workersAccuracies) {
		// The array is stored as given, not copied. An empty array makes getWorkerAccuracy throw,
		// because nextInt(0) rejects its bound.
		this.workersAccuracies=workersAccuracies;
		random=new Random();
	}
	
	@Override
	public double getWorkerAccuracy() {
		return this.workersAccuracies[this.random.nextInt(this.workersAccuracies.length)];
	}

}
