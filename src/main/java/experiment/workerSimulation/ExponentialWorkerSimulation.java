/*
 * Draws simulated worker accuracies from an exponential distribution with the given mean and maps
 * each sample into the range (0, 1].
 */
package experiment.workerSimulation;

import java.util.Random;

public class ExponentialWorkerSimulation extends WorkerSimulation{
	private double lambda;
	private Random random;
	
	public ExponentialWorkerSimulation(double mean){
		lambda=1/mean;
		random=new Random();
	}
	
	private double invert(double expFunction){
		return expFunction/(expFunction+1);
	}
	
	private double pickUpRandom(){
		// This is inverse-transform sampling: 1 - nextDouble() lies in (0, 1], so the log is
		// finite and the sample is never negative.
		return (-Math.log(1-this.random.nextDouble()))/lambda;
	}
	
	@Override
	public double getWorkerAccuracy() {
		// This equals 1/(x+1), so a sample of 0 gives accuracy 1 and a sample of 1 gives 0.5.
		return 1-invert(this.pickUpRandom());
	}

	
}
