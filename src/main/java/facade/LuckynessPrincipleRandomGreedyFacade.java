package facade;

import it.uniroma3.dia.resource.ResourceUtils;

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

/**
 * Queste classi rappresentano un 'facade' al sistema, la scelta di avere dei facade
 * è dettata dal fatto che ci sono troppe dipendenze da gestireper fare qualsiasi cosa col sistema
 * se non tramite questi punti di accesso
 * 
 * questa facade implementa un approccio random + greedy basato solo sulla differenza
 * di probabilità tra il vettore scelto e gli altri e sulla probabilità di scegliere 
 * un vettore invece di un pattern che vada bene per la nuova pagina
 */
public class LuckynessPrincipleRandomGreedyFacade implements SamplePolicyFacade {

	//parametri
	private String experimentID; //identifica l'esperimento che stiamo facendo
	private File experimentDir;   //identifica la path della directory di questo esperimento
	private double threshold;  //quella che e' stata richiesta x la situaz corrente
	private PageSet pages; //holds the whole set of pages to infer the mapping of
	private RuleSet rules; //holds the whole set of rules for the current state
	private RulePageMatrix  matrix; //the matrix
	private AbstractProbCalculator calculator; //the probabilistic calculator
	private ViewPageSet viewP; //keep a view on the page search space
	private ViewRuleSet viewR; //keep a view on the rules search space
	private RuleEvaluator engine; //the evaluating engine
	private double existVectorProb; //probabilita di esistenza del vettore
	private double minDifference;   //differenza di probabilita oltre la quale si sceglie il valore piu informativo invece di uno a caso
	private XPathRulesGenerator rulesGenerator; //utilizzato per inferire le regole dai valori iniziali
	private TypeHierarchy th = FixedTypeHierarchyFactory.createTypeHierarchy(); //gestore della gerarchia di tipi
	
	/**
	 * costruttore della facade principale
	 */
	public LuckynessPrincipleRandomGreedyFacade() {
		rulesGenerator = new XPathRulesGenerator();
		existVectorProb = 1.0; //non deve dire di no
	}
	
	/**
	 * costruttore della facade con limite di distanza sui nodi dei pattern
	 */
	public LuckynessPrincipleRandomGreedyFacade(int dist) {
		rulesGenerator = new XPathRulesGenerator(dist);
		setNonVectorProb(dist);
	}
	
	/**
	 * costruttore della facade con limite di distanza sui nodi dei pattern e minima differenza
	 */
	public LuckynessPrincipleRandomGreedyFacade(int dist, double diff) {
		this(dist);
		minDifference = diff;
	}

	@Override
	public void setUp(String Id, String dir, double d)
			throws IOException {
		experimentID = Id;
		experimentDir = ResourceUtils.getResourceFile(dir);		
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
			// The first call is always taken as positive regardless of expected, since it seeds
			// rule inference.
			answer = createAnswer(page,value,occurence,"+");
			initRulesNSpace(answer); //istanzia la matrice
		}
		else {
			answer = createAnswer(page,value,occurence,expected);
			calculator.updateProb(answer);
			//disable the page in the view having for sure the value extracted
			if(answer.isPositive())
				viewP.makeInvalid(answer.getPage());
			// The rule view is replaced, not updated in place, by what the engine keeps after this
			// feedback.
			viewR = engine.evaluateFromFeedback(answer,viewR);
		}

		//check per l'uscita e creazione della risposta da inviare
		Vector v = calculator.getMostLikelyVector();
		// Exit checks run in this order: threshold reached, then no probable vector, then no page
		// or rule left to ask about.
		if(calculator.getVectorProb(v) >= threshold) {
			saveRulesOnFile(v);
			return "EXIT§"+"true§"+v.getRule().encode(); //ritorno partc della regola
		}
		else if(calculator.getVectorProb(v) == 0) //nessun vettore ha piu' probabilita'
			return "EXIT§"+"false";
		else if(viewP.getValidPages().size() == 0 || viewR.getValidRules().size() == 0) //nessuna pagina/regola valida rimasta
			return "EXIT§"+"false";
		else {
			// Strictly greater: with minDifference unset (0.0) any positive gap takes the greedy
			// branch, and an exact tie with the second vector goes random.
			if(calculator.getProbabilityDifference() > minDifference) {
				ExtractedValue e = getMoreInformativeValue(v);
				answer = new LabeledValue(e.getPage(),"+",e.getTextContent());
			}
			else {
				// Both valid lists are non-empty here, because the exit branch above already
				// returned when either was empty.
				int n = new Random().nextInt(viewP.getValidPages().size());
				Page p = viewP.getValidPages().get(n);
				n = new Random().nextInt(viewR.getValidRules().size());
				Rule r = viewR.getValidRules().get(n); 
				ExtractedValue e = matrix.getValue(r,p);
				answer = new LabeledValue(p,"+",e.getTextContent());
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
	
	public double getNonVectorProb() {
		return getProbCalculator().getNonVectorProb();
	}
	
	public double getMinDifference() {
		return minDifference;
	}

	@Override
	public void setExperimentID(String experimentID) {
		this.experimentID = experimentID;
	}

	@Override
	public void setDistance(int dist) {
		rulesGenerator = new XPathRulesGenerator(dist);
		setNonVectorProb(dist);
	}
	
	@Override
	public void setPages(PageSet pages) {
		this.pages = pages;
	}

	@Override
	public void setThreshold(double d) {
		threshold = d;
	}

	@Override
	public void setMatrix(RulePageMatrix matrix) {
		this.matrix = matrix;
	}
	
	/**
	 * calcola la probabilita di esistenza del vettore a partire dalla distanza
	 */
	private void setNonVectorProb(int dist) {
		// Maps the pattern distance to a vector-existence probability (dist-1)/dist; e.g. dist 4
		// gives 0.75, so the calculator gets 0.25 as non-vector probability. MAX_VALUE is forced
		// to exactly 1.0, and 0 is forced to 0 instead of the negative infinity the division
		// yields.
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
		// Only the top level is read; subdirectories are skipped, and the file name becomes the
		// page title used by createAnswer.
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
		// Besides "+" and "-", accepts a boolean string: "true" in any case becomes "+", anything
		// else "-". posNeg must not be null.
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
		viewR = new ViewRuleSet(matrix,true);
		engine = new RuleEvaluator(matrix);
		// The calculator receives the non-vector probability, i.e. the complement of
		// existVectorProb; the default constructor makes it 0.
		calculator = new ProbCalculatorJava(pages,rules,matrix,1-existVectorProb,th);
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
		// An empty value is sent as "null", the counterpart of createAnswer turning a null value
		// into "".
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
		// One file per experiment id in the configured output path; FileWriter overwrites any
		// earlier content.
		FileWriter fstream = new FileWriter(ConfigProperties.getInstance().getOutputPath()+File.separator+experimentID+".txt");
		BufferedWriter out = new BufferedWriter(fstream);
		out.write(v.getRule().encode());
		out.close();
		fstream.close();
	}

	private ExtractedValue getMoreInformativeValue(Vector v) {
		// Starts from the first valid page, so that page is returned when no page shows any
		// disagreement; on ties the earlier page is kept.
		ExtractedValue result = v.getValue(viewP.getValidPages().get(0));
		int maxDisagree = 0;
		
		for(Page p : viewP.getValidPages()) {
			int disagree = 0;
			// Counts, per page, how many valid vectors extract something different from v; e.g. 1
			// on page A and 3 on page B makes B the requested page.
			for(Vector other : calculator.getValidVectors()) {
				if(!v.getValue(p).equals(other.getValue(p)))
					disagree++;
			}
			if(disagree > maxDisagree) {
				result = v.getValue(p);
				maxDisagree = disagree;
			}
		}
		
		return result;
	}

	

}
