/*
 * Runs one simulated crowd experiment as a Callable that returns one tab-separated result line.
 * The constructor picks the worker simulation, and call() uses the accuracies it draws. For each
 * accuracy, a fresh session from SyvaLixFactory is taught by a SyvaLixSimulation over copied
 * pages, which yields one WorkerTask. The tasks and the first worker's session then go to a
 * CrowdManager. Its estimated accuracies and most likely vector are scored against url2Value by an
 * AutomaticResponderFile.
 */
package experiment.runner;

import syvalix.SyvaLixFacade;
import syvalix.SyvaLixFactory;

import crowd.CrowdManager;
import crowd.WorkerTask;

import experiment.SyvaLixSimulation;
import experiment.key.ExperimentKey;
import experiment.responder.AutomaticResponderFile;
import experiment.workerSimulation.ExponentialWorkerSimulation;
import experiment.workerSimulation.RealWorkerSimulation;
import experiment.workerSimulation.WorkerSimulation;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import model.Page;
import model.Vector;

import util.ConfigProperties;

/**
 * Runs one crowd manager experiment: some simulated workers, each at its own
 * accuracy, teach a session; the {@link CrowdManager} then estimates their
 * accuracies and the most likely vector.
 */
public class ExperimentCrowdManagerRunner implements Callable<String> {

	public static enum WORKER_FUNCTION {
		EXPONENTIAL, REAL
	}

	private List<Page> pages;
	private Page firstPage;
	private Map<String, String> url2Value;
	private int occ;
	private ExperimentKey key;
	private int workers;
	private WorkerSimulation workerSimulation;

	/**
	 * @param parameter
	 *            the mean of the exponential worker function
	 */
	public ExperimentCrowdManagerRunner(List<Page> pages, Page firstPage, Map<String, String> url2Value, int occ,
			ExperimentKey key, int workers, WORKER_FUNCTION function, double parameter) {
		this.pages = pages;
		this.firstPage = firstPage;
		this.url2Value = url2Value;
		this.occ = occ;
		this.key = key;
		this.workers = workers;
		// Any function other than EXPONENTIAL, null included, gets the real worker distribution,
		// and parameter is then ignored.
		if (function == WORKER_FUNCTION.EXPONENTIAL)
			this.workerSimulation = new ExponentialWorkerSimulation(parameter);
		else
			this.workerSimulation = new RealWorkerSimulation(RealWorkerSimulation.WORKER_DISTRIBUTION);
	}

	@Override
	public String call() throws Exception {
		// the runners of an experiment run at once: each parses its own copy of the pages
		List<Page> pages = new LinkedList<Page>();
		// A copy made from content, title and path starts with no parsed DOM, so each runner's
		// Page.getDocument parses its own tree and never reuses another runner's cached one.
		for (Page p : this.pages)
			pages.add(new Page(p.getContent(), p.getTitle(), p.getPath()));
		Page firstPage = new Page(this.firstPage.getContent(), this.firstPage.getTitle(), this.firstPage.getPath());
		List<WorkerTask> tasks = new LinkedList<WorkerTask>();
		SyvaLixFacade first = null;
		StringBuilder real = new StringBuilder();
		// There is one session and one WorkerTask per accuracy, and real lists the accuracies
		// space-separated in the same order as tasks.
		for (double accuracy : workerSimulation.getWorkersAccuracy(workers)) {
			SyvaLixFacade alf = SyvaLixFactory.getSimpleFacade();
			SyvaLixSimulation simul = new SyvaLixSimulation(url2Value, key, accuracy, alf, firstPage, occ);
			simul.simulate(pages);
			tasks.add(simul.getWorkerTask());
			real.append(accuracy).append(" ");
			// Only the first worker's session is kept; it is the one handed to the CrowdManager.
			if (first == null)
				first = alf;
		}

		CrowdManager manager = new CrowdManager(true, first, tasks,
				ConfigProperties.getInstance().getProbabilityThreashold());
		StringBuilder estimated = new StringBuilder();
		for (WorkerTask task : manager.getWorkerTasks())
			estimated.append(task.getAccuracy()).append(" ");

		// Correctness is computed on this runner's page copies, using the rules of the most likely
		// vector.
		Vector vector = manager.getMostLikelyVector();
		AutomaticResponderFile responder = new AutomaticResponderFile(url2Value, key);
		responder.computeCorrectness(pages, vector.getRules());

		// The fields are, in order: attribute, real accuracies, estimated accuracies, encoded
		// rule, its probability and the correctness string. The line ends with a tab and then a
		// newline.
		String sep = "\t";
		return key.getAttribute() + sep + real.toString().trim() + sep + estimated.toString().trim() + sep
				+ vector.getRule().encode() + sep + manager.getMostLikelyVectorProb() + sep
				+ responder.getCorrectnessString() + sep + "\n";
	}
}
