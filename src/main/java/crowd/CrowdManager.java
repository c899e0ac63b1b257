/*
 * Estimates how accurate each crowd worker is and which vector is most likely correct by replaying
 * all workers' labels into a fresh clone of a base SyvaLixFacade. Each pass feeds in every label.
 * When estimation is on, the pass then sets each worker's accuracy to the mean probability the
 * resulting matrix gives that worker's labels. Passes repeat until no worker's accuracy moves by
 * more than 0.0001. The last facade and its most correct vector are cached, and the termination
 * test and the getters read from them.
 */
package crowd;

import syvalix.SyvaLixFacade;

import crowd.noise.ranker.VectorRanker;

import java.util.LinkedList;
import java.util.List;

import model.LabeledValue;
import model.RulePageMatrix;
import model.Vector;

public class CrowdManager {
    /**
     * Tolerance on each worker's accuracy change that ends the fixed-point loop; it is separate
     * from terminationThreashold.
     */
    private static final double THREASHOLD = 0.0001;
    private VectorRanker noise;
    private List<WorkerTask> initialTasks;
    private List<WorkerTask> tasks;
    private SyvaLixFacade alf;
    private SyvaLixFacade latestAlf;
    private Vector vector;
    private boolean estimation;
    private boolean updateProbabilities;
    private double terminationThreashold;

    /**
     * The tasks list is kept, not copied, so addTask appends to the caller's list. Truth finding
     * runs here so that latestAlf and vector are set before any getter reads them.
     */
    public CrowdManager(boolean probabilities, boolean estimation, SyvaLixFacade alf, List<WorkerTask> tasks, double terminationTh) {
	this.estimation = estimation;
	this.alf = alf.cloneTask();
	this.noise = new VectorRanker();
	this.initialTasks = tasks;
	this.tasks = new LinkedList<WorkerTask>();
	this.updateProbabilities = probabilities;
	this.terminationThreashold = terminationTh;
	initTasks();
	
    }

    public CrowdManager(boolean estimation, SyvaLixFacade alf, List<WorkerTask> tasks, double terminationTh) {
	this(false, estimation, alf, tasks, terminationTh);
    }
    

    public String printTermination() {
	return latestAlf.terminationInfo();
    }
    
    /**
     * Joins the accuracies of the first workers tasks, each followed by a tab; i counts every
     * task, so later tasks are skipped.
     */
    public String getWorkerEstimatedAccuracy(int workers){
	
	String res = "";
	int i = 0;
	for (WorkerTask t : tasks) {
	    if (i<workers)
		res+=t.getAccuracy()+"\t";
		i++;
	}
	
	return res;
    }
    
    public double getMostLikelyVectorProb() {
      /*
       * we cannot use the Vector here given the fact 
       * the continuous feedback might provide 
       * vectors that are uknown for us by that we cannot calculate 
       * the probability vector of that vector.
       * 
       */
       return latestAlf.getRulePageMatrix().getProbability(latestAlf.getMostCorrectVector());
    }
    
    /**
     * Terminates when the most correct vector's probability in the latest matrix exceeds
     * terminationThreashold, e.g. 0.95 against 0.9 gives true.
     */
    public boolean isTerminated() {
	if (getMostLikelyVectorProb() > this.terminationThreashold) {
	    return true;
	}
	return false;
    }
    
    public Vector getMostLikelyVector() {
	return this.vector;
    }
    

    public void addTask(WorkerTask newTask) {
	this.initialTasks.add(newTask);
	// Reruns the whole estimation over all tasks from the base facade, rather than feeding only
	// the new labels into the latest one.
	this.tasks = updateTruthFind(new LinkedList<WorkerTask>(this.initialTasks));
	printTermination();
    }

    private void initTasks() {
	this.tasks = updateTruthFind(new LinkedList<WorkerTask>(initialTasks));
	printTermination();
    }

    public List<WorkerTask> getWorkerTasks() {
        return tasks;
    }

    
    private List<WorkerTask> updateWorkerAccuracyAndAlf(SyvaLixFacade core,  List<WorkerTask> tasks) {
	
	for (WorkerTask t : tasks) {
	    for (LabeledValue l : t.getTeachingSequence()) {
		core.nextSample(l);
	    }
	}
	if (estimation) {
	    return updateWorkerAccuracy(core, tasks);
	}
	return tasks;
    }
 
    
    /**
     * The first pass before the loop seeds prevTasks, and the loop then runs at least once. Each
     * round starts from a fresh clone, so labels are never counted twice. Without estimation the
     * list comes back unchanged, and the second pass ends the loop.
     */
    private List<WorkerTask> updateTruthFind(List<WorkerTask> tasks) {
	SyvaLixFacade tempAlf = alf.cloneTask();
	if (latestAlf != null && updateProbabilities) {
	    //update the probabilities globaly.
	    tempAlf.updateProbabilities(latestAlf);
	}
	List<WorkerTask> updatedTasks = updateWorkerAccuracyAndAlf(tempAlf, tasks);
	List<WorkerTask> prevTasks = null;
	//loop until the assigned accuracy doesn't change anymore
	while (prevTasks == null || !notChanged(prevTasks, updatedTasks)) {
	    prevTasks = updatedTasks;
	    tempAlf = alf.cloneTask();
	    if (latestAlf != null && updateProbabilities) {
		tempAlf.updateProbabilities(latestAlf);
	    }
	    //just to be sure
	    updatedTasks = updateWorkerAccuracyAndAlf(tempAlf, updatedTasks);
	}
	this.latestAlf = tempAlf;
	//find most likely correct vector
	this.vector =  tempAlf.getMostCorrectVector();
	return updatedTasks;
    }

    private boolean notChanged(List<WorkerTask> previous, List<WorkerTask> current) {
	if (previous.size() != current.size()) {
	    throw new RuntimeException("two lists should be of same lenght");
	}
	boolean res = true;
	for (int i = 0; i<previous.size(); i++) {
	    // An empty teaching sequence gives a NaN accuracy, and any comparison with NaN is false,
	    // so that worker counts as unchanged.
	    if (Math.abs(previous.get(i).getAccuracy()-current.get(i).getAccuracy())  > THREASHOLD) {
		res = false;
	    }
	}
	return res;
    }

    private List<WorkerTask> updateWorkerAccuracy(SyvaLixFacade tempAlf,  List<WorkerTask> tasks) {
	List<WorkerTask> res = new LinkedList<WorkerTask>();
	for (WorkerTask task : tasks) {
	    double num = 0;
	    for (LabeledValue v : task.getTeachingSequence()) {
		num += tempAlf.getRulePageMatrix().getProbability(v);
	    }
	    // Mean label probability, e.g. labels at 0.9 and 0.7 give 0.8. The returned list keeps the
	    // input order and size, which notChanged relies on.
	    double newAcc  = num/task.getTeachingSequence().size();
	    System.out.println("update probabilities: "+newAcc);
	    res.add(task.newWithAccuracy(newAcc));
	}
	return res;
    }

    /**
     * Ignores the cached state: it ranks the given matrix and tasks with the noise ranker and
     * returns the vector of the top-scored entry.
     */
    public Vector cleanJobs(RulePageMatrix matrix, List<WorkerTask> tasks) {
	return noise.rank(matrix, tasks).getHighlyScoredVector().getVector();
    }
}
