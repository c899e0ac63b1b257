/*
 * Contract of a learning session. It is set up with pages or a directory, given a first sample,
 * then given nextSample once per labeled answer until the reply starts with the end prefix.
 * Accessors expose the rule-page matrix, the rules, the vectors and the worker's task, and
 * cloneTask and updateProbabilities work across sessions.
 */
package syvalix;

import crowd.WorkerTask;

import java.io.File;
import java.util.List;
import java.util.Map;

import model.LabeledValue;
import model.PageSet;
import model.RulePageMatrix;
import model.RuleSet;
import model.Vector;

/**
 * One learning session: set up on a set of pages, then labeled values until
 * the reply starts with {@link CommandParser#END_PREFIX}
 */
public interface SyvaLixFacade {

	void setUp(String id, PageSet pages);

	void setUp(String id, File pagesDir);

	String firstSample(String pageTitle, String value, int occurrence);

	String firstSample(LabeledValue answer);

	String nextSample(LabeledValue label);

	String nextSample(String pageTitle, String value, int occurrence, String answer);

	RuleSet firstSamples(Map<String, List<String>> page2values);

	void updateProbabilities(SyvaLixFacade latestAlf);

	RulePageMatrix getRulePageMatrix();

	void setRulePageMatrix(RulePageMatrix matrix);

	RuleSet getRuleSet();

	List<Vector> getVectors();

	Vector getMostCorrectVector();

	SyvaLixFacade cloneTask();

	String terminationInfo();

	WorkerTask getWorkerTasks();

	double getProbabilityThreashold();
}
