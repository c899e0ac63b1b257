package facade;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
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

import spacestate.BestGoalStateSearchAlgorithm;
import spacestate.SearchAlgorithm;
import spacestate.SearchSpace;
import spacestate.State;
import spacestate.functions.BestNextAnswer;
import spacestate.functions.CostFunction;
import spacestate.functions.EntropyBestNextAnswer;
import spacestate.functions.FinalFunction;
import spacestate.functions.GoalFunction;
import spacestate.functions.KLDivNextAnswer;
import spacestate.functions.MaxProbGoalFunction;
import spacestate.functions.NoRulesPagesFinalFunction;
import spacestate.functions.StepsnProbCostFunction;

import type.FixedTypeHierarchyFactory;
import type.TypeHierarchy;

import util.ConfigProperties;

/**
 * Queste classi rappresentano un 'facade' al sistema, la scelta di avere dei facade
 * è dettata dal fatto che ci sono troppe dipendenze da gestireper fare qualsiasi cosa col sistema
 * se non tramite questi punti di accesso
 * 
 * qui si implementa un approccio euristico migliorato sull'euristica piu semplice
 * si utilizza il principio di differenza di probabilita come metrica per raggiungere un obiettivo
 */
public class LuckynessPrincipleSearchSpaceFacade implements SamplePolicyFacade {

	//parametri
	private String experimentID; //identifica l'esperimento che stiamo facendo
	private File experimentDir;   //identifica la path della directory di questo esperimento
	private double threshold;  //quella che e' stata richiesta x la situaz corrente
	private int nextFuncCode; //utilizzata per scegliere quale funzione della prossima domanda istanziare
	private PageSet pages; //holds the whole set of pages to infer the mapping of
	private RuleSet rules; //holds the whole set of rules for the current state
	private RulePageMatrix  matrix; //the matrix
	private AbstractProbCalculator calculator; //the probabilistic calculator
	private ViewPageSet viewP; //keep a view on the page search space
	private double existVectorProb; //probabilita di esistenza del vettore
	private BestNextAnswer nextAnswerFunction; //funzione che permette di trovare la prossima domanda da fare
	private double minDifference;   //differenza di probabilita oltre la quale si usa lo spazio degli stati
	private SearchSpace space;		//lo spazio degli stati
	private State currentState; 	//lo stato sullo spazio di ricerca
	private SearchAlgorithm alg;	//implementa l'algoritmo di ricerca che conosciamo
	private List<LabeledValue> answers; //utilizzata per tenere salvate le risposte
	private FinalFunction finalF;	//riconosce gli stati finali dello spazio
	private CostFunction costF;		//costo degli stati dello spazio
	private GoalFunction goalF;		//riconosce gli stati obiettivo dello spazio
	private List<State> currentSolution; //cammino di stati della soluzione corrente
	private XPathRulesGenerator rulesGenerator; //utilizzato per inferire le regole dai valori iniziali
	private TypeHierarchy th = FixedTypeHierarchyFactory.createTypeHierarchy(); //gestore della gerarchia di tipi
	
	/**
	 * costruttore della facade principale
	 */
	public LuckynessPrincipleSearchSpaceFacade() {
		rulesGenerator = new XPathRulesGenerator();
		existVectorProb = 1.0; //non deve dire di no
		answers = new ArrayList<LabeledValue>();
	}
	
	/**
	 * costruttore della facade con limite di distanza sui nodi dei pattern
	 */
	public LuckynessPrincipleSearchSpaceFacade(int dist) {
		rulesGenerator = new XPathRulesGenerator(dist);
		setNonVectorProb(dist);
		nextFuncCode = 1;
		answers = new ArrayList<LabeledValue>();
	}
	
	/**
	 * costruttore della facade con limite di distanza sui nodi dei pattern, funzione da istanziare e minima differenza
	 */
	public LuckynessPrincipleSearchSpaceFacade(int dist, int nextFunc, double diff) {
		this(dist);
		nextFuncCode = nextFunc;
		minDifference = diff;
		answers = new ArrayList<LabeledValue>();
	}

	@Override
	public void setUp(String Id, String dir, double d)
			throws IOException {
		experimentID = Id;
		// Here dir is taken as a plain filesystem path.
		experimentDir = new File(dir);		
		if(experimentDir.exists() && experimentDir.isDirectory()) {
			threshold = d;
			pages = loadPages(experimentDir);
		}
		else
			throw new RuntimeException("invalid Dir");
	}

	@Override
	public String nextExample(String page, String value, int occurence, String expected) throws Exception {
		LabeledValue answer = null;
		
		//al primo giro controllo di inizializzare tutta la matrice
		//poi uso la stessa come struttura dati dimodo che al passo successivo
		//ritrovi lo stato che le era servito finora per fare un task
		if(matrix == null) {
			answer = createAnswer(page,value,occurence,"+");
			// Every answer, the first included, is appended in arrival order, because the search
			// space is built from this list when it is created.
			answers.add(answer);
			initRulesNSpace(answer); //istanzia la matrice
		}
		else {
			answer = createAnswer(page,value,occurence,expected);
			answers.add(answer);
			calculator.updateProb(answer);
			//disable the page in the view having for sure the value extracted
			if(answer.isPositive())
				viewP.makeInvalid(answer.getPage());
		}

		//check per l'uscita e creazione della risposta da inviare
		Vector v = calculator.getMostLikelyVector();
		if(calculator.getVectorProb(v) >= threshold) {
			saveRulesOnFile(v);
			return "EXIT§"+"true§"+v.getRule().encode(); //ritorno partc della regola
		}
		else if(calculator.getVectorProb(v) == 0 || viewP.getNumberOfPages() == 0) //nessun vettore probabile o nessuna pagina rimasta
			return "EXIT§"+"false";
		else {
			// Above minDifference the state-space search drives the questions; otherwise the
			// ranking function does and the space is dropped.
			if(calculator.getProbabilityDifference() > minDifference) {
				// Built lazily from all answers gathered so far, so a space dropped in the other
				// branch is rebuilt from the full history.
				if(space == null) {
					goalF = new MaxProbGoalFunction(threshold);
					finalF = new NoRulesPagesFinalFunction();
					costF = new StepsnProbCostFunction();
					space = new SearchSpace(matrix,answers,finalF,goalF,costF,th);
					currentState = space.getRoot();
					//creo lo spazio degli stati e calcolo della prima soluzione
					alg = new BestGoalStateSearchAlgorithm();
					currentSolution = alg.calculateSolution(space,currentState);
					
					//check speciale per il primo giro
					if(currentState.isGoal()) {
						saveRulesOnFile(v);
						return "EXIT§"+"true§"+v.getRule().encode(); //ritorno partc della regola
					}
					else if(currentState.isFinal()) {
						return "EXIT§"+"false";
					}

				}
				else {
					//trovo lo stato in cui sono e controllo la soluzione
					//la soluzione e' un goal?
					//la soluzione e' finale?
					//ricalcolo la soluzione se non è nel mio path
					currentState = currentState.getSon(answer);

					if(currentState.isGoal()) {
						//memorizza regole correnti e di conseguenza il vettore
						saveRulesOnFile(v);
						return "EXIT§"+"true§"+v.getRule().encode(); //ritorno partc della regola
					}
					else if(currentState.isFinal()) {
						//ritorna errore
						return "EXIT§"+"false";
						
					}
					else if(!currentSolution.contains(currentState)){
						//ricalcola il cammino
						currentSolution = alg.calculateSolution(space,currentState);
					}
				}
				answer = getNextAnswer();
			}
			else {
				answer = nextAnswerFunction.getBestAnswer(viewP,calculator.getValidVectors());
				// Forces a fresh search space, rebuilt from all answers, the next time the
				// difference exceeds minDifference.
				space = null; //dropper lo spazio in caso di ritorno a versione old school
			}
			return answerToForward(answer,v);
		}
	}
	

	/************************
	 * following support methods are mostly getters and setter
	 * at the moment
	 ************************/
	
	public PageSet getPages() {
		return pages;
	}
	
	public RuleSet getRules() {
		return rules;
	}
	
	@Override
	public RulePageMatrix getMatrix() {
		return matrix;
	}
	
	public AbstractProbCalculator getProbCalculator() {
		return calculator;
	}
	

	public SearchSpace getSpace() {
		return space;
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
	public void setDistance(int dist) {
		rulesGenerator = new XPathRulesGenerator(dist);
		setNonVectorProb(dist);
	}

	@Override
	public void setThreshold(double d) {
		threshold = d;
	}

	@Override
	public void setMatrix(RulePageMatrix matrix) {
		this.matrix = matrix;
	}
	
	private void setNonVectorProb(int dist) {
		// Same mapping as the random-greedy facade: dist 4 gives 0.75, MAX_VALUE gives 1.0, 0
		// gives 0.
		this.existVectorProb = (dist - 1.0) / dist;
		if(dist == Integer.MAX_VALUE)
			this.existVectorProb = 1.0;
		else if(dist == 0)
			this.existVectorProb = 0;
	}

	/**
	 * loads all the html file in the specified directory
	 */
	@Override
	public PageSet loadPages(File dir) throws IOException {
		MaterializedPageSet result = new MaterializedPageSet();
		for(File f : dir.listFiles()) {
			if(!f.isDirectory())
				result.addPage(new Page(FileUtils.readFileToString(f),f.getName()));
		}
		return result;
	}


	/**********************
	 * private methods
	 * 
	 **************/
	private LabeledValue createAnswer(String page, String value, int occurence, String posNeg) throws Exception {
		LabeledValue result = null;
		if(!posNeg.equals("+") && !posNeg.equals("-")) {
			if(Boolean.parseBoolean(posNeg))
				posNeg = "+";
			else
				posNeg = "-";
		}
		if(value == null)
			value = "";
		//ogni pagina e' gia stata caricata dal coltrollore, ora la prendo e la metto in relazione
		//con gli altri campi della risposta se l'ho trovata
		for(Page p : pages.getAllPages()) {
			if(p.getTitle().equals(page))
				result= new LabeledValue(p,posNeg,value,occurence);
		}

		if(result == null)
			throw new RuntimeException("wrong page");
		return result;
	}

	/**
	 * crea una regola partendo da una risposta
	 * 
	 * serve quando e' primo giro, conosco dunque l'insieme di pagine, l'insieme di regole 
	 * e la matrice insieme alle viste derivate
	 */
	private void initRulesNSpace(LabeledValue answer) {
		//creazione indotta di tutti gli oggetti
		//utilizzo il generatore di regole xpath che non bisogno dal primo answer
		//di inferire la regola sensata di partenza
		List<LabeledValue> initial = new LinkedList<LabeledValue>();
		initial.add(answer);
		rules = rulesGenerator.inferValidRuleSet(initial);
		matrix = new RulePageMatrix(pages,rules);
		viewP = new ViewPageSet(matrix);
		viewP.makeInvalid(answer.getPage()); //setto la pagina appena usata come invalida, non ha piu' informazioni da darmi
		calculator = new ProbCalculatorJava(pages,rules,matrix,1-existVectorProb,th);
		// Code 1 selects the KL-divergence function; any other code, including the 0 left by the
		// default constructor, selects entropy.
		if(nextFuncCode == 1)
			nextAnswerFunction = new KLDivNextAnswer(matrix);
		else
			nextAnswerFunction = new EntropyBestNextAnswer(matrix);
	}
	
	/**
	 * costruisce l'oggetto risposta da mandare indietro
	 */
	private String answerToForward(LabeledValue a, Vector v) {
		StringBuilder sb = new StringBuilder();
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
		sb.append("§");
		sb.append(v.getRule().encode());
		return sb.toString();
	}
	
	private void saveRulesOnFile(Vector v) throws IOException {
		FileWriter fstream = new FileWriter(ConfigProperties.getInstance().getOutputPath()+File.separator+experimentID+".txt");
		BufferedWriter out = new BufferedWriter(fstream);
		out.write(v.getRule().encode());
		out.close();
		fstream.close();
	}
	
	//l'ultima risposta dello stato successivo a quello corrente nella soluzione
	private LabeledValue getNextAnswer() {
		// The step to ask next is the state following the current one on the solution path; the
		// last feedback of that state is the question leading into it.
		int currentIndex = currentSolution.indexOf(currentState);
		return currentSolution.get(currentIndex+1).getFeedbacks().get(currentSolution.get(currentIndex+1).getFeedbacks().size()-1);
	}

	
}
