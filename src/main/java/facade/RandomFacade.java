/*
 * Drives an interactive rule-learning loop over a directory of pages: setUp loads every file as a
 * page, and nextExample is then called once per labeled example. The first call infers a rule set
 * from that single example and builds the rule–page matrix, the page and rule views, the evaluator
 * and the probability calculator. Later calls update the probabilities and shrink both views. Each
 * call then saves the most likely rule and exits, asks about a random remaining page and rule, or
 * exits with false.
 */
package facade;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import model.ExtractedValue;
import model.LabeledValue;
import model.MaterializedPageSet;
import model.Page;
import model.PageSet;
import model.Rule;
import model.RulePageMatrix;
import model.RuleSet;
import model.Vector;
import model.ViewPageSet;
import model.ViewRuleSet;

import org.apache.commons.io.FileUtils;

import probability.AbstractProbCalculator;
import probability.ProbCalculatorJava;

import rules.RuleEvaluator;
import rules.xpath.XPathRulesGenerator;

import type.FixedTypeHierarchyFactory;
import type.TypeHierarchy;

import util.ConfigProperties;

public class RandomFacade implements SamplePolicyFacade {

	private String experimentID;
	private File experimentDir;
	private double threshold;
	private double existVectorProb;
	private PageSet pages;
	private RuleSet rules;
	private RulePageMatrix matrix;

	private RuleEvaluator engine;
	private AbstractProbCalculator calculator;

	private ViewPageSet viewP;
	private ViewRuleSet viewR;

	private XPathRulesGenerator rulesGenerator;
	private TypeHierarchy th = FixedTypeHierarchyFactory.createTypeHierarchy();


	public RandomFacade() {
		rulesGenerator = new XPathRulesGenerator();
		// No distance is given, so the calculator later receives 1 - 1.0 = 0 as its prior.
		existVectorProb = 1.0;
	}

	public RandomFacade(int dist) {
		rulesGenerator = new XPathRulesGenerator(dist);
		setNonVectorProb(dist);
	}

	public void setUp(String Id, String dir, double d) throws IOException {
		experimentID = Id;
		experimentDir = new File(dir);
		if (!experimentDir.exists() || !experimentDir.isDirectory())
			throw new RuntimeException("invalid Dir");

		threshold = d;
		pages = loadPages(experimentDir);
	}

	/**
	 * Setup runs only while matrix is null, so setMatrix must not be called before the first
	 * example. The first example is always labeled positive, whatever expected says; later ones
	 * take their label from expected.
	 */
	public String nextExample(String page, String value, int occurence, String expected) throws Exception {

		LabeledValue answer = null;

		if (matrix == null) {
			//initializing the framework for the first time
			answer = createAnswer(page, value, occurence, "+");
			initRulesNSpace(answer);
		} else {
			//getting user's answer and updating probability distribution
			answer = createAnswer(page, value, occurence, expected );
			this.calculator.updateProb(answer);

			//updating view - reduce search space
			if (answer.isPositive())
				this.viewP.makeInvalid(answer.getPage());
			this.viewR = this.engine.evaluateFromFeedback(answer, this.viewR);
		}

		//getting most likely vector and deciding what to do
		Vector v = this.calculator.getMostLikelyVector();
		// Success is tested first, so reaching the threshold ends the loop even if pages remain. A
		// zero probability, or an empty page or rule view, ends it with false.
		if (this.calculator.getVectorProb(v) >= this.threshold) {
			//return string to terminate and save rules
			saveRulesOnFile(v);
			return "EXIT" + "§" + "true" + "§" + v.getRule().encode();
		} else if (this.calculator.getVectorProb(v)!=0 && this.viewP.getNumberOfPages()!=0 && this.viewR.getValidRules().size()!=0) {
			//randomly selecting a page and a rule
			int n = new Random().nextInt(this.viewP.getValidPages().size());
			Page p = this.viewP.getValidPages().get(n);
			n = new Random().nextInt(this.viewR.getValidRules().size());
			Rule r = this.viewR.getValidRules().get(n);
			ExtractedValue e = this.matrix.getValue(r, p);

			//requesting for user's answer
			answer = new LabeledValue(p, "+", e.getTextContent());
			return answerToForward(answer, v);

		} else {
			return "EXIT" + "§" + "false";
		}
	}


	public PageSet getPages() {
		return this.pages;
	}

	public String getExperimentID() {
		return experimentID;
	}

	public File getExperimentDir() {
		return experimentDir;
	}

	public double getThreshold() {
		return threshold;
	}


	public RuleSet getRules() {
		return rules;
	}

	public RulePageMatrix getMatrix() {
		return matrix;
	}

	public AbstractProbCalculator getProbCalculator() {
		return calculator;
	}


	public void setExperimentID(String experimentID) {
		this.experimentID = experimentID;
	}

	public void setPages(PageSet pages) {
		this.pages = pages;
	}

	public void setDistance(int dist) {
		rulesGenerator = new XPathRulesGenerator(dist);
		setNonVectorProb(dist);
	}

	public void setThreshold(double d) {
		this.threshold = d;
	}

	public void setMatrix(RulePageMatrix matrix) {
		this.matrix = matrix;
	}

	/**
	 * Each regular file in dir becomes one page, with its text as content and its file name as
	 * title, and subdirectories are not searched. These titles are what createAnswer matches
	 * against.
	 */
	public PageSet loadPages(File dir) throws IOException {
		MaterializedPageSet result = new MaterializedPageSet();

		for (File f: dir.listFiles())
		{
			if (!f.isDirectory())
				result.addPage(new Page(FileUtils.readFileToString(f), f.getName()));
		}

		return result;
	}


	/**
	 * Labels other than "+" or "-" go through Boolean.parseBoolean: "true" in any case becomes
	 * "+", and anything else, such as "yes", becomes "-". A null value is stored as an empty
	 * string.
	 */
	private LabeledValue createAnswer(String page, String value, int occurence, String posNeg) throws Exception {
		LabeledValue a = null;

		if( !posNeg.equals("+") && !posNeg.equals("-")) {
			boolean temp = Boolean.parseBoolean(posNeg);
			if (temp)
				posNeg = "+";
			else
				posNeg = "-";
		}
		
		if(value==null)
			value="";
		
		
		// The loop does not stop at the first match, so if two pages share a title the last one
		// wins. No match at all throws "wrong page".
		for (Page p : this.pages.getAllPages()) {
			if (p.getTitle().equals(page)) {
				a = new LabeledValue(p,posNeg,value,occurence);
			}
		}

		if (a == null)
			throw new RuntimeException("wrong page");


		return a;
	}
	
	private void initRulesNSpace(LabeledValue a) {

		List<LabeledValue> initial = new LinkedList<LabeledValue>();
		initial.add(a);

		this.rules = rulesGenerator.inferValidRuleSet(initial);
		matrix = new RulePageMatrix(this.pages, this.rules);

		//initializing view over the pageSet
		this.viewP = new ViewPageSet(this.matrix);
		this.viewP.makeInvalid(a.getPage());
		//initializing view over the ruleSet
		this.viewR = new ViewRuleSet(this.matrix);


		this.engine = new RuleEvaluator(this.matrix);
		// The calculator gets 1 - existVectorProb, so with distance 2 that is 1 - 0.94 = 0.06.
		this.calculator = new ProbCalculatorJava(this.pages, this.rules, this.matrix, 1-this.existVectorProb, this.th);

	}

	private String answerToForward(LabeledValue a, Vector v) {
		StringBuilder sb = new StringBuilder();
		sb.append("REQUEST_FEEDBACK");
		sb.append("§");
		sb.append(a.getPage().getTitle());
		sb.append("§");
		// An empty extracted value is sent as the literal text "null" so the field between
		// separators is never blank.
		if (a.getValueInPage().equals(""))
			sb.append("null");
		else
			sb.append(a.getValueInPage());
		sb.append("§");
		sb.append(a.getOccurrence());
		sb.append("§");
		sb.append(v.getRule().encode());
		return sb.toString();
	}

	private void saveRulesOnFile(Vector v) throws IOException {
		// Create file
		FileWriter fstream = new FileWriter(ConfigProperties.getInstance().getOutputPath() + File.separator + this.experimentID + ".txt");
		BufferedWriter out = new BufferedWriter(fstream);
		out.write(v.getRule().encode());
		//Close the output stream
		out.close();
		fstream.close();

	}

	/**
	 * Distances 0 to 3 map to 0.7, 0.9, 0.94 and 0.945, and any other value, negative ones
	 * included, maps to 0.95.
	 */
	private void setNonVectorProb(int d) {
		switch (d) {
		case 0: existVectorProb = 0.7; break;
		case 1: existVectorProb = 0.9; break;
		case 2: existVectorProb = 0.94; break;
		case 3: existVectorProb = 0.945; break;
		default: existVectorProb = 0.95; break;
		}
	}
}
