/*
 * Runs one comparison experiment over every case in ExperimentsCases, either sequentially through
 * dirAnalysis or concurrently through one DomainAnalysisTask per case, then writes a summary file.
 * For each case attribute, a fresh baseline and fresh comparison algorithms each run a question
 * loop against an AutomaticResponderFile until their response carries the end prefix. Each
 * attribute's results go into three parallel lists: a name, a dash-terminated string of question
 * counts, and a dash-terminated string of correctness values, with the baseline always in column
 * 0. printSummary reads these lists back by index, so the three lists must stay the same length
 * and aligned.
 */
package experiment;

import syvalix.SyvaLixFacade;
import syvalix.CommandParser;

import experiment.responder.AutomaticResponderFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import model.MaterializedPageSet;
import model.PageSet;
import model.RulePageMatrix;

import rules.xpath.XPathRule;

import util.ConfigProperties;

/**
 * Questa classe esegue l'esperimento completo e stampa in un file un riassunto
 */
public class SingleExperiment implements Runnable{
	
	private double threshold;
	private int distance;
	private List<String> queriesNeeded; 
	private List<String> domainName;
	private List<String> accuracyPercentage;
	private ExperimentsCases cases;
	private SyvaLixFacade baseAlgorithm;
	private List<SyvaLixFacade> toCompareAlgorithm;
	private double accThreashold;
	private double probThreashold;
	private int maxDistance;
	private int minDistance;
	
	public SingleExperiment(ExperimentsCases cases,
			SyvaLixFacade baseAlgorithm,
			List<SyvaLixFacade> toCompare, 
			int min, int max,
			double probt, double acct){
		this.cases=cases;
		this.baseAlgorithm= baseAlgorithm;
		this.toCompareAlgorithm=toCompare;
		this.minDistance = min;
		this.maxDistance = max;
		// distance and threshold are copies of max and probt, reported only through getDistance
		// and getThreshold.
		this.distance = max;
		this.probThreashold = probt;
		this.threshold = probt;
		this.accThreashold = acct;
		queriesNeeded = new ArrayList<String>();
		domainName = new ArrayList<String>();
		accuracyPercentage = new ArrayList<String>();	
	}
	
	@Override
	public void run(){
		try{
			// The configuration picks the path; any exception is printed and swallowed, so run
			// never propagates failures.
			if (ConfigProperties.getInstance().concurrent()){
				concurrentExperiment();
			}else{
				experiment();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void concurrentExperiment() throws IOException{
		ExecutorService service = new ScheduledThreadPoolExecutor(Runtime.getRuntime().availableProcessors());
		// The completion service hands back results in the order tasks finish, not the order they
		// were submitted, so summary rows follow completion order.
		ExecutorCompletionService<ArrayList<List<String>>> executor = new ExecutorCompletionService<ArrayList<List<String>>>(service);
		
		List<Future<ArrayList<List<String>>>> tasks = new ArrayList<>();
		
		for (String exp: getCases().getCaseNames()){
			tasks.add(executor.submit(new DomainAnalysisTask(this, exp)));	
		}
		System.out.println("Done ...");
		DecimalFormat format = new DecimalFormat("##.##");
		for (int i=0; i< tasks.size(); ++i)
		{
			try
			{
				// Each task result holds three lists (names, question strings, correctness
				// strings) that are appended together to keep the shared lists aligned.
				ArrayList<List<String>> result = executor.take().get();
				domainName.addAll(result.get(0));
				queriesNeeded.addAll(result.get(1));
				accuracyPercentage.addAll(result.get(2));
				// Progress over finished tasks; with 4 tasks this prints 25, 50, 75 and then 100,
				// and 100 is above 99, so the pool is shut down and the loop ends.
				double percentage = ((double)(i+1)/tasks.size())*100;
				System.out.println("\t" + format.format(percentage)+"% \t"+new Date(System.currentTimeMillis()));
				if (percentage > 99){
					service.shutdown();
					break;
				}
			}catch(InterruptedException | ExecutionException e){
				// A failed or interrupted task is only printed, so its case contributes no rows to
				// the summary.
				e.printStackTrace();
			}
		}
		service.shutdown();
		System.out.println("Printing files ....");
		printSummary(baseAlgorithm,toCompareAlgorithm);
		System.out.println("Printing end");
	}
	
	public void experiment() throws IOException{
		int current = 1;
		for (String exp: getCases().getCaseNames()){
			System.out.println("inizio: "+exp+" "+current+"("+Calendar.getInstance().getTime()+")");
			try {
				dirAnalysis(exp, baseAlgorithm, toCompareAlgorithm);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("errore sulla cartella "+exp);
				domainName.remove(exp);
				// Any failure on a case ends the whole JVM with status -1, so no summary is
				// written for a partial run.
				System.exit(-1);
			}
			System.out.println("fine: "+exp+" "+current+"("+Calendar.getInstance().getTime()+")"+"\n");
			current++;
		}
		
		printSummary(baseAlgorithm,toCompareAlgorithm);
		System.out.println("experiment made... (dist: "+getDistance()+" threshold: "+getThreshold()+" )");
		System.out.println("summary in: dir"+ConfigProperties.getInstance().getOutputPath());
	}
	
	/**
	 * Method to update the results of experiments when they finish.
	 * @param expName, name of the domain
	 * @param queriesNumber, queries numbers for each algorithm and each attribute (separated with '-'),
	 *  example: 4.60-3-3-1-3-3-1-3-3-3
	 * @param accPercentage, accuracy percentage for each algorithm in each attributes
	 */
	protected synchronized void updateResults(String expName, String queriesNumber, String accPercentage)
	{
		domainName.add(expName);
		queriesNeeded.add(queriesNumber);
		accuracyPercentage.add(accPercentage);
	}
	
	/**
	 * Metodo per l'analisi di una directory del dominio.
	 * @param caseName il nome della directory
	 * @param toCompareAlgorithm lista di algoritmi con cui confrontare la baseline
	 */
	private void dirAnalysis(String caseName, SyvaLixFacade baseAlgorithm, List<SyvaLixFacade> toCompareAlgorithm) throws Exception{
		for (SyvaLixFacade f : toCompareAlgorithm){
			System.out.println("order dir: "+f.toString());
		}
		// Pages are loaded once per case and shared by every attribute and algorithm; the question
		// loop needs at least one page because it starts from the first page's title.
		PageSet pages = getCases().getPageSet(caseName);
		System.out.println("pagine caricate");
		
		for (String attribute: getCases().getAttributes(caseName)){
			List<SyvaLixFacade> executions = new LinkedList<SyvaLixFacade>();
			// Fresh instances are built for every attribute, with the baseline first; this order
			// becomes the column order of the summary.
			executions.add(ExperimentsMain.getBaseLine(getMinDistance(), getMaxDistance(), getProbThreashold(), getAccThreashold()));
			executions.addAll(ExperimentsMain.getAlgorithms(getMinDistance(), getMaxDistance()));
			System.out.println("\tprocessamento attributo "+attribute);
			AutomaticResponderFile autoResp = new AutomaticResponderFile(getCases().getAnswerFile(caseName, attribute));
			Map<SyvaLixFacade, List<String>> responses = new HashMap<SyvaLixFacade,List<String>>();
			Map<SyvaLixFacade, Double> facade2Answers = new HashMap<SyvaLixFacade,Double>();
			// Keeps the run order, because the two HashMaps below do not preserve it.
			List<SyvaLixFacade> facadeSequence = new ArrayList<>();
			for (SyvaLixFacade f: executions){
				// With one iteration the average is just the size of the single run.
				int iteration =1;
				System.out.println("Order: "+f);
				List<String> otherResponses=null;
				List<Double> average = new LinkedList<Double>();
				for (int iter = 0; iter < iteration; iter++){
					otherResponses = new ArrayList<String>();
					f.setUp("experiment",new MaterializedPageSet(pages.getAllPages()));
					String ans = autoResp.getAnswer(pages.getAllPages().get(0).getTitle());
					String response = f.firstSample(pages.getAllPages().get(0).getTitle(), ans,1);
					otherResponses.add(response);
					while(!response.contains( CommandParser.getEndPrefix()) ){

						// answer[1] is passed as the current item and answer[2] as its value; the
						// literal "null" becomes "" for the responder and null for nextSample.
						String[] answer = response.split(CommandParser.getSeparator());
						if(answer[2].equals("null")){
							ans = autoResp.getAnswer(answer[1],"");
							response = f.nextSample(answer[1],null,1,ans  );
						}
						else{
							ans = autoResp.getAnswer(answer[1],answer[2]);
							response = f.nextSample(answer[1],answer[2],1,ans  );
						}
						otherResponses.add(response);

					}
					// The count includes the final end response, which getNumberOfQuery later
					// subtracts.
					average.add((double) otherResponses.size());
				}
				facadeSequence.add(f);
				responses.put(f, otherResponses);
				facade2Answers.put(f, getAverage(average));
				System.out.println("\t\t"+f.getClass().getCanonicalName()+" eseguita con "+facade2Answers.get(f)+" domande");
			}
			updateResults(caseName+"-"+attribute, getNumberOfQuery(facade2Answers,facadeSequence),getPercents(responses, autoResp, facadeSequence));
		}
	}
	
	/**
	 * Plain arithmetic mean; an empty list gives 0.0/0, which is NaN.
	 */
	private double getAverage(List<Double> values){
		double sum = 0;
		for (double d: values){
			sum+=d;
		}
		return sum/values.size();
	}
	
	private void printSummary(SyvaLixFacade baseAlgorithm, List<SyvaLixFacade> toCompareAlgorithm) throws IOException{
		// With max 5, probt 0.8 and acct 0.9 the file is summary-5-p0.8-a0.9.txt in the configured
		// output directory.
		FileOutputStream log = new FileOutputStream(ConfigProperties.getInstance().getOutputPath()+File.separator+"summary-"+getMaxDistance()+"-p"+getProbThreashold()+"-a"+getAccThreashold()+".txt");
		PrintStream Output=new PrintStream(log);
		// Header labels come from the constructor's algorithms, while the measured runs used the
		// fresh instances built in dirAnalysis.
		Output.print("\t\t\t"+baseAlgorithm);
		for (SyvaLixFacade f : toCompareAlgorithm){
			Output.print("\t"+f.getClass().getCanonicalName());
		}
		Output.println();
		for (int i=0; i< domainName.size(); i++){
			// split drops the trailing empty piece left by the final dash, so "3.0-5.0-" gives two
			// numbers.
			String[] numbers = queriesNeeded.get(i).split("-");
			String[] percentage = accuracyPercentage.get(i).split("-");
			Output.print(domainName.get(i)+"\t");
			for (int j=0; j<numbers.length; j++){
				Output.print(numbers[j]+"\t");
			}
			Output.println();
			Output.print("\t\t");
			for (int j=0; j<percentage.length; j++){
				Output.print(percentage[j]+"\t");
			}
			Output.println();
		}
		
		Output.println("----------------------");
		Output.println("-Numero medio domande-");
		Output.println("----------------------");
		Map<Integer,Double> facade2answers = new HashMap<Integer,Double>();
		// Sums each column over all rows; rows "3.0-5.0-" and "1.0-2.0-" give column 0 a total of
		// 4.0, which the next line divides by 2 to get 2.0.
		for (String s: queriesNeeded){
			String[] args = s.split("-");
			for (int i=0; i<args.length; i++){
				if (facade2answers.get(i)==null){
					facade2answers.put(i, Double.parseDouble(args[i]));
				}else{
					double d = facade2answers.get(i);
					facade2answers.put(i, d + Double.parseDouble(args[i]));
				}
			}
		}
		Output.println(baseAlgorithm.getClass().getCanonicalName()+": "+facade2answers.get(0)/queriesNeeded.size());
		int z = 1;
		// The z-th comparison algorithm labels column z, matching the baseline-first column order.
		for (SyvaLixFacade s: toCompareAlgorithm){
			Output.println(s+": "+facade2answers.get(z)/queriesNeeded.size());
			z++;
		}
		
		Output.println("------------------------");
		Output.println("-Confronto con Baseline-");
		Output.println("------------------------");
		// Groups rows by the baseline's question count and sums every other column inside each
		// group; numbers counts the rows per group.
		Map<Double,Map<Double,Double>> comparison = new HashMap<Double,Map<Double,Double>>();
		Map<Double,Double> numbers = new HashMap<Double,Double>();
		for (String s: queriesNeeded){
			String[] args = s.split("-");
			double baseNumber = Double.parseDouble(args[0]);
			Map<Double,Double> others;
			if (comparison.get(baseNumber) == null){
				others = new HashMap<Double,Double>();
			}else{
				others = comparison.get(baseNumber);
			}
			if (numbers.get(baseNumber)==null){
				numbers.put(baseNumber, 1.0);
			}
			else{
				double n = numbers.get(baseNumber);
				numbers.put(baseNumber, n+1);
			}
			for (int i=1; i<args.length; i++){
				if (others.get((double) i)==null){
					others.put((double) i, Double.parseDouble(args[i]));
				}else{
					double n = others.get((double) i);
					others.put((double) i, n+Double.parseDouble(args[i]));
				}
			}
			comparison.put(baseNumber, others);
		}
		// For rows "3.0-5.0-2.0-" and "3.0-1.0-4.0-" this prints "3.0: 3.0 3.0"; the order of keys
		// follows HashMap iteration, not numeric order.
		for (double i: comparison.keySet()){
			Output.print(i+": ");
			for (double j: comparison.get(i).keySet()){
				Output.print(comparison.get(i).get(j)/numbers.get(i));
				Output.print(" ");
			}
			Output.println();
		}
		Output.close();
		log.close();
	}
	
	/**
	 *  Ottiene le domande per ogni algoritmo
	 */
	public String getNumberOfQuery(Map<SyvaLixFacade, Double> facade2Answers, List<SyvaLixFacade> others){
		// Subtracts the end response from each count, so 4 responses become "3.0-"; the string
		// always ends with a dash.
		StringBuilder sb =  new StringBuilder();
		for(SyvaLixFacade f: others){
			sb.append((facade2Answers.get(f)-1));
			sb.append("-");
		}
		return sb.toString();
	}

	/**
	 * Ottiene tutte le percentuali per ogni algoritmo 
	 */
	public String getPercents(Map<SyvaLixFacade, List<String>> responses, AutomaticResponderFile autoResp, List<SyvaLixFacade> others){
		StringBuilder sb =  new StringBuilder();
		// Starts from an arbitrary facade and keeps the matrix with the most rules, so every
		// algorithm is scored against the same, largest page set; responses must not be empty or
		// next() throws.
		RulePageMatrix matrix = responses.keySet().iterator().next().getRulePageMatrix();
		for (SyvaLixFacade f: others){
			if (f.getRulePageMatrix().getRules().size() > matrix.getRules().size()){
				matrix = f.getRulePageMatrix();
			}
		}
		for (SyvaLixFacade f: others){
			sb.append(getCorrectness(responses.get(f), autoResp, matrix));
			sb.append("-");
		}
		return sb.toString();
	}
	
	private String getCorrectness(List<String> responses,
			AutomaticResponderFile autoResp, RulePageMatrix matrix) {
		// Only the last response, the one with the end prefix, is scored.
		String result = responses.get(responses.size()-1);
		String[] args = result.split(CommandParser.getSeparator());
		// A "false" second field is written to the summary as is, in place of a correctness value.
		if (args[1].equals("false"))
			return args[1];
		// The third field is read as an XPath expression and checked on the chosen matrix's pages;
		// the correctness string is read right after this call for the same rule.
		autoResp.computeCorrectness(matrix.getPages(), new XPathRule(args[2]));
		return autoResp.getCorrectnessString();
	}
	

	public int getMinDistance() {
		return minDistance;
	}

	public int getMaxDistance() {
		return maxDistance;
	}

	public double getProbThreashold() {
		return probThreashold;
	}
	
	public double getAccThreashold(){
		return accThreashold;
	}

	public ExperimentsCases getCases() {
		return cases;
	}

	public double getThreshold() {
		return threshold;
	}


	/**
	 * Set from the maximum distance in the constructor and printed by experiment.
	 */
	public int getDistance() {
		return distance;
	}
}
