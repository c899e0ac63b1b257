/*
 * Drives a facade through its query loop without a person, using a Responder built from a
 * page-to-value map or from an answer file. simulate sets up the facade and sends the first
 * sample. It answers every request until a response contains the end prefix, then parses that
 * final response into the rule, probability, accuracy and vector size. The getters, correctness
 * and worker-task methods read those results, so simulate must run first.
 */
package experiment;

import syvalix.SyvaLixFacade;
import syvalix.CommandParser;

import crowd.WorkerTask;

import experiment.key.ExperimentKey;
import experiment.responder.AutomaticResponderFile;
import experiment.responder.Responder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.MaterializedPageSet;
import model.Page;
import model.PageSet;
import model.Vector;

import rules.xpath.XPathRule;

public class SyvaLixSimulation {

	private Responder responder;

	private SyvaLixFacade syvaLix;

	/**
	 * Counts every response in the sequence, including the first one and the final end response.
	 */
	private int numberMQ;

	/**
	 * Null until simulate has run; it is then the learned rule text, or "" when no result was
	 * returned.
	 */
	private String response;

	private Page page;

	private int vectorSize;

	private double accuracy;

	private double probability;

	private int occ;

	/**
	 * Number of vectors right after the first sample, as opposed to vectorSize, which is parsed
	 * from the final response.
	 */
	private int vectorSpace;
	
	private double realAccuracy;

	public SyvaLixSimulation(Map<String, String> page2values, ExperimentKey key, double realAccuracy, SyvaLixFacade alf, Page firstPage, int occ) {
		this.responder = new AutomaticResponderFile(page2values, key, realAccuracy);
		this.realAccuracy = realAccuracy;
		this.syvaLix = alf;
		this.page = firstPage;
		this.vectorSize = 0;
		this.occ = occ;
	}

	/**
	 * realAccuracy is only stored here; it is not given to the file-based responder.
	 */
	public SyvaLixSimulation(File answerFile, double realAccuracy, SyvaLixFacade alf, Page firstPage, int occ) {
		this.responder = new AutomaticResponderFile(answerFile);
		this.realAccuracy = realAccuracy;
		this.syvaLix = alf;
		this.page = firstPage;
		this.vectorSize = 0;
		this.occ = occ;
	}

	public void simulate(List<Page> pages) {
		simulate(new MaterializedPageSet(pages));
	}

	public void simulate(PageSet pages) {

		List<String> sampleSequence = new ArrayList<>();
		syvaLix.setUp("experiment", pages);

		// The first page needs a non-blank answer, because it seeds the facade's first sample.
		if ((responder.getAnswer(page.getTitle()) == null || responder.getAnswer(page.getTitle()).trim().equals(""))) {
			throw new RuntimeException("Null is not allowed as first value");
		}

		// This local variable hides the response field, which is only assigned after the loop.
		String response = syvaLix.firstSample(page.getTitle(), responder.getAnswer(page.getTitle()), occ);
		this.vectorSpace = syvaLix.getVectors().size();

		sampleSequence.add(response);
		String[] answer = null;
		while (!response.contains(CommandParser.getEndPrefix())) {
			answer = response.split(CommandParser.getSeparator());
			// A request value of "null" is answered with an empty string and sent back with a null
			// value and occurrence 1.
			if (answer[2].equals("null")) {
				String ans = responder.getAnswer(answer[1], "");
				response = syvaLix.nextSample(answer[1], null, 1, ans);
			} else {
				String ans = responder.getAnswer(answer[1], answer[2]);
				response = syvaLix.nextSample(answer[1], answer[2], Integer.parseInt(answer[3]), ans);
			}
			System.out.println("Correct value: " + responder.getAnswer(answer[1]) + " on page: " + answer[1]);
			sampleSequence.add(response);
		}
		answer = response.split(CommandParser.getSeparator());
		// For example, a first response, two more requests and an end response give 4.
		this.numberMQ = sampleSequence.size();
		// In the final response, field 1 is "false" when there is no result; otherwise fields 2 to
		// 5 hold the rule, probability, accuracy and vector size.
		if (!answer[1].equals("false")) {
			this.response = answer[2];
			this.probability = Double.parseDouble(answer[3]);
			this.accuracy = Double.parseDouble(answer[4]);
			this.vectorSize = Integer.parseInt(answer[5]);
		} else
			this.response = "";

	}

	public String getResult() {
		return response;
	}

	public String getResultDescription() {
		String sep = "\t";
		return numberMQ + sep + response + sep + vectorSize + sep + vectorSpace + sep + probability + sep + accuracy
				+ sep + this.getProbabilityThreashold();
	}

	public double getRealWorkerAccuracy() {
		return responder.getWorkerAccuracy();
	}

	public double getProbabilityThreashold() {
		return syvaLix.getProbabilityThreashold();
	}

	public int getResultVectorSize() {
		return vectorSize;
	}

	/**
	 * Returns vectorSpace; the result's size comes from getResultVectorSize.
	 */
	public int getVectorSize() {
		return vectorSpace;
	}

	public double getResultProbability() {
		return probability;
	}

	public double getResultAccuracy() {
		return accuracy;
	}

	public int getMQNumber() {
		return numberMQ;
	}

	/**
	 * Correctness is recomputed only when a rule was found; the responder's F is returned in both
	 * cases.
	 */
	public double getF(List<Page> pages) {
		if (!response.equals(""))
			responder.computeCorrectness(pages, new XPathRule(response));
		return responder.getF();
	}

	/**
	 * Real and observed accuracy are set before the zero check, so the check sees the task's
	 * accuracy as the facade returned it.
	 */
	public WorkerTask getWorkerTask() {
		WorkerTask res = syvaLix.getWorkerTasks();
		res.setRealAccuracy(realAccuracy);
		res.setObservedAccuracy(getObservedAccuracy());
		if(res.getAccuracy()==0)
			throw new RuntimeException("Accuracy can not be 0");
		return res;
	}
	
	public double getObservedAccuracy() {
		return responder.getObservedAccuracy();
	}
	
	/**
	 * Replaces the task's accuracy with the observed one, so a responder that observed 0 makes
	 * this throw.
	 */
	public WorkerTask getObservedWorkerTask() {
		WorkerTask task = syvaLix.getWorkerTasks();
		task.setAccuracy(getObservedAccuracy());
		task.setObservedAccuracy(getObservedAccuracy());
		task.setRealAccuracy(realAccuracy);
		if(task.getAccuracy()==0)
			throw new RuntimeException("Accuracy can not be 0");
		return task;
	}

	public String getCorrectnessString(List<Page> pages) {
		// A single-rule vector is scored through an XPathRule built from the response text;
		// otherwise all of the vector's rules are scored together.
		Vector solution = syvaLix.getMostCorrectVector();
		if (!response.equals(""))
			if (solution.getRules().size() == 1)
				responder.computeCorrectness(pages, new XPathRule(response));
			else
				responder.computeCorrectness(pages, solution.getRules());
		return responder.getCorrectnessString();
	}

}
