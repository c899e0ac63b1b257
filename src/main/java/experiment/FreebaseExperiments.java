/*
 * Command-line driver that runs extraction experiments over the domains listed by the inherited
 * experiments configuration. doExperiments turns the arguments into case tokens and calls one
 * handler for each matching token, in a fixed order. Each handler builds an ExperimentKeyMongo for
 * a domain, loads pages through pageLoader, and passes pages, a first page and golden XPath values
 * to comparison methods inherited from AbstractExperiments. The output field is created at the
 * start of doExperiments, and each handler opens its output file before writing and closes it
 * afterwards. Two handlers end the process with System.exit, so cases checked after them do not
 * run.
 */
package experiment;

import experiment.crowd.CrowdManagerExperiments;
import experiment.key.ExperimentKey;
import experiment.key.ExperimentKeyMongo;

import it.uniroma3.dia.datasource.model.WebPage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import model.LabeledValue;
import model.MaterializedPageSet;
import model.MaterializedRuleSet;
import model.Page;
import model.Rule;

import miletra.MileTraFinder;

import rules.xpath.XPathRule;
import rules.xpath.XPathRulesGenerator;

public class FreebaseExperiments extends AbstractExperiments {
	
	/**
	 * Random sample sizes start at 50 and grow by 100 while below 500, which gives the five sizes
	 * 50, 150, 250, 350 and 450.
	 */
	private static final int STARTING_RANDOM_DIMENSION = 50;
	private static final int RANDOM_INTERVAL = 100;
	private static final int MAX_RANDOM_DIMENSION = 500;
	/**
	 * The first and third names are output files, while TERMINATION_MQ is a command token matched
	 * against the parsed arguments.
	 */
	private static final String MQ_ACCURACY_OUTPUT = "mq_accuracy_output";
	private static final String TERMINATION_MQ = "mq_termination";
	private static final String TERMINATION_MQ_OUTPUT = "mq_termination_output";
	
	/**
	 * Handlers run in the order of the checks below, so several tokens in one invocation run
	 * several experiments in sequence. The output manager has to exist before any handler runs,
	 * because all of them write through it.
	 */
	public void doExperiments(String[] args) throws Exception {
		output = new OutputManager();
		List<String> cases = getInputCommands(args);		
		if(cases.contains(SAMPLING_EXPERIMENT)){
			samplingForDomains(cases);
			
		}
		if(cases.contains(SAMPLING_ALL_ATTRIBUTES)){
			samplingAllDomains(cases);
		}		
		if(cases.contains(MQ_ACCURACY)){
			workerAccuracyExperiment(cases);
			
		}	
		if(cases.contains("CROWD")){
			// The crowd experiment receives the same OutputManager instance as the other handlers.
			CrowdManagerExperiments ex = new CrowdManagerExperiments(output);
			ex.run();
		}	
		if(cases.contains(DELTA)){
			workerDeltaExperiment(cases);			
		}	
		if(cases.contains(TERMINATION)){
			terminationExperiment(cases);
		}
		if(cases.contains(TERMINATION_MQ)) {
			terminationMQExperiment(cases);
		}		
		if(cases.contains(MQ_EXPERIMENT)){
			mileTraExperiment();
		}
		if(cases.contains(RANDOM_EXPERIMENT)){
			randomSetExperiment();
		}
		if(cases.contains(SRM_EXPERIMENT)){
			srmExperiment();
		}

	}

	/**
	 * For every domain, computes the golden value of each attribute on every loaded page and runs
	 * the inherited SRM comparison. The JVM exits at the end, so cases after SRM_EXPERIMENT in
	 * doExperiments never run.
	 */
	private void srmExperiment() {
		output.open(SRM_EXPERIMENTS_OUTPUT);
		

		for(WebPage.DOMAINS dom : experiments.getDomains()){
			ExperimentKey	main = new ExperimentKeyMongo(dom.toString(), experiments.getWebsite(dom),null);
			//Get all pages
			List<Page> all = pageLoader.getDomainPages(main,PAGES_NUMBER);
			Page firstPage = pageLoader.getOnePage(experiments.getFirstPage(dom), main);
			// The first page is appended so that it is also part of the set the golden values are
			// computed over.
			all.add(firstPage);
			for(String attribute : experiments.getAttributes(dom)) {				
				// The key is rebuilt from the key produced for the previous attribute, not from
				// the original domain key.
				main = main.buildNewKey(attribute);
				Rule rule = new XPathRule(experiments.getGoldenXpath(dom, attribute));
				// Keyed by page title, so pages with the same title overwrite each other and the
				// last one's value is kept.
				Map<String, String> url2Value = new HashMap<>();
				for(Page page: all) {
					url2Value.put(page.getTitle(), rule.applyOn(page).getTextContent());
				}
				int occ = experiments.getOccurrence(dom, attribute);
				srmExperiment(SRM_EXPERIMENTS_OUTPUT,all, firstPage, url2Value, occ, main);
			}
		}
		output.close(SRM_EXPERIMENTS_OUTPUT);
		System.exit(0);
	}
	/**
	 * Prepares golden values the same way as srmExperiment, then repeats the comparison for each
	 * attribute on random samples of increasing size: r = 50, then 150, up to 450.
	 */
	private void randomSetExperiment(){
		output.open(RANDOM_EXPERIMENTS_OUTPUT);
		for(WebPage.DOMAINS dom : experiments.getDomains()){
			ExperimentKey	main = new ExperimentKeyMongo(dom.toString(), experiments.getWebsite(dom),null);
			//Get all pages
			List<Page> all = pageLoader.getDomainPages(main,PAGES_NUMBER);
			Page firstPage = pageLoader.getOnePage(experiments.getFirstPage(dom), main);
			all.add(firstPage);
			for(String attribute : experiments.getAttributes(dom)) {				
				main = main.buildNewKey(attribute);
				Rule rule = new XPathRule(experiments.getGoldenXpath(dom, attribute));
				Map<String, String> url2Value = new HashMap<>();
				for(Page page: all) {
					url2Value.put(page.getTitle(), rule.applyOn(page).getTextContent());
				}
				int occ = experiments.getOccurrence(dom, attribute);							
				for(int r = STARTING_RANDOM_DIMENSION;r < MAX_RANDOM_DIMENSION;r+=RANDOM_INTERVAL){
					System.out.println("Running experiment: "+attribute+" " + r);
					List<Page> random = pageLoader.getRandomPages(r, all, main);
					// The first page is added to every sample, so each comparison sees it
					// alongside the random pages; the full set is passed as well.
					random.add(firstPage);
					randomDimensionExperiment(RANDOM_EXPERIMENTS_OUTPUT, random, all, firstPage, url2Value, occ, main);
				}				
			}
		}
		output.close(RANDOM_EXPERIMENTS_OUTPUT);
		// Terminates the JVM, so any cases checked after RANDOM_EXPERIMENT are skipped.
		System.exit(0);
	}
	/**
	 * For each domain, compares the famous pages, a random sample drawn from all loaded pages, and
	 * the full set. The first page is passed separately here and is not appended to all.
	 */
	private void mileTraExperiment() {
		output.open(MQ_EXPERIMENTS_OUTPUT);

		for(WebPage.DOMAINS domain : experiments.getDomains()){
			ExperimentKey	main = new ExperimentKeyMongo(domain.toString(), experiments.getWebsite(domain),null);
			//Get all pages
			List<Page> all = pageLoader.getDomainPages(main,PAGES_NUMBER);
			Page firstPage = pageLoader.getOnePage(experiments.getFirstPage(domain), main);
			List<Page> famous = pageLoader.getFamousPages(main);
			// The sample size is set to the size of the famous set.
			List<Page> random = pageLoader.getRandomPages(famous.size(),all, main);
			compareMileTraExperiments(MQ_EXPERIMENTS_OUTPUT,firstPage,famous,all,random, domain, main);
			
		}
		output.close(MQ_EXPERIMENTS_OUTPUT);	
		System.out.println("END experiment: file: " + MQ_EXPERIMENTS_OUTPUT);
	}

	/**
	 * Runs three termination comparisons, by probability, accuracy and MQ, in that order and all
	 * into one file, but only for domains whose name appears among the arguments.
	 */
	private void terminationExperiment(List<String> cases) {
		output.open(TERMINATION_OUTPUT);
		
		for(WebPage.DOMAINS domain : experiments.getDomains()){
			System.out.println(domain);			
			if(cases.contains(domain.toString())){
				System.out.println(domain);				
				ExperimentKey	main = new ExperimentKeyMongo(domain.toString(), experiments.getWebsite(domain),null);
				//Get allpages
				List<Page> all = pageLoader.getDomainPages(main,PAGES_NUMBER);
				//get first page
				Page firstPage = pageLoader.getOnePage(experiments.getFirstPage(domain), main);
				compareCompareTerminationsProbability(TERMINATION_OUTPUT, firstPage, all, domain, main);
				compareCompareTerminationsAccuracy(TERMINATION_OUTPUT, firstPage, all, domain, main);
				compareCompareTerminationsMQ(TERMINATION_OUTPUT, firstPage, all, domain, main);
			}
			// Printed on every domain iteration, including domains that were skipped.
			System.out.println("END experiment: file: " + TERMINATION_OUTPUT);	
		}
		output.close(TERMINATION_OUTPUT);		
	}
	/**
	 * Like terminationExperiment, but runs only the MQ termination comparison and writes to its
	 * own file.
	 */
	private void terminationMQExperiment(List<String> cases) {
		output.open(TERMINATION_MQ_OUTPUT);
		
		for(WebPage.DOMAINS domain : experiments.getDomains()){
			System.out.println(domain);			
			if(cases.contains(domain.toString())){
				System.out.println(domain);				
				ExperimentKey	main = new ExperimentKeyMongo(domain.toString(), experiments.getWebsite(domain),null);
				//Get allpages
				List<Page> all = pageLoader.getDomainPages(main,PAGES_NUMBER);
				//get first page
				Page firstPage = pageLoader.getOnePage(experiments.getFirstPage(domain), main);
				compareCompareTerminationsMQ(TERMINATION_MQ_OUTPUT, firstPage, all, domain, main);
			}
			System.out.println("END experiment: file: "+ TERMINATION_MQ_OUTPUT);	
		}
		output.close(TERMINATION_MQ_OUTPUT);
	}	

	/**
	 * Runs the delta-by-termination comparison for each domain named in the arguments. Each domain
	 * name is printed once, and printed again if the domain is selected.
	 */
	private void workerDeltaExperiment(List<String> cases) {
		output.open(DELTA_OUTPUT);
		
		for(WebPage.DOMAINS domain : experiments.getDomains()){
			System.out.println(domain);		
			if(cases.contains(domain.toString())){
				System.out.println(domain);
				
				ExperimentKey	main = new ExperimentKeyMongo(domain.toString(), experiments.getWebsite(domain),null);
				//Get allpages
				List<Page> all = pageLoader.getDomainPages(main,PAGES_NUMBER);
				//get first page
				Page firstPage = pageLoader.getOnePage(experiments.getFirstPage(domain), main);
				compareCompareDeltaByTermination(DELTA_OUTPUT, firstPage, all, domain, main);	
			}
			System.out.println("END experiment: file: " + DELTA_OUTPUT);	
		}
		output.close(DELTA_OUTPUT);			
	}
	/**
	 * Calls the five-argument compareMileTraExperiments overload, with no famous or random sets,
	 * for each selected domain and writes into the accuracy file.
	 */
	private void workerAccuracyExperiment(List<String> cases) {
		output.open(MQ_ACCURACY_OUTPUT);
		
		for(WebPage.DOMAINS domain : experiments.getDomains()){
			System.out.println(domain);		
			if(cases.contains(domain.toString())){
				System.out.println(domain);
				
				ExperimentKey	main = new ExperimentKeyMongo(domain.toString(), experiments.getWebsite(domain),null);
				//Get allpages
				List<Page> all = pageLoader.getDomainPages(main,PAGES_NUMBER);
				//get first page
				Page firstPage = pageLoader.getOnePage(experiments.getFirstPage(domain), main);
				compareMileTraExperiments(MQ_ACCURACY_OUTPUT,firstPage, all, domain, main);
			}
			System.out.println("END experiment: file: mq_experiments_output.txt");	
		}
		output.close(MQ_ACCURACY_OUTPUT);		
	}	

	/**
	 * For each selected domain, pools the rules inferred from every attribute's golden value on
	 * the first page. A MileTraFinder then chooses a page set over all pages, and those pages are
	 * written out as HTML files.
	 */
	private void samplingAllDomains(List<String> cases) {
		for(WebPage.DOMAINS domain : experiments.getDomains()){
			if(cases.contains(domain.toString())){				
				// This key carries a rules_cache argument instead of null, and pages are loaded
				// through the overload that takes no PAGES_NUMBER limit.
				ExperimentKey	key = new ExperimentKeyMongo(domain.toString(), experiments.getWebsite(domain),"rules_cache");
				System.out.println("Creating pages");
				List<Page> all = pageLoader.getDomainPages(key);
				Page firstPage = pageLoader.getOnePage(experiments.getFirstPage(domain), key);
				all.add(firstPage);
				//Create rules for each attributes
				List<Rule> allAttributesRules = new LinkedList<>();
				for(String attribute : experiments.getAttributes(domain)) {							
					System.out.println("Generating attribute rules: "+attribute);
					Rule rule = new XPathRule(experiments.getGoldenXpath(domain, attribute));
					String val = rule.applyOn(firstPage).getTextContent();
					int occ = experiments.getOccurrence(domain, attribute);
					XPathRulesGenerator rulesGenerator = new XPathRulesGenerator(MAX_EXPRESSIVENESS);
					// Each attribute is labelled CORRECT on the first page with its golden text
					// and occurrence count. Every rule of the inferred valid set is added to one
					// list shared by all attributes.
					allAttributesRules.addAll(rulesGenerator.inferValidRuleSet(new LabeledValue(firstPage, LabeledValue.Label.CORRECT, val, occ)).getAllRules());
				}
				//Find representative set
				MileTraFinder finder = new MileTraFinder(new MaterializedRuleSet(allAttributesRules), key);
				finder.find(new MaterializedPageSet(all));
				// The page set is read from the finder after find returns, so find must be called
				// first.
				List<Page> representativePages = finder.getPageSet().getAllPages();
				save(representativePages);
			}			
		}		
	}


	/**
	 * Writes each page to its own file, named by its title with slashes removed; for example,
	 * title a/b gives ab.html. OutputManager.open deletes an existing file first, so pages with
	 * equal names overwrite each other.
	 */
	private void save(List<Page> pages) {
		
		for(Page p : pages){
			String fileName = p.getTitle().replace("/", "")+".html";
			output.open(fileName);
			output.addLine(fileName, p.getContent());
			output.close(fileName);
		}
	}
	/**
	 * For each selected domain and attribute, reads the golden value off the first page and runs
	 * the inherited sampling experiment. It passes that value, its occurrence count, all pages
	 * plus the first page, and the golden rule.
	 */
	private void samplingForDomains(List<String> cases) {
		for(WebPage.DOMAINS domain : experiments.getDomains()){
			if(cases.contains(domain.toString())){
				ExperimentKey	main = new ExperimentKeyMongo(domain.toString(), experiments.getWebsite(domain),null);
				List<Page> all = pageLoader.getDomainPages(main,PAGES_NUMBER);
				Page firstPage = pageLoader.getOnePage(experiments.getFirstPage(domain), main);
				all.add(firstPage);
				for(String attribute : experiments.getAttributes(domain)) {							
					main = main.buildNewKey(attribute);
					Rule goldenRule = new XPathRule(experiments.getGoldenXpath(domain, attribute));
					String val = goldenRule.applyOn(firstPage).getTextContent();
					int occ = experiments.getOccurrence(domain, attribute);
					samplingExperiment(firstPage, val, occ, all, main, goldenRule);
				}
			}
		}
		
	}
	public static void main(String[] args) throws Exception {
		FreebaseExperiments experiment = new FreebaseExperiments();
		experiment.doExperiments(args);		
	}	
	
}
