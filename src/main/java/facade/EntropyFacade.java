/*
 * Runs the same question-and-answer protocol as the search-space facade, but keeps a probability
 * calculator over candidate rule vectors instead of planning a path. The first call infers rules
 * from a positive example and builds the matrix, a view of pages still open for questions, the
 * calculator and an entropy-based chooser. Each later answer updates the probabilities and, when
 * positive, removes its page from the view. The most likely vector ends the session once its
 * probability reaches threshold; otherwise the chooser picks the next value to ask about, sent
 * together with the current best rule.
 */
package facade;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import model.LabeledValue;
import model.MaterializedPageSet;
import model.Page;
import model.PageSet;
import model.RulePageMatrix;
import model.RuleSet;
import model.Vector;
import model.ViewPageSet;

import org.apache.commons.io.FileUtils;

import probability.AbstractProbCalculator;
import probability.ProbCalculatorJava;

import rules.xpath.XPathRulesGenerator;

import spacestate.functions.BestNextAnswer;
import spacestate.functions.EntropyBestNextAnswer;

import type.FixedTypeHierarchyFactory;
import type.TypeHierarchy;

import util.ConfigProperties;

public class EntropyFacade implements SamplePolicyFacade{
	
	private String experimentID;
	private File experimentDir;
	private double threshold;
	/**
	 * Prior probability that some candidate vector holds. The calculator receives one minus it,
	 * and after each question it is refreshed from the calculator.
	 */
	private double existVectorProb;
	private TypeHierarchy th = FixedTypeHierarchyFactory.createTypeHierarchy();

	// relevant system entities
	private PageSet pages;
	private RuleSet rules;
	private RulePageMatrix matrix;
	private AbstractProbCalculator calculator;
	private ViewPageSet viewP;
	private BestNextAnswer nextAnswerFunction;
	
	private XPathRulesGenerator rulesGenerator;
	

	public EntropyFacade(){
		this.rulesGenerator=new XPathRulesGenerator();
		// With this constructor the prior is 1, so the calculator starts with a zero no-vector
		// probability.
		this.existVectorProb=1;
	}
	
	public EntropyFacade(int dist){
		this.rulesGenerator=new XPathRulesGenerator(dist);
		this.setNonVectorProb(dist);
	}
	
	@Override
	public void setUp(String Id, String dir, double d) throws IOException{
		this.experimentID = Id;
		this.experimentDir = new File(dir);
		if (!this.experimentDir.exists() || !this.experimentDir.isDirectory())
			throw new RuntimeException("invalid Dir");
		this.threshold = d;
		this.pages = loadPages(this.experimentDir);
	}
	
	@Override
	public String nextExample(String page, String value, int occurence,
			String expected) throws Exception {
		LabeledValue answer=null;
		// A null matrix marks the first call, so setMatrix also decides which branch runs.
		if (this.matrix == null) {
			answer = createAnswer(page, value, occurence, "+");
			initRulesNSpace(answer);
		} else {
			answer = createAnswer(page, value, occurence, expected);
			calculator.updateProb(answer);
			// Only positively labelled pages leave the view; negatively labelled pages stay
			// available for further questions.
			if(answer.isPositive())
				viewP.makeInvalid(answer.getPage());
		}
		Vector v=calculator.getMostLikelyVector();
		// A probability at or above threshold wins even if pages remain: with threshold 0.9 and a
		// best vector at 0.92, the rule is saved and the session exits.
		if(calculator.getVectorProb(v)>=threshold){
			//return v
			this.saveRulesOnFile(v);
			return "EXIT§true§"+v.getRule().encode();
		}else if(calculator.getVectorProb(v)<=0||this.viewP.getNumberOfPages()==0){
			//return exit
			return "EXIT§false";
		}else{
			answer=this.nextAnswerFunction.getBestAnswer(viewP, calculator.getValidVectors());
			// Refreshed after each question, so getExistVectorProb reports the calculator's latest
			// estimate rather than the initial prior.
			this.existVectorProb=1-this.calculator.getNonVectorProb();
			return answerToForward(answer,v);
		}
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
	
	public double getExistVectorProb(){
		return this.existVectorProb;
	}
	

	public PageSet getPages() {
		return pages;
	}


	@Override
	public RulePageMatrix getMatrix() {
		return matrix;
	}
	
	public AbstractProbCalculator getProbCalculator(){
		return this.calculator;
	}
	
	@Override
	public void setExperimentID(String experimentID) {
		this.experimentID = experimentID;
	}

	@Override
	public void setDistance(int dist){
		// Replaces the generator and resets the prior; an already built calculator keeps the prior
		// it was created with.
		this.rulesGenerator=new XPathRulesGenerator(dist);
		this.setNonVectorProb(dist);
	}
	
	@Override
	public void setPages(PageSet pages) {
		this.pages = pages;
	}

	@Override
	public void setThreshold(double d) {
		this.threshold = d;
	}

	@Override
	public void setMatrix(RulePageMatrix matrix) {
		this.matrix = matrix;
	}
	
	private void setNonVectorProb(int dist){
		// Maps the distance to the prior: 0 gives 0.7, 1 gives 0.9, 2 gives 0.94, 3 gives 0.945,
		// and any other value, negatives included, gives 0.95.
		switch(dist){
		case 0:
			existVectorProb=0.7;
			break;
		case 1:
			existVectorProb=0.9;
			break;
		case 2: 
			existVectorProb=0.94;
			break;
		case 3:
			existVectorProb=0.945;
			break;
		default:
			existVectorProb=.95;
		}
	}
	
	@Override
	public PageSet loadPages(File dir) throws IOException {
		MaterializedPageSet result = new MaterializedPageSet();
		for (File f : dir.listFiles())
			if (!f.isDirectory())
				result.addPage(new Page(FileUtils.readFileToString(f),
						f.getName()));
		return result;
	}

	/**
	 * Parses labels as the other facade does: + or -, or a boolean string mapped to + for "true"
	 * and - otherwise. The page is matched by title, and an unknown title throws.
	 */
	private LabeledValue createAnswer(String page, String value, int occurence,
			String posNeg) throws Exception {
		LabeledValue a = null;
		// if a string is passed as value
		if (!posNeg.equals("+") && !posNeg.equals("-")) {
			if (Boolean.parseBoolean(posNeg))
				posNeg = "+";
			else
				posNeg = "-";
		}
		if (value == null)
			value = "";
		for (Page p : pages.getAllPages())
			if (p.getTitle().equals(page))
				a = new LabeledValue(p, posNeg, value, occurence);
		if (a == null)
			throw new RuntimeException("wrong page");
		return a;
	}

	private void initRulesNSpace(LabeledValue a) {
		List<LabeledValue> initial=new LinkedList<LabeledValue>();
		initial.add(a);
		this.rules=rulesGenerator.inferValidRuleSet(initial);
		this.matrix=new RulePageMatrix(pages,rules);
		this.viewP=new ViewPageSet(matrix);
		// The example's page is removed at once so that it is never offered as a question.
		this.viewP.makeInvalid(a.getPage());
		// Receives 1 - existVectorProb as the no-vector probability; for example, distance 1
		// yields 0.1.
		this.calculator=new ProbCalculatorJava(pages, rules,
				matrix,1-existVectorProb,th);
		this.nextAnswerFunction=new EntropyBestNextAnswer(matrix);
	}

	private String answerToForward(LabeledValue a,Vector v) {
		StringBuilder sb = new StringBuilder();
		sb.append("REQUEST_FEEDBACK");
		sb.append("§");
		sb.append(a.getPage().getTitle());
		sb.append("§");
		if (a.getValueInPage().equals(""))
			sb.append("null");
		else
			sb.append(a.getValueInPage());
		sb.append("§");
		sb.append(a.getOccurrence());
		sb.append("§");
		// Unlike the search-space facade, the request carries the current best rule's encoding as
		// a fifth field.
		sb.append(v.getRule().encode());
		return sb.toString();
	}

	/**
	 * Overwrites <experimentID>.txt under the configured output path with the winning vector's
	 * rule encoding.
	 */
	private void saveRulesOnFile(Vector v) throws IOException {
		FileWriter fstream = new FileWriter(ConfigProperties.getInstance()
				.getOutputPath() + File.separator + experimentID + ".txt");
		BufferedWriter out = new BufferedWriter(fstream);
		out.write(v.getRule().encode());
		out.close();
		fstream.close();
	}
	
	public double getNonVectorProb(){
		return 1-this.existVectorProb;
	}
}
