/*
 * Holds the tree of States explored while simulating user feedback on a rule-page matrix. A
 * constructor builds or accepts the root, computes its rule probabilities and flags, and seeds the
 * border. expandState then turns a border state into one child per simulated answer, each with
 * narrowed rules and pages, updated probabilities, flags and cost. Children equal to an already
 * known state go to doubles instead of the border, so the border only holds states not seen
 * before.
 */
package spacestate;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;

import model.LabeledValue;
import model.Rule;
import model.RulePageMatrix;
import model.Vector;
import model.ViewPageSet;
import model.ViewRuleSet;

import probability.AbstractProbCalculator;
import probability.ProbCalculatorJava;

import rules.RuleEvaluator;

import spacestate.functions.AnswersFactory;
import spacestate.functions.CostFunction;
import spacestate.functions.FinalFunction;
import spacestate.functions.GoalFunction;

import type.TypeHierarchy;

public class SearchSpace {

	private State root;
	private List<State> border;
	private List<State> allStates;
	/**
	 * Holds states reached again through another answer path; they are kept here and never
	 * expanded from the border.
	 */
	private List<State> doubles;
	private RulePageMatrix matrix;
	private RuleEvaluator engine;
	/**
	 * Holds the next id to hand out.
	 */
	private int IDincrease;
	private FinalFunction finalFunction;
	private GoalFunction goalFunction;
	private CostFunction costFunction;
	private ProbCalculatorJava pc;
	private TypeHierarchy th;

	public SearchSpace(State root, RulePageMatrix matrix,
			FinalFunction finalFunc, GoalFunction goal, CostFunction cost, 
			TypeHierarchy th) {
		this.th = th;
		this.finalFunction = finalFunc;
		this.goalFunction = goal;
		this.costFunction = cost;
		// Ids continue after the given root. With the extra increment at the end, a root with id 5
		// leads to a first child with id 7.
		this.IDincrease = root.getId() + 1;
		this.matrix = matrix;
		engine = new RuleEvaluator(this.matrix);
		this.root = root;
		pc = new ProbCalculatorJava(this.root, 0, th);
		this.root.setProbabilities(setProbList(pc, this.root));
		// Goal is tested before final, so a goal state is always flagged final as well.
		if (goalFunction.isGoal(this.root, this.matrix)) {
			this.root.setFinal(true);
			this.root.setGoal(true);
		} else if (finalFunction.isFinal(this.root)) {
			this.root.setFinal(true);
			this.root.setGoal(false);
		} else {
			this.root.setFinal(false);
			this.root.setGoal(false);
		}
		this.border = new LinkedList<State>();
		// A final root stays off the border, which leaves nothing to expand.
		if (!root.isFinal()) {
			this.border.add(root);
		}
		this.allStates = new LinkedList<State>();
		this.allStates.add(root);
		this.doubles = new LinkedList<State>();
		this.IDincrease++;
	}

	public SearchSpace(RulePageMatrix matrix,
			List<LabeledValue> initialFeedbacks, FinalFunction finalFunc,
			GoalFunction goal, CostFunction cost, TypeHierarchy th) {
		this.th = th;
		this.finalFunction = finalFunc;
		this.goalFunction = goal;
		this.costFunction = cost;
		this.IDincrease = 1;
		this.matrix = matrix;
		engine = new RuleEvaluator(this.matrix);
		ViewPageSet pages = new ViewPageSet(this.matrix, true);
		ViewRuleSet rules = new ViewRuleSet(this.matrix, true);
		// The root gets id 1, and the single increment at the end gives the first child id 2.
		this.root = new State(IDincrease, this, pages, rules, initialFeedbacks);
		pc = new ProbCalculatorJava(this.root, 0, th);
		this.root.setProbabilities(setProbList(pc, this.root));
		if (goalFunction.isGoal(this.root, this.matrix)) {
			this.root.setFinal(true);
			this.root.setGoal(true);
		} else if (finalFunction.isFinal(this.root)) {
			this.root.setFinal(true);
			this.root.setGoal(false);
		} else {
			this.root.setFinal(false);
			this.root.setGoal(false);
		}
		this.border = new LinkedList<State>();
		// The root joins the border whatever its flags; expanding a final root just removes it
		// from the border.
		this.border.add(root);
		this.allStates = new LinkedList<State>();
		this.allStates.add(root);
		this.doubles = new LinkedList<State>();
		this.IDincrease++;
	}

	/**
	 * Yields one probability per matrix rule whose vector holds values, in matrix order. Rules
	 * without values are skipped, so list positions need not match matrix rule positions.
	 */
	private List<Double> setProbList(AbstractProbCalculator pc, State s) {
		List<Double> result = new ArrayList<Double>();
		for (Rule r : matrix.getRules()) {
			Vector v = new Vector(s.getSpace().getMatrix(), r);
			if (v.containsValues()) {
				result.add(pc.getVectorProb(v));
			}
		}
		return result;
	}

	/**
	 * Returns false when s is not on the border. A final or goal state is only removed, without
	 * children. Otherwise s leaves the border and gains one child per simulated answer over its
	 * valid values.
	 */
	public boolean expandState(State s) {
		boolean result = false;
		if (border.contains(s)) {
			if (s.isFinal() || s.isGoal()) {
				result = border.remove(s);
			} else {
				border.remove(s);
				result = true;
				for (LabeledValue a : AnswersFactory.simulateFeedbacks(matrix
						.getAllValidValues(s.getValidRules(), s.getValidPages()))) {
					ViewRuleSet rules = engine.evaluateFromFeedback(a,
							s.getValidRules());
					// The child's page view works on a clone of the parent's bit set, so
					// invalidating a page leaves the parent unchanged.
					BitSet copyOfBitSet = (BitSet) s.getValidPages().getValids()
							.clone();
					ViewPageSet pages = new ViewPageSet(matrix, copyOfBitSet);
					// A positive answer takes its page out of the child's valid pages.
					if (a.isPositive()) {
						pages.makeInvalid(a.getPage());
					}
					// Each child gets its own copy of the feedback list, with its answer appended.
					List<LabeledValue> feedbacks = new LinkedList<LabeledValue>(
							s.getFeedbacks());
					feedbacks.add(a);
					State newState = new State(this.IDincrease, s, this, pages,
							rules, feedbacks);
					this.IDincrease++;
					// The space's calculator is cloned and updated with the child's full feedback
					// history, leaving the shared calculator untouched.
					AbstractProbCalculator pcClone = (AbstractProbCalculator) pc
							.clone();
					pcClone.updateProb(newState.getFeedbacks());
					newState.setProbabilities(setProbList(pcClone, newState));
					if (goalFunction.isGoal(newState, this.matrix)) {
						newState.setFinal(true);
						newState.setGoal(true);
					} else if (finalFunction.isFinal(newState)) {
						newState.setFinal(true);
						newState.setGoal(false);
					} else {
						newState.setFinal(false);
						newState.setGoal(false);
					}
					newState.setCost(costFunction.getCost(newState));
					s.addSon(newState);
					// Duplicates are judged by State.equals, meaning the same space, pages and
					// rules. A duplicate is still attached as a son and recorded in allStates, but
					// it goes to doubles instead of the border.
					if (!this.allStates.contains(newState)) {
						border.add(newState);
					} else {
						doubles.add(newState);
					}
					allStates.add(newState);
				}
			}
		}
		return result;
	}

	public State getRoot() {
		return root;
	}

	public List<State> getBorder() {
		return border;
	}

	public RulePageMatrix getMatrix() {
		return matrix;
	}

	public List<State> getAllStates() {
		return allStates;
	}

	public List<State> getDoubles() {
		return doubles;
	}

	public FinalFunction getFinalFunction() {
		return finalFunction;
	}

	public GoalFunction getGoalFunction() {
		return goalFunction;
	}

	public CostFunction getCostFunction() {
		return costFunction;
	}

	public AbstractProbCalculator getProbCalculator() {
		return this.pc;
	}
}
