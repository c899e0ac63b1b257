/*
 * Analyses one experiment case on a thread pool or executor, as a Callable. For each attribute of
 * the case it builds a fresh list of facades: the baseline first, then every configured algorithm.
 * It runs each facade through a SyvaLixSimulation on the case's pages and averages the query count
 * and the F value. Results are collected as three parallel string lists (domain label, queries,
 * accuracy), one entry per attribute, and returned in that fixed order.
 */
package experiment;

import syvalix.SyvaLixFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import model.PageSet;

import util.ConfigProperties;

public class DomainAnalysisTask implements Callable<ArrayList<List<String>>> {
	/**
	 * Only the baseline, at index 0 of each execution list, is repeated this many times; other
	 * facades run once.
	 */
	private final int ITERATIONS_NUMBER = ConfigProperties.getInstance().getRandomIterations();

	
	private double probThreashold;
	private double accThreashold;
	private int minDistance;
	private int maxDistance;
	private String exp;
	private SingleExperiment experiment;
	private ArrayList<String> accuracyPercentage;
	private ArrayList<String> domainName;
	private ArrayList<String> queriesNeeded;

	/**
	 * Copies the distance and threshold settings from the experiment once, so that every attribute
	 * of this case uses the same values.
	 */
	public DomainAnalysisTask(SingleExperiment singleExperiment, String exp) {
		this.experiment = singleExperiment;
		this.queriesNeeded = new ArrayList<String>();
		this.domainName = new ArrayList<String>();
		this.accuracyPercentage = new ArrayList<String>();
		this.exp = exp;
		this.minDistance = singleExperiment.getMinDistance();
		this.maxDistance = singleExperiment.getMaxDistance();
		this.probThreashold = singleExperiment.getProbThreashold();
		this.accThreashold = singleExperiment.getAccThreashold();
	}

	@Override
	public ArrayList<List<String>> call() throws Exception {


		PageSet pages = experiment.getCases().getPageSet(exp);

		// Set from the first simulation run only and never reset, so every attribute's label
		// carries that first value.
		int vSpace = 0;
		for (String attribute : experiment.getCases().getAttributes(exp)) {

			// Rebuilt for each attribute by calling the factory methods again, with the baseline
			// at position 0.
			List<SyvaLixFacade> executions = new LinkedList<>();
			executions.add(ExperimentsMain.getBaseLine(minDistance, maxDistance, probThreashold, accThreashold));
			executions.addAll(ExperimentsMain.getAlgorithms(minDistance, maxDistance));

			File file = experiment.getCases().getAnswerFile(exp, attribute);

			// outputs for writing result
			Map<SyvaLixFacade, Double> facade2Answers = new HashMap<>();
			Map<SyvaLixFacade, Double> facade2Accuracy = new HashMap<>();
			List<SyvaLixFacade> facadeSequence = new ArrayList<>();

			int facades = 0;
			for (SyvaLixFacade f : executions) {
				int iteration = 1;
				// facades counts the facades already run, so only the first one, the baseline,
				// gets ITERATIONS_NUMBER iterations.
				if (facades == 0)
					iteration = ITERATIONS_NUMBER;

				List<Double> average = new LinkedList<Double>();
				List<Double> averageAcc = new LinkedList<Double>();
				for (int iter = 0; iter < iteration; iter++) {

					// Each run starts from the first page of the set with occurrence 1 and a real
					// accuracy of 1.0.
					SyvaLixSimulation simul = new SyvaLixSimulation(file, 1d, f, pages.getAllPages().get(0), 1);
					simul.simulate(pages);
					average.add((double) simul.getMQNumber());
					averageAcc.add(simul.getF(pages.getAllPages()));
					if (vSpace == 0)
						vSpace = simul.getVectorSize();
				}
				facadeSequence.add(f);
				facade2Answers.put(f, getAverage(average));
				facade2Accuracy.put(f, getAverage(averageAcc));
				facades++;
			}
			domainName.add(exp + "-" + attribute + "-" + vSpace);
			queriesNeeded.add(getNumberOfQuery(facade2Answers, facadeSequence));
			accuracyPercentage.add(getPercents(facade2Accuracy, facadeSequence));
		}
		
		ArrayList<List<String>> result= new ArrayList<List<String>>();
		// Callers read these by position: 0 holds labels, 1 holds query counts and 2 holds
		// accuracies.
		result.add(0, domainName);
		result.add(1, queriesNeeded);
		result.add(2, accuracyPercentage);
		return result;
	}



	/**
	 * Writes one value per facade in list order, each followed by "-", with one subtracted from
	 * every average; for example, averages 5.0 and 3.0 give "4.0-2.0-".
	 */
	public String getNumberOfQuery(Map<SyvaLixFacade, Double> facade2Answers, List<SyvaLixFacade> others) {
		StringBuilder sb = new StringBuilder();
		for (SyvaLixFacade f : others) {
			sb.append((facade2Answers.get(f) - 1));
			sb.append("-");
		}
		return sb.toString();
	}

	/**
	 * Same format as getNumberOfQuery but without the subtraction; a facade missing from the map
	 * is written as "null".
	 */
	public String getPercents(Map<SyvaLixFacade, Double> accuracy, List<SyvaLixFacade> facades) {
		StringBuilder sb = new StringBuilder();
		for (SyvaLixFacade f : facades) {
			sb.append(accuracy.get(f));
			sb.append("-");
		}
		return sb.toString();
	}

	/**
	 * An empty list gives 0/0, which is NaN. This happens for the baseline if ITERATIONS_NUMBER is
	 * 0 or less.
	 */
	private double getAverage(List<Double> values) {
		double sum = 0;
		for (double value : values) {
			sum += value;
		}
		return sum / values.size();
	}

}
