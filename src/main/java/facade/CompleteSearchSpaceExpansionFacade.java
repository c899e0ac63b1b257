/*
 * Drives an interactive wrapper-learning session. The first call turns the user's example into a
 * rule set, a page matrix and a search space, then computes a best path of states. Each later call
 * moves to the child state for the user's answer and recomputes the path only when that state is
 * off it. Replies are §-separated strings: either EXIT with the goal flag, plus the chosen rule
 * when a goal is reached, or REQUEST_FEEDBACK naming the next page, value and occurrence to label.
 * setUp must run first so that pages are loaded.
 */
package facade;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import model.LabeledValue;
import model.MaterializedPageSet;
import model.Page;
import model.PageSet;
import model.RulePageMatrix;
import model.RuleSet;

import org.apache.commons.io.FileUtils;

import probability.AbstractProbCalculator;

import rules.xpath.XPathRulesGenerator;

import spacestate.BestGoalStateSearchAlgorithm;
import spacestate.SearchAlgorithm;
import spacestate.SearchSpace;
import spacestate.State;
import spacestate.functions.CostFunction;
import spacestate.functions.FinalFunction;
import spacestate.functions.GoalFunction;
import spacestate.functions.MaxProbGoalFunction;
import spacestate.functions.NoRulesPagesFinalFunction;
import spacestate.functions.StepsnProbCostFunction;

import type.FixedTypeHierarchyFactory;
import type.TypeHierarchy;

import util.ConfigProperties;

public class CompleteSearchSpaceExpansionFacade implements SamplePolicyFacade{
	
	private String experimentID;
	private File experimentDir;
	private double threshold;
	private TypeHierarchy th = FixedTypeHierarchyFactory.createTypeHierarchy();

	// relevant system entities
	private PageSet pages;
	private RuleSet rules;
	private RulePageMatrix matrix;
	private SearchSpace space;
	private SearchAlgorithm algorithm;
	
	/**
	 * The state reached by the answers so far. It starts at the space root and moves one child
	 * down per answer.
	 */
	private State currentState;
	/**
	 * Best path from the search algorithm; the state that follows currentState in it supplies the
	 * next question.
	 */
	private List<State> currentSolution;
	private FinalFunction finalF;
	private CostFunction costF;
	private GoalFunction goalF;
	
	private XPathRulesGenerator rulesGenerator;
	
	
	public CompleteSearchSpaceExpansionFacade(){
		rulesGenerator=new XPathRulesGenerator();
	}
	
	public CompleteSearchSpaceExpansionFacade(int dist){
		rulesGenerator=new XPathRulesGenerator(dist);
	}
	
	@Override
	public void setUp(String Id, String dir, double d) throws IOException {
		this.experimentID = Id;
		this.experimentDir = new File(dir);
		if (!experimentDir.exists() || !experimentDir.isDirectory())
			throw new RuntimeException("invalid Dir");
		this.threshold = d;
		pages = loadPages(experimentDir);
	}
	 
	@Override
	public String nextExample(String page, String value, int occurence,
			String expected) throws Exception {
		LabeledValue answer=null;
		State next=null;
		// A null space marks the first call. The first example is always labelled positive,
		// whatever expected holds.
		if (space == null) {
			answer = createAnswer(page, value, occurence, "+");
			initRulesNSpace(answer);
			currentSolution = algorithm.calculateSolution(space, currentState);
		} else {
			answer = createAnswer(page, value, occurence, expected);
			currentState=currentState.getSon(answer);
			// The plan is kept while the user's answers follow it; only a deviation triggers a new
			// search from the reached state.
			if(!currentSolution.contains(currentState))
				currentSolution = algorithm.calculateSolution(space, currentState);
		}
		// Goal is checked before final, so a state that is both still saves and returns its first
		// valid rule.
		if(currentState.isGoal()){
			this.saveRulesOnFile();
			return "EXIT§"+currentState.isGoal()+"§"+
					currentState.getValidRules().getValidRules().
							get(0).encode();
		}else if(currentState.isFinal()){
			return "EXIT§"+currentState.isGoal();
		}else if(this.currentSolution.size()==this.currentSolution.indexOf(currentState)+1){
			return "EXIT§"+currentState.isGoal();
		}else{
			next = currentSolution.get(
					currentSolution.indexOf(currentState)+1);
			// The next state's newest feedback is the labelled value the user is asked to confirm.
			answer=next.getFeedbacks().get(
					next.getFeedbacks().size()-1);
			return answerToForward(answer);
		}
	}
	
	
	public PageSet getPages(){
		return this.pages;
	}
	
	public String getExperimentID(){
		return this.experimentID;
	}
	
	public File getExperimentDir(){
		return this.experimentDir;
	}
	
	public double getThreshold(){
		return this.threshold;
	}
	
	public RuleSet getRules(){
		return this.rules;
	}
	
	@Override
	public RulePageMatrix getMatrix(){
		return this.matrix;
	}
	
	public SearchSpace getSpace(){
		return this.space;
	}
	
	public State getCurrentState(){
		return this.currentState;
	}
	
	public List<State> getCurrentSolution() {
		// Returns a read-only view. Before the first nextExample the solution is null, and
		// wrapping it throws NullPointerException.
		return Collections.unmodifiableList(currentSolution);
	}
	
	@Override
	public void setDistance(int dist){
		this.rulesGenerator.setDistance(dist);
	}
	
	@Override
	public PageSet loadPages(File dir) throws IOException {
		MaterializedPageSet result = new MaterializedPageSet();
		// Each regular file in the directory becomes one page titled by its file name;
		// subdirectories are skipped.
		for (File f : dir.listFiles())
			if (!f.isDirectory())
				result.addPage(new Page(FileUtils.readFileToString(f),
						f.getName()));
		return result;
	}

	private LabeledValue createAnswer(String page, String value, int occurence,
			String posNeg) throws Exception {
		LabeledValue a = null;
		//if a string is passed as value
		if (!posNeg.equals("+") && !posNeg.equals("-")) {
			if (Boolean.parseBoolean(posNeg))
				posNeg = "+";
			else
				posNeg = "-";
		}
		// A null value is stored as the empty string; answerToForward turns it back into "null".
		if(value==null)
			value="";
		// Pages are matched by title, and with repeated titles the last match wins. No match
		// raises "wrong page".
		for (Page p : pages.getAllPages())
			if (p.getTitle().equals(page))
				a = new LabeledValue(p, posNeg, value, occurence);
		if (a == null)
			throw new RuntimeException("wrong page");
		return a;
	}
	
	private void initRulesNSpace(LabeledValue a){
		List<LabeledValue> initial = new LinkedList<LabeledValue>();
		initial.add(a);
		rules = rulesGenerator.inferValidRuleSet(initial);
		matrix = new RulePageMatrix(pages, rules);
		// The current threshold is copied into the goal function here, so a later setThreshold
		// does not affect an existing space.
		goalF = new MaxProbGoalFunction(threshold);
		finalF = new NoRulesPagesFinalFunction();
		costF = new StepsnProbCostFunction();
		space = new SearchSpace(matrix, new LinkedList<LabeledValue>(
				initial), finalF, goalF, costF,th);
		algorithm = new BestGoalStateSearchAlgorithm();
		currentState = space.getRoot();
	}
	
	private String answerToForward(LabeledValue a){
		StringBuilder sb=new StringBuilder();
		sb.append("REQUEST_FEEDBACK");
		sb.append("§");
		sb.append(a.getPage().getTitle());
		sb.append("§");
		if(a.getValueInPage().equals(""))
			sb.append("null");
		else
			sb.append(a.getValueInPage());
		sb.append("§");
		sb.append(a.getOccurrence());
		return sb.toString();
	}
	
	/**
	 * Writes the first valid rule's encoding, or NO RULES, to <experimentID>.txt under the
	 * configured output path, overwriting any earlier file.
	 */
	private void saveRulesOnFile()throws IOException{
		FileWriter fstream = new FileWriter(ConfigProperties.getInstance().
				getOutputPath()+File.separator+this.experimentID+".txt");
	    BufferedWriter out = new BufferedWriter(fstream);
	    if(this.currentState.getValidRules().getNumberOfRules()>0)
	    	 out.write(this.currentState.getValidRules().
	    			 getValidRules().get(0).encode());
	    else
	    	out.write("NO RULES");
	    // Closing the buffered writer flushes the text; without it the file could stay empty.
	    out.close();
	    fstream.close();
	}

	@Override
	public void setExperimentID(String experimentID) {
		this.experimentID = experimentID;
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
	public void setMatrix(RulePageMatrix m) {
		this.matrix = m;
	}
	
	public AbstractProbCalculator getProbCalculator(){
		// Works only after the first nextExample has built the space; before that, space is null.
		return this.space.getProbCalculator();
	}
}
