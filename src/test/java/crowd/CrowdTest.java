/*
 * Tests of the crowd layer on small generated movie pages. They cover the experiment runner's
 * output line, CrowdManager.cleanJobs choosing among fixed rules by weighted labels, the effect of
 * probability updating across tasks, and how estimation keeps a worker's accuracies and labels.
 * The sessions used here are taught on page0 with Ridley Scott.
 */
package crowd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import model.LabeledValue;
import model.MaterializedPageSet;
import model.MaterializedRuleSet;
import model.Page;
import model.Rule;
import model.RulePageMatrix;


import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import experiment.key.ExperimentKeyFile;
import experiment.runner.ExperimentCrowdManagerRunner;
import experiment.workerSimulation.RealWorkerSimulation;
import rules.xpath.XPathRule;
import syvalix.SyvaLixFacade;
import syvalix.SyvaLixFactory;

public class CrowdTest {

	@org.junit.Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Page i's director is DIRECTORS[i % 5], so with 12 pages the names repeat; page 5 gets Ridley
	 * Scott again.
	 */
	static final String[] DIRECTORS = { "Ridley Scott", "Michael Mann", "Joel Coen", "Terry Gilliam", "David Lynch" };

	static List<Page> pages(int n) {
		List<Page> pages = new LinkedList<>();
		// Pages 0, 3, 6 and 9 get an extra Rating row before Director. The Director row's position
		// therefore varies, while Year stays the first row and the director span keeps its class.
		for (int i = 0; i < n; i++)
			pages.add(new Page("<html><body><h1 class='title'>Movie " + i + "</h1><table><tr><td>Year</td><td>" + (1950 + i)
					+ "</td></tr>" + (i % 3 == 0 ? "<tr><td>Rating</td><td>4</td></tr>" : "")
					+ "<tr><td>Director</td><td><span class='director'>" + DIRECTORS[i % 5] + "</span></td></tr></table></body></html>",
					"page" + i));
		return pages;
	}

	@Test
	public void runnerEstimatesTheWorkersAndReportsTheMostLikelyRule() throws Exception {
		// store.dir is a system property, so it stays set for any later test in the same JVM.
		System.setProperty("store.dir", tmp.getRoot().getAbsolutePath());
		List<Page> pages = pages(12);
		Map<String, String> golden = new HashMap<>();
		for (int i = 0; i < pages.size(); i++)
			golden.put(pages.get(i).getTitle(), DIRECTORS[i % 5]);
		// There are two workers with the REAL function, so the parameter 0 goes unused; the
		// occurrence is 1 and page0 is the first page.
		String line = new ExperimentCrowdManagerRunner(pages, pages.get(0), golden, 1,
				new ExperimentKeyFile("movies", "imdb", "director"), 2, ExperimentCrowdManagerRunner.WORKER_FUNCTION.REAL,
				0).call();

		String[] fields = line.split("\t");
		assertEquals("director", fields[0]);
		// two real accuracies drawn from the workers' distribution, and two estimates
		for (String real : fields[1].split(" "))
			assertTrue(real, Arrays.stream(RealWorkerSimulation.WORKER_DISTRIBUTION).anyMatch(a -> a == Double.parseDouble(real)));
		assertEquals(2, fields[2].split(" ").length);
		for (String estimated : fields[2].split(" "))
			assertTrue(estimated, Double.parseDouble(estimated) >= 0 && Double.parseDouble(estimated) <= 1);
		// the rule, its probability, and its precision, recall and accuracy on the pages
		assertTrue(line, fields[3].startsWith("/") && Double.parseDouble(fields[4]) > 0);
		// Fields 5 to 7 are the three correctness numbers, and counting those within [0,1] checks
		// that all three parse and lie in range.
		assertEquals(3, Arrays.stream(fields, 5, 8).mapToDouble(Double::parseDouble).filter(d -> d >= 0 && d <= 1).count());
	}

	@Test
	public void cleanJobsPicksTheVectorThatDisagreesLeastWithTheWeightedLabels() {
		List<Page> pages = pages(3);
		// On these pages TR[1]/TD[2] is the year cell, so the year rule extracts 1951 on page1 and
		// matches the poor worker's label. The director rule matches the good worker's two labels.
		Rule director = new XPathRule("//SPAN[@class='director']/text()");
		Rule year = new XPathRule("//TR[1]/TD[2]/text()");
		Rule title = new XPathRule("//H1/text()");
		RulePageMatrix matrix = new RulePageMatrix(new MaterializedPageSet(pages),
				new MaterializedRuleSet(new LinkedList<>(Arrays.asList(year, title, director))));

		// a good worker confirms two directors; a poor one says a year is right
		WorkerTask good = new WorkerTask(0.9, new LinkedList<>(Arrays.asList(
				new LabeledValue(pages.get(1), "+", "Michael Mann"), new LabeledValue(pages.get(2), "+", "Joel Coen"))));
		WorkerTask poor = new WorkerTask(0.6, new LinkedList<>(Arrays.asList(new LabeledValue(pages.get(1), "+", "1951"))));

		SyvaLixFacade alf = SyvaLixFactory.getSimpleFacade();
		alf.setUp("crowd", new MaterializedPageSet(pages));
		alf.firstSample("page0", "Ridley Scott", 1);
		CrowdManager manager = new CrowdManager(false, alf, new LinkedList<WorkerTask>(), 0.8);
		// With both workers, the 0.9 worker's two director labels outweigh the 0.6 worker's year
		// label. With the poor worker alone, year is the only rule that agrees with its label.
		assertEquals(director, manager.cleanJobs(matrix, Arrays.asList(good, poor)).getRule());
		assertEquals(year, manager.cleanJobs(matrix, Arrays.asList(poor)).getRule());
	}

	private static SyvaLixFacade learnedOnFirstPage(List<Page> pages) {
		SyvaLixFacade alf = SyvaLixFactory.getSimpleFacade();
		alf.setUp("crowd", new MaterializedPageSet(pages));
		alf.firstSample("page0", "Ridley Scott", 1);
		return alf;
	}

	@Test
	public void updatingTheProbabilitiesStartsANewTaskFromTheLatestOnes() {
		List<Page> pages = pages(6);
		// probability[0] comes from the pass with the first constructor flag false, and
		// probability[1] from the pass with it true. The test expects the second to be higher.
		double[] probability = new double[2];
		for (int updating = 0; updating < 2; updating++) {
			// Each pass builds fresh tasks and a fresh session, so the two runs differ only in
			// that flag.
			List<WorkerTask> tasks = new LinkedList<>(Arrays.asList(new WorkerTask(0.8,
					new LinkedList<>(Arrays.asList(new LabeledValue(pages.get(1), "+", "Michael Mann"))))));
			CrowdManager manager = new CrowdManager(updating == 1, false, learnedOnFirstPage(pages), tasks, 0.99);
			manager.addTask(new WorkerTask(0.8, new LinkedList<>(Arrays.asList(new LabeledValue(pages.get(2), "+", "Joel Coen")))));
			probability[updating] = manager.getMostLikelyVectorProb();
		}
		assertTrue(Arrays.toString(probability), probability[1] > probability[0]);
	}

	@Test
	public void estimatingTheAccuraciesKeepsTheWorkersAndTheirLabels() {
		List<Page> pages = pages(6);
		SyvaLixFacade alf = learnedOnFirstPage(pages);
		// The worker's labels begin with the session's own teaching sequence, which holds the
		// page0 answer, followed by one more label.
		List<LabeledValue> labels = new LinkedList<>(alf.getWorkerTasks().getTeachingSequence());
		labels.add(new LabeledValue(pages.get(1), "+", "Michael Mann"));
		// The asserts below read 0.7 back as the real accuracy and 0.65 as the observed one.
		WorkerTask task = new WorkerTask(0.9, 0.7, 0.65, labels);

		WorkerTask estimated = new CrowdManager(false, true, alf, new LinkedList<>(Arrays.asList(task)), 0.8)
				.getWorkerTasks().get(0);
		// The delta is zero, so estimation must carry both values over unchanged.
		assertEquals(0.7, estimated.getRealAccuracy(), 0);
		assertEquals(0.65, estimated.getObservedAccuracy(), 0);
		// the first label holds the value it was learned from; its estimated copy is the same label
		assertTrue(new HashSet<>(labels).containsAll(estimated.getTeachingSequence()));
	}
}
