/*
 * Abstract source of simulated worker accuracies; getWorkersAccuracy fills an array with one
 * independent getWorkerAccuracy draw per worker.
 */
package experiment.workerSimulation;

public abstract class WorkerSimulation {
	
	public abstract double getWorkerAccuracy();
	
	public double[] getWorkersAccuracy(int workersNumber){
		double[]res=new double[workersNumber];
		for(int i=0;i<workersNumber;i++)
			res[i]=this.getWorkerAccuracy();
		return res;
	}
}
