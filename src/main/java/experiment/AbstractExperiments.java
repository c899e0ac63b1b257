/*
 * Runs data-extraction experiments and writes each run as one tab-separated line through the
 * shared OutputManager. For each attribute of a domain, a golden XPath rule is applied through
 * Cacher to every page, which gives a page-title-to-value map. A SyvaLixSimulation then runs a
 * SyvaLixFacade over a page set against that map and is scored on a chosen page list. The
 * per-attribute value and occurrence lists are filled in getAttributes order, and every loop
 * indexes them with a counter that assumes the same order. Several methods change the lists passed
 * in by adding the first page and shuffling them.
 */
package experiment;

import syvalix.SyvaLixFacade;
import syvalix.SyvaLixFactory;

import experiment.key.ExperimentKey;
import experiment.loader.FileLoader;

import it.uniroma3.dia.datasource.model.WebPage;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import model.LabeledValue;
import model.MaterializedPageSet;
import model.MaterializedRuleSet;
import model.Page;
import model.PageSet;
import model.Rule;
import model.RulePageMatrix;

import miletra.MileTraFinder;
import miletra.cache.Cacher;
import miletra.loader.PageLoader;

import rules.xpath.XPathRule;
import rules.xpath.XPathRulesGenerator;

import util.ConfigProperties;

/**
 * Holds the loaders and the output manager as instance fields, so every experiment method on one
 * object writes through the same OutputManager and reads through the same FileLoader.
 */
public class AbstractExperiments {

	/**
	 * Upper end of the test slice all.subList(200, PAGES_NUMBER), so the split methods need at
	 * least 1000 pages in the list once the first page is added, or subList throws
	 * IndexOutOfBoundsException.
	 */
	protected static final int PAGES_NUMBER = 1000;

	protected OutputManager output = new OutputManager();

	protected PageLoader pageLoader = PageLoader.getInstance();

	protected FileLoader experiments = new FileLoader();
	protected static final String TERMINATION_OUTPUT = "termination_output.txt";
	protected static final Object TERMINATION = "termination";
	protected static final String DELTA_OUTPUT = "delta_output";
	protected static final Object DELTA = "delta";

	public static final String SRM_EXPERIMENTS_OUTPUT = "srm_experiments_output";
	public static final String RANDOM_EXPERIMENTS_OUTPUT = "random_experiments_output";
	public static final String MQ_EXPERIMENTS_OUTPUT = "mq_experiments_output.txt";
	public static final String MQ_EXPERIMENT = "mq";
	public static final String RANDOM_EXPERIMENT = "random";
	public static final String SRM_EXPERIMENT = "srm";
	public static final String SAMPLING_EXPERIMENT = "sampling";
	public static final String MQ_ACCURACY = "accuracy_mq";
	public static final String SAMPLING_ALL_ATTRIBUTES = "sampling_all_attributes";

	/**
	 * Accuracy sweep bounds: values start at 0.6 and grow by 0.05 while below 1.0. Because the
	 * steps are added repeatedly as doubles, rounding decides the exact last value.
	 */
	private static double minAccuracy = 0.6;
	private static double maxAccuracy = 1.0;
	private static double accuracyInterval = 0.05;

	private static double PROBABILITY = 0.8;
	private static double ACCURACY = 0.8;
	private static int MQ = 5;
	private static double WORKER_ACC = 0.9;
	/**
	 * Set just above 1.0 so that a delta of about 1.0 still passes the strict < test despite
	 * accumulated rounding, giving the sweep 0.6, 0.65, … up to 1.0.
	 */
	private static double END_WORKER_DELTA = 1.001;
	private static double START_WORKER_DELTA = 0.6;
	private static double WORKER_DELTA_INTERVAL = 0.05;
	/**
	 * The MQ sweep runs 2, 4, 6, 8, 10, 12, 14, which is seven runs, since 16 fails the < 15 test.
	 */
	private static int START_MAX_MQ = 2;
	private static int END_MAX_MQ = 15;
	private static int MAX_MQ_INTERVAL = 2;
	/**
	 * The probability sweep runs 0.55, 0.65, 0.75, 0.85 while below 0.95. Whether a value at about
	 * 0.95 also runs depends on double rounding; the same holds for the accuracy thresholds below.
	 */
	private static double START_PROB_THRESHOLD = 0.55;
	private static double PROB_THRESHOLD_INTERVAL = 0.1;
	private static double END_PROB_THRESHOLD = 0.95;
	private static double START_ACC_THRESHOLD = 0.55;
	private static double END_ACC_THRESHOLD = 0.95;
	private static double ACC_THRESHOLD_INTERVAL = 0.1;
	/**
	 * Read once from ConfigProperties when the class loads, then passed to XPathRulesGenerator to
	 * limit the rules it infers.
	 */
	public static final int MAX_EXPRESSIVENESS = ConfigProperties.getInstance().getMaxExpressiveness();

	/**
	 * Run ALF on the pages of each case and write correctness and timing to the
	 * output file
	 * 
	 * @param outputFile
	 * @param rule
	 * @param case2Pages
	 * @param all
	 */
	public void compareMileTraExperiments(String outputFile, String value, int occ, Page firstPage, Rule rule,
			Map<String, List<Page>> case2Pages, List<Page> all, ExperimentKey key) {
		System.out.println("START - on XPath " + rule.encode() + " on attribute: " + key.getAttribute()
				+ " for value: " + value + " with occ:" + occ);
		long time = System.currentTimeMillis();
		// The golden map is built once over all pages and shared by every case. Its build time,
		// dataRetrieve, is repeated on each output line.
		Map<String, String> url2Value = computeRule2Pages(rule, all, key);

		long dataRetrieve = System.currentTimeMillis() - time;

		for (String name : case2Pages.keySet()) {
			System.out.println("Case: " + name + " size: " + case2Pages.get(name).size());
			time = System.currentTimeMillis();
			// A new simple facade is requested for each case, and process time covers only that
			// case's simulation.
			SyvaLixFacade alf = SyvaLixFactory.getSimpleFacade();
			SyvaLixSimulation simul = simulateAlf(alf, firstPage, case2Pages.get(name), occ, url2Value, key);
			long processTime = System.currentTimeMillis() - time;
			System.out.println("Output");
			// Columns are the attribute, the case name, the case size, the correctness measured on
			// all pages, the result description, the process time and the golden retrieval time.
			output.addLine(outputFile,
					getLineDescription(key.getAttribute(), name, String.valueOf(case2Pages.get(name).size()),
							simul.getCorrectnessString(all), simul.getResultDescription(), String.valueOf(processTime),
							String.valueOf(dataRetrieve)));
		}

	}

	/**
	 * Selects representative pages for one attribute by inferring candidate XPath rules from the
	 * first page's labeled value. MileTraFinder then picks pages over those rules, and the result
	 * is cached under the key.
	 */
	public void samplingExperiment(Page firstPage, String value, int occ, List<Page> pages, ExperimentKey key,Rule golden) {
		
		// Copies the list so the shuffle below does not reorder the caller's list.
		pages = new LinkedList<Page>(pages);
		Collections.shuffle(pages);
		System.out.println("Sampling on:" + firstPage.getPath() + " value " + value + " occ " + occ);
		
		List<Rule> allRules = new LinkedList<Rule>();
		
		// A null golden rule is allowed; when one is given, it joins the candidate set ahead of
		// the inferred rules.
		if (golden!=null){
			allRules.add(golden);
		}
		
		PageSet pageSet = new MaterializedPageSet(pages);
		XPathRulesGenerator rulesGenerator = new XPathRulesGenerator(MAX_EXPRESSIVENESS);
		// The inferred rules come from a single CORRECT label: the first page, the value and its
		// occurrence index occ.
		allRules.addAll(rulesGenerator.inferValidRuleSet(new LabeledValue(firstPage, LabeledValue.Label.CORRECT, value, occ)).getAllRules());

		MileTraFinder finder = new MileTraFinder(new MaterializedRuleSet(allRules), key);

		finder.find(pageSet);
		PageSet repPages = finder.getPageSet();

		System.out.println("### Null label: " + finder.getAllNullLabels());
		List<Page> result = new LinkedList<Page>(repPages.getAllPages());
		// The first page is appended before caching, so the cached representative set always
		// contains it, even if the finder did not pick it.
		result.add(firstPage);
		Cacher.getInstance().cacheRepresentativePages(result, key);

	}

	/**
	 * Runs every facade from ExperimentsMain.toCompare() on the representative pages loaded for
	 * the key, one output line per facade.
	 */
	public void srmExperiment(String srmExperimentsOutput, List<Page> all, Page firstPage, Map<String, String> url2Value,
			int occ, ExperimentKey key) {

		long time = System.currentTimeMillis();
		List<Page> pages = pageLoader.getRepresentativePages(key);

		// Copies the list into a LinkedList and pops from the copy, so each facade runs once and
		// the source list is untouched.
		LinkedList<SyvaLixFacade> cores = new LinkedList<SyvaLixFacade>(ExperimentsMain.toCompare());

		int vectorSize = 0;
		// vectorSize is taken from the first simulation only and repeated on the lines of every
		// later facade.
		boolean first = true;
		while (!cores.isEmpty()) {
			SyvaLixFacade alf = cores.pop();
			time = System.currentTimeMillis();
			SyvaLixSimulation simul = simulateAlf(alf, firstPage, pages, occ, url2Value, key);
			long processTime = System.currentTimeMillis() - time;
			if (first) {
				vectorSize = simul.getVectorSize();
				first = false;
			}

			output.addLine(srmExperimentsOutput,
					getLineDescription(alf.getClass().toString(), alf.toString(), key.getAttribute(),
							String.valueOf(pages.size()), String.valueOf(vectorSize), simul.getCorrectnessString(all),
							simul.getResultDescription(), String.valueOf(processTime)));
		}
	}

	/**
	 * Writes two lines: a simple facade run on the given random pages, labeled "random" with "0",
	 * then a fresh one on the representative pages, labeled "rep" with the time spent loading
	 * them.
	 */
	public void randomDimensionExperiment(String outputFile, List<Page> random, List<Page> all, Page firstPage,
			Map<String, String> url2Value, int occ, ExperimentKey key) {
		long time = System.currentTimeMillis();
		SyvaLixFacade alf = SyvaLixFactory.getSimpleFacade();
		SyvaLixSimulation simul = simulateAlf(alf, firstPage, random, occ, url2Value, key);
		long processTime = System.currentTimeMillis() - time;
		output.addLine(outputFile,
				getLineDescription(RANDOM_EXPERIMENT, "0", key.getAttribute(), String.valueOf(random.size()),
						simul.getCorrectnessString(all), simul.getResultDescription(), String.valueOf(processTime)));

		// repTime measures only getRepresentativePages and goes in the second column of the "rep"
		// line.
		time = System.currentTimeMillis();
		List<Page> rep = pageLoader.getRepresentativePages(key);
		long repTime = System.currentTimeMillis() - time;
		time = System.currentTimeMillis();
		alf = SyvaLixFactory.getSimpleFacade();
		simul = simulateAlf(alf, firstPage, rep, occ, url2Value, key);
		processTime = System.currentTimeMillis() - time;
		output.addLine(outputFile,
				getLineDescription("rep", String.valueOf(repTime), key.getAttribute(), String.valueOf(rep.size()),
						simul.getCorrectnessString(all), simul.getResultDescription(), String.valueOf(processTime)));

	}

	/**
	 * Experiment on the representativeness of the set of pages
	 * 
	 * @param outputFile
	 * 
	 * @param firstPage
	 * @param domain
	 */
	public void compareMileTraExperiments(String outputFile, Page firstPage, List<Page> famous,
			List<Page> all, List<Page> random, WebPage.DOMAINS domain, ExperimentKey key) {

		// Changes the caller's lists: famous gains the first page, and all then gains every famous
		// page, so a page already in all can appear twice.
		famous.add(firstPage);

		 all.addAll(famous);

		List<String> firstPageValues = new LinkedList<String>();
		List<Integer> firstPageOcc = new LinkedList<Integer>();

		// Fills one value and one occurrence per attribute. The index i below relies on
		// getAttributes returning the same order again.
		firstPageValueAndOccurrence(domain, firstPage, firstPageValues, firstPageOcc);
		// random sampling: add first page and shuffle
		random.add(firstPage);
		// The shuffle only changes page order. Golden values are keyed by title, so the map does
		// not depend on it.
		Collections.shuffle(all);

		int i = 0;

		for (String attribute : experiments.getAttributes(domain)) {

			// The key parameter is reassigned, so each attribute's key is built from the previous
			// attribute's key.
			key = key.buildNewKey(attribute);
			Map<String, List<Page>> name2Pages = new HashMap<String, List<Page>>();

			Rule rule = new XPathRule(experiments.getGoldenXpath(domain, attribute));

			List<Page> pages = pageLoader.getRepresentativePages(key);

			// A HashMap holds the three cases, so the order of their output lines is not fixed.
			name2Pages.put("rep", pages);
			name2Pages.put("famous", famous);
			name2Pages.put("random", random);

			compareMileTraExperiments(outputFile, firstPageValues.get(i), firstPageOcc.get(i), firstPage, rule, name2Pages,
					all, key);
			i++;

		}

	}
	
	/**
	 * Run ALF on a training sample while varying the simulated worker accuracy
	 * 
	 * @param outputFile
	 * 
	 * @param firstPage
	 * @param domain
	 */
	public void compareMileTraExperiments(String outputFile, Page firstPage,List<Page> all, WebPage.DOMAINS domain,
			ExperimentKey key) {

		// The first page is added before the shuffle, so it may fall in the training or the test
		// slice. Training also gets it appended explicitly, so it can appear there twice.
		all.add(firstPage);

		List<String> firstPageValues = new LinkedList<String>();
		List<Integer> firstPageOcc = new LinkedList<Integer>();

		firstPageValueAndOccurrence(domain, firstPage, firstPageValues, firstPageOcc);
		Collections.shuffle(all);
		// Training is the first 200 shuffled pages and test is positions 200 to 999. Pages past
		// index 999 are in neither slice, though they still enter the golden map.
		List<Page> training = new LinkedList<Page> ( all.subList(0, 200));
		training.add(firstPage);
		List<Page> test = new LinkedList<Page>( all.subList(200, PAGES_NUMBER));

		int i = 0;

		for (String attribute : experiments.getAttributes(domain)) {
			System.out.println (attribute);
			key = key.buildNewKey(attribute);

					int occ = firstPageOcc.get(i);
					Rule goldenRule = new XPathRule(experiments.getGoldenXpath(domain, attribute));
					Map<String, String> url2Value = computeRule2Pages(goldenRule, all, key);

					RulePageMatrix matrix = null;
					for (double acc = minAccuracy; acc < maxAccuracy; acc += accuracyInterval) {
						// The facade configuration is fixed, using WORKER_ACC. Only acc, the
						// accuracy of the simulated answers passed to simulateAlf, changes between
						// runs.
						SyvaLixFacade alf = SyvaLixFactory.getSystemFromConfiguration(false, 5, 5, 1.0,
								1.0, 1000,"Entropy", WORKER_ACC);

						if (matrix != null) {
							alf.setRulePageMatrix(matrix);
						}
						SyvaLixSimulation simul = simulateAlf(alf, firstPage, training, occ, url2Value, key, acc);

						// Scored on the test slice. The line ends with the answer accuracy and the
						// tag "ENTROPY".
						output.addLine(outputFile, getLineDescription(alf.getClass().toString(), alf.toString(),
								key.getAttribute(), String.valueOf(test.size()), "0",
								simul.getCorrectnessString(test), simul.getResultDescription(), String.valueOf(acc), "ENTROPY"));

					}

					i++;

		}

	}
	
	/**
	 * Run ALF on all the pages while varying the probability termination
	 * threshold
	 * 
	 * @param outputFile
	 * 
	 * @param firstPage
	 * @param domain
	 */
	public void compareCompareTerminationsProbability(String outputFile, Page firstPage, List<Page> all, WebPage.DOMAINS domain,
			ExperimentKey key) {

		List<String> firstPageValues = new LinkedList<String>();
		List<Integer> firstPageOcc = new LinkedList<Integer>();

		// Unlike the split methods, this one neither adds the first page to all nor shuffles it.
		// Simulation and scoring both use the whole list.
		firstPageValueAndOccurrence(domain, firstPage, firstPageValues, firstPageOcc);
		int i = 0;
		for (String attribute : experiments.getAttributes(domain)) {
			System.out.println (attribute);
			key = key.buildNewKey(attribute);

					int occ = firstPageOcc.get(i);
					Rule goldenRule = new XPathRule(experiments.getGoldenXpath(domain, attribute));
					Map<String, String> url2Value = computeRule2Pages(goldenRule, all, key);

					for (double prob = START_PROB_THRESHOLD; prob < END_PROB_THRESHOLD; prob += PROB_THRESHOLD_INTERVAL) {
						// The same prob goes into both threshold positions, while answer accuracy
						// stays at the configured default for every run.
						SyvaLixFacade alf = SyvaLixFactory.getSystemFromConfiguration(false, 5, 5, prob, prob, 1000, "Entropy");

						SyvaLixSimulation simul = simulateAlf(alf, firstPage, all, occ, url2Value, key, 
								ConfigProperties.getInstance().getDefaultAnswersProbability ());
						output.addLine(outputFile,
								getLineDescription(alf.getClass().toString(), alf.toString(), key.getAttribute(),
										String.valueOf(all.size()), "0", simul.getCorrectnessString(all),
										simul.getResultDescription(), String.valueOf(prob)));
					}

					i++;

		}

	}
	/**
	 * Simulate ALF on the given pages with always correct answers
	 * 
	 * @param alf
	 * @param firstPage
	 * @param pages
	 */
	protected SyvaLixSimulation simulateAlf(SyvaLixFacade alf, Page firstPage, List<Page> pages, int occ,
			Map<String, String> url2Value, ExperimentKey key) {
		
		// Answer accuracy is fixed at 1.0; the overload below takes it as a parameter instead.
		SyvaLixSimulation simul = new SyvaLixSimulation(url2Value, key, 1.0, alf, firstPage, occ);

		// Wraps the list in a new MaterializedPageSet on each call.
		simul.simulate(new MaterializedPageSet(pages));
		return simul;
	}
	/**
	 * Simulate ALF on the given pages with answers of the given accuracy
	 * 
	 * @param alf
	 * @param firstPage
	 * @param pages
	 * @param acc
	 */
	private SyvaLixSimulation simulateAlf(SyvaLixFacade alf, Page firstPage, List<Page> pages, int occ,
			Map<String, String> url2Value, ExperimentKey key,double acc) {
		
		// Same as the overload above, but forwards acc as the simulated answer accuracy.
		SyvaLixSimulation simul = new SyvaLixSimulation(url2Value, key, acc, alf, firstPage, occ);

		simul.simulate(new MaterializedPageSet(pages));
		return simul;
	}



	/**
	 * For each worker delta, compare the probability, accuracy and MQ
	 * terminations on a training sample
	 * 
	 * @param outputFile
	 * 
	 * @param firstPage
	 * @param domain
	 */
	public void compareCompareDeltaByTermination(String outputFile, Page firstPage, List<Page> all, WebPage.DOMAINS domain,
			ExperimentKey key) {

		 // Uses the same 200 and 800 split as the accuracy sweep, so it needs at least 1000 pages
		 // after the first page is added.
		 all.add(firstPage);

		Collections.shuffle(all);
		List<Page> training = new LinkedList<Page> ( all.subList(0, 200));
		training.add(firstPage);
		List<Page> test = new LinkedList<Page>( all.subList(200, PAGES_NUMBER));

		List<String> firstPageValues = new LinkedList<String>();
		List<Integer> firstPageOcc = new LinkedList<Integer>();

		firstPageValueAndOccurrence(domain, firstPage, firstPageValues, firstPageOcc);
		
		int i = 0;
		for (String attribute : experiments.getAttributes(domain)) {
			System.out.println (attribute);
			key = key.buildNewKey(attribute);

			int occ = firstPageOcc.get(i);
			Rule goldenRule = new XPathRule(experiments.getGoldenXpath(domain, attribute));
			Map<String, String> url2Value = computeRule2Pages(goldenRule, all, key);
			// Reset for each attribute. The first simulation's rule-page matrix is captured and
			// then set on every later facade for that attribute, across all deltas and all three
			// configurations.
			RulePageMatrix matrix = null;
		
			for (double delta = START_WORKER_DELTA; delta < END_WORKER_DELTA; delta += WORKER_DELTA_INTERVAL) {
				// For each delta, three facades differ only in their leading numeric arguments:
				// PROBABILITY twice with 1000, 0.0 with ACCURACY and 1000, and 1.0 twice with MQ
				// (5). Their lines are tagged PROBABILITY, ACCURACY and MQ.
				SyvaLixFacade alf = SyvaLixFactory.getSystemFromConfiguration(false, 5, 5, PROBABILITY,
						PROBABILITY, 1000,"Entropy", delta);
				if (matrix != null) {
					alf.setRulePageMatrix(matrix);
				}
				// Answers are simulated at the fixed WORKER_ACC (0.9), so only delta, passed to
				// the factory, varies along the sweep.
				SyvaLixSimulation simul = simulateAlf(alf, firstPage, training, occ, url2Value, key,WORKER_ACC);
				// Captured after the first simulation, so the ACCURACY and MQ runs of the first
				// delta already reuse it.
				if (matrix == null) {
					matrix = alf.getRulePageMatrix();
				}

				output.addLine(outputFile,
						getLineDescription(alf.getClass().toString(), alf.toString(), key.getAttribute(),
								String.valueOf(test.size()), "0", simul.getCorrectnessString(test),
								simul.getResultDescription(), String.valueOf(delta), "PROBABILITY"));
				 alf = SyvaLixFactory.getSystemFromConfiguration(false, 5, 5, 0.0,
							ACCURACY, 1000, "Entropy",delta);
				 if (matrix != null) {
						alf.setRulePageMatrix(matrix);
					}
				simul = simulateAlf(alf, firstPage, training, occ, url2Value, key,WORKER_ACC);

				output.addLine(outputFile,
						getLineDescription(alf.getClass().toString(), alf.toString(), key.getAttribute(),
								String.valueOf(test.size()), "0", simul.getCorrectnessString(test),
								simul.getResultDescription(), String.valueOf(delta), "ACCURACY"));
				
				 alf = SyvaLixFactory.getSystemFromConfiguration(false, 5, 5, 1.0, 1.0, MQ, "Entropy",delta);
				 if (matrix != null) {
						alf.setRulePageMatrix(matrix);
					}
				 simul = simulateAlf(alf, firstPage, training, occ, url2Value, key,WORKER_ACC);

					output.addLine(outputFile,
							getLineDescription(alf.getClass().toString(), alf.toString(), key.getAttribute(),
									String.valueOf(test.size()), "0", simul.getCorrectnessString(test),
									simul.getResultDescription(), String.valueOf(delta), "MQ"));
				 
			}


			i++;


			}


		

	}

	/**
	 * Run ALF on all the pages while varying the accuracy termination threshold
	 * 
	 * @param outputFile
	 * 
	 * @param firstPage
	 * @param domain
	 */
	public void compareCompareTerminationsAccuracy(String outputFile, Page firstPage, List<Page> all, WebPage.DOMAINS domain,
			ExperimentKey key) {

		List<String> firstPageValues = new LinkedList<String>();
		List<Integer> firstPageOcc = new LinkedList<Integer>();

		firstPageValueAndOccurrence(domain, firstPage, firstPageValues, firstPageOcc);
		int i = 0;
		for (String attribute : experiments.getAttributes(domain)) {
			System.out.println (attribute);
			key = key.buildNewKey(attribute);

					int occ = firstPageOcc.get(i);
					Rule goldenRule = new XPathRule(experiments.getGoldenXpath(domain, attribute));
					Map<String, String> url2Value = computeRule2Pages(goldenRule, all, key);

						for (double acc = START_ACC_THRESHOLD; acc < END_ACC_THRESHOLD; acc += ACC_THRESHOLD_INTERVAL) {
							// The first threshold argument stays at 0.0 while the second sweeps
							// acc. The answer probability comes from configuration.
							SyvaLixFacade alf = SyvaLixFactory.getSystemFromConfiguration(false, 5, 5, 0.0, acc, 1000, "Entropy");

							SyvaLixSimulation simul = simulateAlf(alf, firstPage, all, occ, url2Value, key, 
									ConfigProperties.getInstance().getDefaultAnswersProbability());
							output.addLine(outputFile,
									getLineDescription(alf.getClass().toString(), alf.toString(), key.getAttribute(),
											String.valueOf(all.size()), "0", simul.getCorrectnessString(all),
											simul.getResultDescription(), String.valueOf(acc)));
						}

			i++;


		}

	}
	/**
	 * Run ALF on all the pages while varying the MQ termination limit
	 * 
	 * @param outputFile
	 * 
	 * @param firstPage
	 * @param domain
	 */
	public void compareCompareTerminationsMQ(String outputFile, Page firstPage, List<Page> all, WebPage.DOMAINS domain,
			ExperimentKey key) {

		 // The first page is added to the caller's list, but the list is not shuffled or split
		 // here. Every run simulates on and is scored against the whole list.
		 all.add(firstPage);

		List<String> firstPageValues = new LinkedList<String>();
		List<Integer> firstPageOcc = new LinkedList<Integer>();

		firstPageValueAndOccurrence(domain, firstPage, firstPageValues, firstPageOcc);
		
		int i = 0;
		for (String attribute : experiments.getAttributes(domain)) {
			System.out.println (attribute);
			key = key.buildNewKey(attribute);

					int occ = firstPageOcc.get(i);
					Rule goldenRule = new XPathRule(experiments.getGoldenXpath(domain, attribute));
					Map<String, String> url2Value = computeRule2Pages(goldenRule, all, key);
					// Reset per attribute. It is filled after the first mq run and set on each
					// later facade, so runs with mq 4 to 14 start from the first run's matrix.
					RulePageMatrix matrix = null;

						 for (int mq = START_MAX_MQ; mq < END_MAX_MQ; mq += MAX_MQ_INTERVAL) {
							SyvaLixFacade alf = SyvaLixFactory.getSystemFromConfiguration(false, 5, 5, 1.0, 1.0, mq,
									"Entropy");
							if (matrix != null){
								alf.setRulePageMatrix(matrix);
							}
							SyvaLixSimulation simul = simulateAlf(alf, firstPage, all, occ, url2Value, key,
									ConfigProperties.getInstance().getDefaultAnswersProbability());
							if (matrix == null) {
								matrix = alf.getRulePageMatrix();
							}

							output.addLine(outputFile,
									getLineDescription(alf.getClass().toString(), alf.toString(), key.getAttribute(),
											String.valueOf(all.size()), "0",
											simul.getCorrectnessString(all), simul.getResultDescription(),
											String.valueOf(mq)));

						}

			i++;


		}

	}







	
		/**
		 * Copies the arguments into a mutable list in the same order; an empty array gives an
		 * empty list.
		 */
		public List<String> getInputCommands(String[] args) {
		List<String> result = new LinkedList<String>();
		for (String arg : args) {
			result.add(arg);
		}
		return result;
	}

	/**
	 * Adds a tab after every argument, including the last, then a newline. For example, ("a","b")
	 * gives "a\tb\t\n", and a null argument is written as "null".
	 */
	protected String getLineDescription(String... arguments) {
		String sep = "\t";
		StringBuilder result = new StringBuilder();
		for (String part : arguments) {
			result.append(part + sep);
		}
		result.append("\n");
		return result.toString();
	}

	/**
	 * The occurrence is added before the blank check, so when the RuntimeException is thrown the
	 * occurrence list holds one more entry than the value list.
	 */
	private void firstPageValueAndOccurrence(WebPage.DOMAINS domain, Page firstPage, List<String> firstPageValues,
			List<Integer> firstPageOcc) {
		for (String attribute : experiments.getAttributes(domain)) {
			XPathRule rule = new XPathRule(experiments.getGoldenXpath(domain, attribute));
			firstPageOcc.add(experiments.getOccurrence(domain, attribute));

			// Only the blank check trims the text; the stored value keeps its surrounding
			// whitespace.
			if (rule.applyOn(firstPage).getTextContent().trim().equals("")) {
				throw new RuntimeException("Null value for rule:" + rule.encode());
			}
			firstPageValues.add(rule.applyOn(firstPage).getTextContent());
		}

	}

	/**
	 * Keys are page titles, not URLs, so two pages with the same title keep only the last page's
	 * value. Each value comes from Cacher for this rule and key.
	 */
	private Map<String, String> computeRule2Pages(Rule rule, List<Page> all, ExperimentKey key) {
		System.out.println("Golden set computation");
		Map<String, String> url2Value = new HashMap<String, String>();
		for (Page page : all) {
			String value = Cacher.getInstance().cachePageRuleToValue(page, rule, key);
			url2Value.put(page.getTitle(), value);
		}

		return url2Value;
	}

}
