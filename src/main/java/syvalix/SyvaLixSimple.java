/*
 * Runs an interactive session that narrows a set of candidate extraction rules by asking for
 * feedback on values those rules extract from pages. A first labeled value (firstSample) or a map
 * of page values (firstSamples) builds the rule set, RulePageMatrix, page and rule views,
 * probability calculator and sample chooser. Every later call shares those fields, so one of the
 * two must run before nextSample. Each nextSample folds a label into the calculator and copies
 * vector probabilities into the matrix, and generateAnswer then chooses between a feedback request
 * and an EXIT reply built with the CommandParser separator.
 */
package syvalix;

import syvalix.ranker.EntropyPageRanker;
import syvalix.samplechooser.SampleChooser;
import syvalix.samplechooser.SampleChooserFactory;
import syvalix.samplechooser.SampleChooserFactory.CHOOSER;

import crowd.WorkerTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.ExtractedValue;
import model.LabeledValue;
import model.LabeledValue.Label;
import model.MaterializedPageSet;
import model.MaterializedRuleSet;
import model.Page;
import model.Rule;
import model.RulePageMatrix;
import model.RuleSet;
import model.Vector;
import model.ViewPageSet;
import model.ViewRuleSet;

import org.apache.commons.lang.StringUtils;

import probability.AbstractProbCalculator;
import probability.ProbCalculatorJava;

import util.ConfigProperties;

public class SyvaLixSimple extends AbstractSyvaLixSimple implements
		SyvaLixFacade {

	/**
	 * When false, getExpressivenessProbability returns 1, so the calculator is built with 1 - 1 =
	 * 0 as its parameter.
	 */
	private boolean enabledNoRule = true;

	private RuleSet rules;
	private RulePageMatrix matrix;
	private List<LabeledValue> labeledSequence;

	ViewPageSet pageView;
	ViewRuleSet ruleView;
	SampleChooser choicer;
	
	AbstractProbCalculator probabilityCalculator;
	
	private EntropyPageRanker pageRanker;
	/**
	 * Recorded by generateAnswer and reported by terminationInfo.
	 */
	private double mostLikelyRuleProb;
	private double mostLikelyRuleAcc;
	/**
	 * Number of shuffled pages whose values firstSamples uses to generate rules; the remaining
	 * pages only vote on vectors.
	 */
	private int numberOfInitPages=10;
	
	public SyvaLixSimple(CHOOSER choicerType) {
		super(Integer.MAX_VALUE, choicerType);
		
	}

	public SyvaLixSimple(int expressiveness, CHOOSER choicerType) {
		super(expressiveness, choicerType,
				ConfigProperties.getInstance().getProbabilityThreashold(),
				ConfigProperties.getInstance().getAccuracyThreashold(),
				ConfigProperties.getInstance().getMaxNumberOfMQ(),
				ConfigProperties.getInstance().getDefaultAnswersProbability());

	
		
	}
	
	public SyvaLixSimple(int expressiveness, CHOOSER choicerType, double probThreashold, double accThreashold,int maxMQ ) {
		super(expressiveness, choicerType,
				probThreashold,
				accThreashold,
				maxMQ,
				ConfigProperties.getInstance().getDefaultAnswersProbability());

	}
	public SyvaLixSimple(int expressiveness, CHOOSER choicerType, double probThreashold, double accThreashold,int maxMQ, double acc ) {
		super(expressiveness, choicerType,
				probThreashold,
				accThreashold,
				maxMQ,
				acc);

	}
	
	/**
	 * The only constructor that sets numberOfInitPages and enabledNoRule, which is why cloneTask
	 * uses it.
	 */
	public SyvaLixSimple(int expressiveness, CHOOSER choicerType, double probThreashold, double accThreashold,int maxMQ, double acc, boolean enabledNoRule, int k) {
		super(expressiveness, choicerType,
				probThreashold,
				accThreashold,
				maxMQ,
				acc);
		this.numberOfInitPages=k;
		this.enabledNoRule=enabledNoRule;

	}

	
	

	public SyvaLixSimple(int expressiveness, CHOOSER choicer, double answersAcc) {
		super(expressiveness, choicer, answersAcc);
	}

	/**
	 * Resets the labeled sequence to just this value and infers rules from a copy of it. A matrix
	 * already present, from setRulePageMatrix or cloneTask, is kept rather than rebuilt from the
	 * new rules.
	 */
	void initMatrixAndViews(LabeledValue value) {
		labeledSequence = new LinkedList<LabeledValue>();
		labeledSequence.add(value);
		
		long startTime = System.nanoTime();
		rules = rulesGenerator.inferValidRuleSet(new LinkedList<LabeledValue>(labeledSequence));
		long endTime = System.nanoTime();
		System.out.println("Infer Rules time (ns):"+(endTime-startTime));
		
		startTime = System.nanoTime();
		if (matrix==null) {
			matrix = new RulePageMatrix(pages, rules);
		}
		pageView = new ViewPageSet(matrix);
		ruleView = new ViewRuleSet(matrix);
		endTime = System.nanoTime();
		System.out.println("Create Matrix time (ns):"+(endTime-startTime));
		
		
		startTime = System.nanoTime();
		// The calculator receives one minus the expressiveness probability.
		probabilityCalculator= new ProbCalculatorJava(pages, rules, matrix, 1-this.getExpressivenessProbability(expressiveness), this.typeHierarchy);
		pageRanker = new EntropyPageRanker(probabilityCalculator);
		endTime = System.nanoTime();
		System.out.println("Probability calculator (ns):"+(endTime-startTime));
	}

	
	@Override
	public String firstSample(String pageTitle, String value, int occurrence) {
		// parsePage throws a RuntimeException for an unknown title, so no label is built.
		Page page = parsePage(pageTitle);

		LabeledValue answer = new LabeledValue(page, Label.CORRECT, value, occurrence);
		return firstSample(answer);
	}


	@Override
	protected double getExpressivenessProbability(int expressiveness) {
		if (this.enabledNoRule)
			return super.getExpressivenessProbability(expressiveness);
		return 1;
	}
	
	@Override
	public String firstSample(LabeledValue answer) {


		// The order matters: the matrix and calculator must exist before probabilities are copied.
		// The labeled page is then invalidated so it is not offered again, and only after that is
		// the chooser created over the matrix.
		initMatrixAndViews(answer);
		this.updateMatrixProbabilities();
		// update pages view by removing page
		
		pageView.makeInvalid(answer.getPage());

		// update rules view (this happen in the next iteration)
		choicer = SampleChooserFactory.parseChoice(chooserType, matrix, this.probabilityCalculator);
		ExtractedValue value = choicer.chooseSample(pageView, ruleView);
		// If the chooser finds nothing to ask about, generateAnswer decides how the session ends.
		if (value == null)
			return generateAnswer(probabilityCalculator);
		return getNewLabelRequest(value);

	}
	
	@Override
	public String nextSample(LabeledValue label) {
		labeledSequence.add(label);

		// Only a positive label removes the page from the view; after a negative label the page
		// can still supply other values.
		if (label.isPositive())
			pageView.makeInvalid(label.getPage());

		long startTime = System.nanoTime();
		probabilityCalculator.updateProb(label);

		// The rule view is replaced by the calculator's view after each update, so getRuleSet
		// reflects the latest label.
		ruleView = probabilityCalculator.getViewRuleSet();
		updateMatrixProbabilities();
		long endTime = System.nanoTime();
		System.out.println("update probs time (ns):"+(endTime-startTime));
		
		startTime = System.nanoTime();	
		String res =  generateAnswer(probabilityCalculator);
		endTime = System.nanoTime();
		System.out.println("Generaet answer time (ns):"+(endTime-startTime));
		
		return res;
	
	}

	@Override
	public String nextSample(String pageTitle, String value, int occurrence, String answer	) {
		Page page = parsePage(pageTitle);
		// The answer string and the configured workerAccuracy form the label.
		LabeledValue label = new LabeledValue(page, answer, value, occurrence, workerAccuracy);
		return nextSample(label);
	}
	
	

	@Override
	public void updateProbabilities(SyvaLixFacade latestAlf) {
		// Casts, so any other SyvaLixFacade type throws ClassCastException. Both objects then
		// refer to the same calculator.
		SyvaLixSimple  alf= ((SyvaLixSimple) latestAlf);
		this.probabilityCalculator = alf.probabilityCalculator;
		
	}




	/**
	 * Vectors the calculator reports as valid get their probability; every other matrix vector is
	 * set to 0. With matrix vectors A, B, C and valid vectors A and C, B ends at 0.
	 */
	private void updateMatrixProbabilities() {
		List<Vector> allVectors = new LinkedList<Vector>(this.matrix
				.getVectors());
		for (Vector v : probabilityCalculator.getValidVectors()) {
			double d = probabilityCalculator.getVectorProb(v);
			matrix.setProbability(v, d);
			allVectors.remove(v);
		}
		for (Vector v : allVectors) {
			matrix.setProbability(v, 0);
		}

	}

	protected Page parsePage(String pageTitle) {
		Page page = pages.getPage(pageTitle);
		if (page == null)
			throw new RuntimeException("not present page name: " + pageTitle);
		return page;

	}

	/**
	 * Both thresholds are strict. The size check alone also ends the session: with maxMQ 5, a
	 * sixth label makes the size 6 > 5.
	 */
	private boolean isTerminated(double mostProbableProb, double mostProbableAccuracy) {
		if (mostProbableProb > probThreashold && mostProbableAccuracy > accThreashold)
			return true;
		
		if (this.labeledSequence.size() > this.maxMQ)
			return true;
		return false;
	}

	/**
	 * Reaches one of three outcomes. Termination gives EXIT with the most likely rule. A
	 * probability below the configured fail probability, no pages left, or no valid rules gives a
	 * bare EXIT. Otherwise a new sample is chosen. A chooser that returns null also ends with the
	 * most likely rule.
	 */
	private String generateAnswer(AbstractProbCalculator probability) {
		String result = null;
		Vector mostProbableVector = probability
				.getMostLikelyVector();
		double mostProbableProb = probability.getVectorProb(mostProbableVector);
		long startTime = System.nanoTime();
		double mostProbableAccuracy = 0;
		long endTime = System.nanoTime();
		System.out.println("> Accuracy (ns):"+(endTime-startTime));
		this.mostLikelyRuleAcc= mostProbableAccuracy;
		this.mostLikelyRuleProb= mostProbableProb;
		
		if (isTerminated(mostProbableProb, mostProbableAccuracy)) {
			
			result = getEndWithRuleRequest(mostProbableVector,
					mostProbableProb,mostProbableAccuracy);
		}
		else if (mostProbableProb < ConfigProperties.getInstance()
				.getFailProbability() || pageView.getNumberOfPages()==0 || ruleView.getValidRules().size()==0 ) {
			result = getEndRequest();
			System.out.println("Most probable rule has: " + mostProbableProb
					+ " pages: " + pageView.getNumberOfPages() + " rules "
					+ ruleView.getValidRules().size());
		}
		
		

		else {
			startTime = System.nanoTime();
			ExtractedValue value = choicer.chooseSample(pageView,
				ruleView);
			endTime = System.nanoTime();
			System.out.println("> Choose new Sample (ns): "+this.chooserType+" "+(endTime-startTime));
			if (value != null) 
				result = getNewLabelRequest(value);
			else {
				result = getEndWithRuleRequest(mostProbableVector,
						mostProbableProb,mostProbableAccuracy);
			}
			

			
		}
		return result;
	}

	
	/**
	 * Produces six fields, for example "EXIT§true§<encoded rule>§0.93§0.0§4", where the last field
	 * counts the rules sharing the vector.
	 */
	private String getEndWithRuleRequest(Vector mostProbableVector,
			double mostProbableProb, double mostProbableAccuracy) {
		return CommandParser.END_PREFIX + CommandParser.getSeparator() + "true"+CommandParser.getSeparator()
				+ mostProbableVector.getRule().encode() + CommandParser.getSeparator() + mostProbableProb
				+ CommandParser.getSeparator() + mostProbableAccuracy+ CommandParser.getSeparator()+ mostProbableVector.getRules().size();
	}

	private String getEndRequest() {
		return CommandParser.END_PREFIX+ CommandParser.getSeparator() +"false";
	}

	/**
	 * Produces REQUEST_FEEDBACK§title§text§occurrence. An empty text is sent as the word null, so
	 * a value "" at occurrence 2 on page p1 gives "REQUEST_FEEDBACK§p1§null§2".
	 */
	String getNewLabelRequest(ExtractedValue value) {

		StringBuilder sb = new StringBuilder();
		sb.append(CommandParser.REQUEST_FEEDBACK_PREFIX);
		sb.append(CommandParser.SEPARATOR);
		sb.append(value.getPage().getTitle());
		sb.append(CommandParser.SEPARATOR);
		if (value.getTextContent().equals("")) {
			sb.append("null");
		} else
			sb.append(value.getTextContent());
		sb.append(CommandParser.SEPARATOR);
		sb.append(value.getOccurrenceInPage());
		
		return sb.toString();
	}

	
	@Override
	public RulePageMatrix getRulePageMatrix() {
		return this.matrix;
	}

	/**
	 * Returns the view of currently valid rules rather than the full inferred set.
	 */
	@Override
	public RuleSet getRuleSet() {
		return ruleView;
	}

	protected double getAccuracyThreashold() {
		return this.accThreashold;
	}
	
	protected double getNoRuleProbability() {
		return this.probabilityCalculator.getNonVectorProb();
	}
	
	
	
	/**
	 * Compares thresholds, id, pagesDir and only the class of the chooser, so two sessions with
	 * different labels can be equal. hashCode uses the same fields.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SyvaLixSimple other = (SyvaLixSimple) obj;
		if (Double.doubleToLongBits(accThreashold) != Double
				.doubleToLongBits(other.accThreashold))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (pagesDir == null) {
			if (other.pagesDir != null)
				return false;
		} else if (!pagesDir.equals(other.pagesDir))
			return false;
		if (Double.doubleToLongBits(probThreashold) != Double
				.doubleToLongBits(other.probThreashold))
			return false;
		if (choicer == null) {
			if (other.choicer != null)
				return false;
		} else if (other.choicer == null || !choicer.getClass().equals(other.choicer.getClass()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "SyvaLixSimple [" + chooserType + "]";
	}

	@Override
	public List<Vector> getVectors() {
		// Returns a new list, so callers can change it without touching the calculator's
		// collection.
		return new LinkedList<Vector>(this.probabilityCalculator.getValidVectors());
	}

	@Override
	public Vector getMostCorrectVector() {
		return probabilityCalculator.getMostLikelyVector();
	}

	protected Map<Page, Double> rankPages() {
		return pageRanker.rank(pageView, ruleView);
		
	}

	/**
	 * Restricts the chooser to one page and falls back to generateAnswer when that page offers
	 * nothing.
	 */
	protected String getNewSampleFromPage(Page p) {
		MaterializedPageSet pageSet = new MaterializedPageSet();
		pageSet.addPage(p);
		ExtractedValue value = choicer.chooseSample(pageSet, ruleView);
		if (value == null)
			return generateAnswer(probabilityCalculator);
		return getNewLabelRequest(value);
	}

	@Override
	public SyvaLixFacade cloneTask() {
		// The clone keeps the same settings, gets its own RulePageMatrix built from this one, and
		// is set up with the same id and pages.
		SyvaLixSimple result = new SyvaLixSimple(expressiveness, chooserType, probThreashold, accThreashold, maxMQ,
				workerAccuracy, enabledNoRule, numberOfInitPages);
		
		result.matrix = new RulePageMatrix(this.matrix);
		result.setUp(id, pages);
		
		// Only the first labeled value is replayed, so later labels are not reflected in the
		// clone. The non-null matrix makes initMatrixAndViews keep the copied matrix.
		if (this.labeledSequence!=null && this.labeledSequence.size()>0) {
			LabeledValue first = this.labeledSequence.get(0);
			result.firstSample(first.getPage().getTitle(), first.getValueInPage(), first.getOccurrence());
		}
		
		return result;
	}

	/**
	 * Takes effect for a session only if called before firstSample or firstSamples, which build a
	 * matrix only when none exists.
	 */
	@Override
	public void setRulePageMatrix(RulePageMatrix matrix) {
		this.matrix = matrix;
		
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(accThreashold);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result
				+ ((pagesDir == null) ? 0 : pagesDir.hashCode());
		temp = Double.doubleToLongBits(probThreashold);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result
				+ ((choicer == null) ? 0 : choicer.getClass().hashCode());
		return result;
	}

	/**
	 * Tab-separated: probability, accuracy and number of labels. It needs a prior first-sample
	 * call, since labeledSequence is set only there.
	 */
	@Override
	public String terminationInfo() {
		return this.mostLikelyRuleProb+"\t"+this.mostLikelyRuleAcc + "\t"+ this.labeledSequence.size();
	}

	
	
	@Override
	public WorkerTask getWorkerTasks() {
		return new WorkerTask(this.workerAccuracy, this.labeledSequence);
	}
	
	/**
	 * Bootstraps from page titles mapped to their correct values. With numberOfInitPages 10 and 25
	 * pages, 10 random pages generate rules and the other 15 count matching vectors.
	 */
	@Override
	public RuleSet firstSamples(Map<String, List<String>> page2values) {
		Map<Rule, Integer>  rule2Occurrence = new HashMap<Rule, Integer>();
		List<String> pages =new LinkedList<String>(page2values.keySet());
		
		Collections.shuffle(pages);
		
		List<String> generatePages = pages.subList(0, Math.min(pages.size(), this.numberOfInitPages));
		List<String> otherPages = pages.subList(Math.min(pages.size(), this.numberOfInitPages),pages.size());
		Set<Rule> idRules = new HashSet<Rule>();
		int i=1;
		for(String pageName : generatePages) {
			System.out.println("Generating rules for: "+i);
			// A set per page, so each rule is counted at most once per generating page, and its
			// count is the number of pages that produced it.
			Set<Rule> allRules = new HashSet<Rule>();
			for(String value : page2values.get(pageName)) {
				
				System.out.println("Value: "+value+" page: "+pageName);
				RuleSet rules1 =  rulesGenerator.inferValidRuleSet(value, this.parsePage(pageName));
				allRules.addAll(rules1.getAllRules());
			}
			for (Rule r : allRules) {
				this.addRuleToMap(r, rule2Occurrence);
				
				// Rules whose encoding contains "@id" and at most three slashes are collected, but
				// only printed.
				if (r.encode().contains("@id"))
					if (StringUtils.countMatches(r.encode(), "/")<=3)
						idRules.add(r);
			}
		
			i++;
		}	
		
		
		System.out.println(idRules);
		
		this.labeledSequence = new LinkedList<LabeledValue>();
		this.rules =  new MaterializedRuleSet(new LinkedList<Rule>(rule2Occurrence.keySet()));
		// With fewer pages than numberOfInitPages, no matrix is built and only the rule produced
		// on the most pages is returned.
		if (pages.size()<this.numberOfInitPages)
			return getMostOccRule(rule2Occurrence);
		
		if (matrix==null) {
			matrix = new RulePageMatrix(this.pages, rules);
		}
		pageView = new ViewPageSet(matrix);
		ruleView = new ViewRuleSet(matrix);
		System.out.println("Matrix: (rules)"+this.rules.getNumberOfRules()+"(pages)"+this.pages.getNumberOfPages());
		
		probabilityCalculator= new ProbCalculatorJava(this.pages, rules, matrix, 1-this.getExpressivenessProbability(expressiveness), this.typeHierarchy);
		pageRanker = new EntropyPageRanker(probabilityCalculator);
		this.updateMatrixProbabilities();
		choicer = SampleChooserFactory.parseChoice(chooserType, matrix, this.probabilityCalculator);
		Map<Vector,Integer> vector2occ = new HashMap<Vector, Integer>();
		
		for(String pageName : otherPages) {
			Page p = this.parsePage(pageName);
			for(String value : page2values.get(pageName)) {

				for(Vector v : this.matrix.getVectors()) {

					// A vector matches when its value on the page equals the given value after
					// trimming and lowercasing both sides.
					if (v.getValue(p).getTextContent().trim().toLowerCase().equals(value.trim().toLowerCase())) {
						addVectorToMap(v,vector2occ);
					}					
				}

				
			}
		}
		// If nothing matched, for example with exactly numberOfInitPages pages, so that otherPages
		// is empty, all inferred rules are returned.
		if (vector2occ.size()==0)
			return this.rules;
		else {
			return this.getMostOcc(vector2occ);
		}
		
	}

	/**
	 * Two passes: first find the highest count, then keep a vector with that count. On a tie the
	 * last one in HashMap iteration order wins, so ties have no fixed winner.
	 */
	private RuleSet getMostOcc(Map<Vector, Integer> map) {
		int max = 0;
		for(Vector r: map.keySet()) {
			if (max<map.get(r))
				max = map.get(r);
		}
		
		Vector maxV = null;
		for(Vector r: map.keySet()) {
			if (max==map.get(r))
				maxV = r;
		}
		return new MaterializedRuleSet(maxV.getRules());
		
	}
	
	/**
	 * Same two-pass selection over rules; it returns a single-rule set.
	 */
	private RuleSet getMostOccRule(Map<Rule, Integer> map) {
		int max = 0;
		for(Rule r: map.keySet()) {
			if (max<map.get(r))
				max = map.get(r);
		}
		
		Rule maxV = null;
		for(Rule r: map.keySet()) {
			if (max==map.get(r))
				maxV = r;
		}
		List<Rule> rules = new LinkedList<Rule>();
		rules.add(maxV);
		return new MaterializedRuleSet(rules);
		
	}

	/**
	 * Counts occurrences, starting at 1 for a new key.
	 */
	private void addVectorToMap(Vector v, Map<Vector, Integer> map) {
		if (map.containsKey(v))
			map.put(v, map.get(v)+1);
		else
			map.put(v, 1);
	}
	
	private void addRuleToMap(Rule r, Map<Rule, Integer> map) {
		if (map.containsKey(r))
			map.put(r, map.get(r)+1);
		else
			map.put(r, 1);
	}
	
	
}
