/*
 * Runs the interactive rule-learning session with a hybrid choice of questions. setUp loads the
 * folder's files as pages; the first nextExample call labels its example positive and builds
 * rules, the rule/page matrix, the open-page view, the calculator and the next-answer function
 * chosen by nextFuncCode. Later calls feed answers into the calculator and close pages that got
 * positive answers. While no vector reaches the threshold, a calculator probability difference
 * above minDifference sends the question to the page where valid vectors disagree most with the
 * best one. Otherwise the KL-divergence or entropy function picks it.
 */
package facade;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import model.ExtractedValue;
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

import rules.xpath.XPathLabelledRulesGenerator;
import rules.xpath.XPathRelativeRulesGenerator;
import rules.xpath.XPathRulesGenerator;

import spacestate.functions.BestNextAnswer;
import spacestate.functions.EntropyBestNextAnswer;
import spacestate.functions.KLDivNextAnswer;

import type.FixedTypeHierarchyFactory;
import type.TypeHierarchy;

import util.ConfigProperties;

public class LuckynessPrincipleGreedyFacade implements SamplePolicyFacade {

	/**
	 * Fallback prior used by setNonVectorProb when the computed one is below 0.5.
	 */
	private static final double BASEPROB = 0.7;
	private String experimentID;
	private File experimentDir;
	private double threshold;
	/**
	 * 1 selects KLDivNextAnswer and any other value EntropyBestNextAnswer; the no-argument
	 * constructor leaves it at 0, giving entropy.
	 */
	private int nextFuncCode;
	private PageSet pages; 

	private RuleSet rules;
	private RulePageMatrix matrix;
	private AbstractProbCalculator calculator;
	private ViewPageSet viewP;
	private double existVectorProb;
	private BestNextAnswer nextAnswerFunction;
	/**
	 * The calculator's probability difference must exceed this, strictly, for the greedy
	 * disagreement pick to be used; it is 0 unless the three-argument constructor sets it.
	 */
	private double minDifference;
	private XPathRulesGenerator rulesGenerator;

	private TypeHierarchy th = FixedTypeHierarchyFactory.createTypeHierarchy();


	public LuckynessPrincipleGreedyFacade(){
		// make sure the shared generator instances exist
		XPathLabelledRulesGenerator.getInstance();
		XPathRelativeRulesGenerator.getInstance();
		this.rulesGenerator = new XPathRulesGenerator();
		this.existVectorProb = 1;
	}

	public LuckynessPrincipleGreedyFacade(int dist){
		this.rulesGenerator = new XPathRulesGenerator(dist);
		this.setNonVectorProb(dist);
		// With a distance, questions default to the KL-divergence function.
		this.nextFuncCode = 1;
	}

	public LuckynessPrincipleGreedyFacade(int dist, int nextFunc, double diff){
		// Runs the distance constructor first, then overrides the function code and sets the
		// minimum difference.
		this(dist);
		this.nextFuncCode = nextFunc;
		this.minDifference = diff;
	}

	
	
	public void setUp(String Id, String dir, double d) throws IOException{
		this.experimentID = Id;
		this.experimentDir = new File(dir);
		if (!this.experimentDir.exists()||!this.experimentDir.isDirectory()) throw new RuntimeException("invalid Dir");
		this.threshold = d;
		this.pages = loadPages(this.experimentDir);
	}

	public String nextExample(String page, String value, int occurence, String expected) throws Exception{
		LabeledValue answer = null;

		// A null matrix marks the first call, whose example is taken as positive and seeds the
		// rule space.
		if (this.matrix == null){
			answer = this.createAnswer(page, value, occurence, "+");
			this.initRulesNSpace(answer);
		}else{
			answer = this.createAnswer(page, value, occurence, expected);
			this.calculator.updateProb(answer);
			//update valid page
			if (answer.isPositive()){
				// A page with a positive answer is no longer offered as a question.
				this.viewP.makeInvalid(answer.getPage());
			}

		}

		//if there is a vector that has a probability higher than the threshold.
		Vector v = this.calculator.getMostLikelyVector();
		
		// Inclusive threshold; success saves the rule to the output folder and returns its
		// encoding.
		if (this.calculator.getVectorProb(v) >= this.threshold){
			this.saveRulesOnFile(v);
			return "EXIT§true§"+ v.getRule().encode();
		}else if (this.calculator.getVectorProb(v) != 0 && this.viewP.getNumberOfPages()!=0){
			// Both question paths need at least one open page, which the enclosing test ensures.
			if (this.calculator.getProbabilityDifference()>this.minDifference){	
				ExtractedValue e = this.getMoreInformativeValue(v);
				answer = new LabeledValue(e.getPage(),"+", e.getTextContent());
				return answerToForward(answer, v);
			}
			
			// Reached when the difference does not exceed minDifference; the configured function
			// chooses from open pages and valid vectors, while the message still carries v's rule.
			answer = this.nextAnswerFunction.getBestAnswer(this.viewP, this.calculator.getValidVectors());
			return answerToForward(answer, v);
		}else{
			// Failure when the best vector has zero probability or no page is left.
			return "EXIT§false";	
		}

	}


	//getters

	public PageSet getPages() {
		return pages;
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
	
	/**
	 * Delegates to the calculator, which exists only after the first nextExample.
	 */
	public double getNonVectorProb() {
		return this.getProbCalculator().getNonVectorProb();
	}
	
	public double getMinDifference() {
		return minDifference;
	}

	//setters

	@Override
	public void setExperimentID(String experimentID) {
		this.experimentID = experimentID;
	}

	@Override
	public void setPages(PageSet pages) {
		this.pages = pages;

	}

	@Override
	public void setDistance(int dist){
		// The new generator and prior are read only in initRulesNSpace, so they matter only before
		// the first nextExample.
		this.rulesGenerator = new XPathRulesGenerator(dist);
		this.setNonVectorProb(dist);

	}

	@Override
	public void setThreshold(double d) {
		this.threshold = d;
	}

	@Override
	public void setMatrix(RulePageMatrix matrix) {
		// A non-null matrix set here makes nextExample skip the first-call setup.
		this.matrix = matrix;
	}


	private void setNonVectorProb(int dist) {
		// Examples: dist 3 gives about 0.667 and is kept; dist 2 gives exactly 0.5 and is kept;
		// dist 1 gives 0 and dist 0 gives negative infinity, both replaced by 0.7.
		this.existVectorProb = (dist - 1.0)/dist;
		if (dist == Integer.MAX_VALUE){
			this.existVectorProb = 1.0;
		}else if (this.existVectorProb < 0.5){
			this.existVectorProb = BASEPROB;
		}

	}

	@Override
	public PageSet loadPages(File dir) throws IOException{
		MaterializedPageSet result = new MaterializedPageSet();
		for(File f : dir.listFiles()){
			if (!f.isDirectory()){
				result.addPage(new Page(FileUtils.readFileToString(f), f.getName()));
			}
		}
		return result;
	}

	private LabeledValue createAnswer(String page, String value, int occurence, String posNeg) throws Exception{
		LabeledValue a = null;

		// boolean labels are mapped to "+" / "-"
		if (!(posNeg.equals("+") || posNeg.equals("-") )) {
			// Non-"+"/"-" labels are parsed as booleans: "true" in any letter case maps to "+",
			// all else to "-".
			if (Boolean.parseBoolean(posNeg)) {
				posNeg = "+";
			} else { 
				posNeg = "-";
			}
		}

		// A null value is stored as empty, later sent as the literal null.
		if (value == null) value = "";

		for(Page p : this.pages.getAllPages()){

			// The scan does not stop early, so the last page with a matching title is used; none
			// matching throws.
			if (p.getTitle().equals(page)){
				a = new LabeledValue(p,posNeg,value,occurence);
			}
		}

		if (a == null) throw new RuntimeException("wrong page");
		return a;
	}

	private void initRulesNSpace(LabeledValue a){
		List<LabeledValue> initial = new LinkedList<LabeledValue>();
		initial.add(a);
		this.rules = this.rulesGenerator.inferValidRuleSet(initial);
		this.matrix = new RulePageMatrix(this.pages, this.rules);
		this.viewP = new ViewPageSet(matrix);
		this.viewP.makeInvalid(a.getPage());
		// The calculator gets 1 - existVectorProb, for example 0.3 when the prior fell back to
		// 0.7.
		this.calculator = new ProbCalculatorJava(this.pages, this.rules, this.matrix, 1-this.existVectorProb, this.th);
		if (this.nextFuncCode==1){
			this.nextAnswerFunction = new KLDivNextAnswer(this.matrix);
		}else{
			this.nextAnswerFunction = new EntropyBestNextAnswer(this.matrix);
		}

	}

	private String answerToForward(LabeledValue a, Vector v) {
		StringBuilder sb = new StringBuilder();
		sb.append("REQUEST_FEEDBACK");
		sb.append("§"); 

		sb.append(a.getPage().getTitle()); 
		sb.append("§");

		if (a.getValueInPage().equals("")) sb.append("null"); else sb.append(a.getValueInPage());
		sb.append("§");
		sb.append(a.getOccurrence());
		sb.append("§");
		sb.append(v.getRule().encode());

		return sb.toString();

	}

	private void saveRulesOnFile(Vector v) throws IOException{
		// Overwrites outputPath/experimentID.txt with the encoded rule.
		FileWriter fstream = new FileWriter(ConfigProperties.getInstance().getOutputPath() + File.separator + this.experimentID + ".txt");
		BufferedWriter out = new BufferedWriter(fstream);
		out.write(v.getRule().encode());

		out.close();
		fstream.close();
	}
	
	/**
	 * Scores each open page by how many valid vectors extract a value different from v there, and
	 * returns v's value on the highest scorer. Example: scores 0, 3, 3 pick the second page, since
	 * ties keep the earlier one; all zeros keep the first valid page's value.
	 */
	private ExtractedValue getMoreInformativeValue(Vector v) {
		ExtractedValue result = v.getValue(this.viewP.getValidPages().get(0));
		int maxDisagree = 0;
		
		for (Page p : this.viewP.getValidPages()){
			
			int disagree = 0;
			for (Vector other: this.calculator.getValidVectors()){
				
				if (!v.getValue(p).equals(other.getValue(p))){
					disagree++;
				}
			}
			if (disagree > maxDisagree){
				result = v.getValue(p);
				maxDisagree = disagree;
			}
			
		}
		
		return result;
	}
}
