/*
 * Runs sampling and SRM experiments on a ground-truth dataset stored as files under
 * GROUND_TRUTH_ROOT. The constructor reads the site list and the attribute list of each domain
 * into two maps. doExperiment then walks domain, site and attribute, and loads the site's pages
 * from a folder whose name embeds a number read from the truth file. It maps each page file name
 * to its expected value and uses the first page with a non-empty value as the starting example.
 * I/O errors are rethrown as RuntimeException.
 */
package experiment;

import experiment.key.ExperimentKeyFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import model.Page;

import org.apache.commons.io.FileUtils;

public class GroundTruthExperiments extends AbstractExperiments {

	/**
	 * Constant names must match the domain tokens in both list files exactly, since they are
	 * parsed with valueOf.
	 */
	public enum GROUND_TRUTH_DOMAINS{
		auto,book,camera,job,movie,nbaplayer,restaurant,university
	}
	
	public static String GROUND_TRUTH_ROOT = "/Users/user/Downloads/swde-17477/";
	public static String GROUND_TRUTH_FOLDER = "groundtruth";
	private static final String ATTRIBUTES_LIST = "attributes_list.txt";
	public static String WEB_SITE_LIST = "website_list.txt";
	/**
	 * Both maps are filled once in the constructor and only read afterwards.
	 */
	private Map<GROUND_TRUTH_DOMAINS, List<String>> domain2sites = new HashMap<>();
	private Map<GROUND_TRUTH_DOMAINS, List<String>> domain2attributes = new HashMap<>();
	
	public GroundTruthExperiments() {		
		try {
			loadWebSites(domain2sites);
			loadAttributes(domain2attributes,ATTRIBUTES_LIST);
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	
	
	
	/**
	 * Each line holds a domain name, a tab, then a comma-separated attribute list, such as auto,
	 * tab, price,fuel_economy. An unknown domain makes valueOf throw, and a repeated domain
	 * replaces its earlier list.
	 */
	private void loadAttributes(
			Map<GROUND_TRUTH_DOMAINS, List<String>> domain2something, String file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(GROUND_TRUTH_ROOT+file));
		String line;
		GROUND_TRUTH_DOMAINS actualDomain = null;
		while((line = reader.readLine()) != null) {
			String [] values = line.split("\t");			
			actualDomain = GROUND_TRUTH_DOMAINS.valueOf(values[0]);
			String [] attributes = values[1].split(",");
			domain2something.put(actualDomain,Arrays.asList(attributes));
		}
		reader.close();
		
	}




	/**
	 * Parses blocks separated by lines of at most two characters. The first spaceless line of a
	 * block names the domain, a header line containing <site abbr.> is skipped, and every other
	 * line contributes its first space-separated token as a site.
	 */
	private void loadWebSites(Map<GROUND_TRUTH_DOMAINS, List<String>> domain2website) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(GROUND_TRUTH_ROOT+WEB_SITE_LIST));
		String line;
		GROUND_TRUTH_DOMAINS actualDomain = null;
		List<String> websites = new LinkedList<>();
		while((line = reader.readLine()) != null) {
			if(line.length()>2){
				if(actualDomain == null && !line.contains(" ")){
					actualDomain = GROUND_TRUTH_DOMAINS.valueOf(line);
					continue;
				}
				if(line.contains("<site abbr.>"))
					continue;
				websites.add(line.split(" ")[0]);
				
			}else{
				// On a separator line the finished block is stored and the state is reset. Two
				// separators in a row store an empty list under a null key.
				domain2website.put(actualDomain, websites);
				websites = new LinkedList<>();
				actualDomain = null;
			}
			 
			
		}
		// Stores the last block, which has no separator after it.
		domain2website.put(actualDomain, websites);
		reader.close();
		
	}




	/**
	 * Returns false only when the domain is auto, the site is cars and the attribute is price or
	 * fuel_economy; every other combination returns true. Callers skip the combination on false.
	 */
	public boolean isToCompute(String domain, String website, String att){
		List<String> domains = new LinkedList<>();
		domains.add("auto");
		List<String> websites = new LinkedList<String>();
		websites.add("cars");
		List<String> attributes = new LinkedList<String>();
		attributes.add("price");
		attributes.add("fuel_economy");
		if(!domains.contains(domain) || !websites.contains(website) || !attributes.contains(att))
			return true;
		return false;
	}
	/**
	 * Returns the first page, in list order, whose ground-truth value is non-empty, or null if
	 * there is none. Every page title must be a key of page2val, because the lookup result is
	 * dereferenced directly.
	 */
	private Page getFirstPage(List<Page> pages, Map<String, String> page2val) {
		Page result = null;
		for(Page p : pages){
			if(!page2val.get(p.getTitle()).equals("")){
				result = p ;
				break;
			}
		}
		return result;
	}




	/**
	 * Reads every file in the site folder into a Page titled with the file name, which lets titles
	 * match the .htm keys built by loadExtractedValue. The folder must exist.
	 */
	private List<Page> getAllPages(GROUND_TRUTH_DOMAINS domain, String website, String attribute) {
		//Open path
		File folder = new File(buildPagesPath(domain,website,attribute));	
		if(!folder.isDirectory()){
			throw new RuntimeException("The given path is not a folder: "+folder.getPath());
		}
		List<Page> result = new LinkedList<>();
		try{
			for(File f : folder.listFiles()){
				Page p = new Page(FileUtils.readFileToString(f), f.getName());
				p.setPath(f.getPath());
				result.add(p);
			}
			return result;
		}catch(IOException e){
			throw new RuntimeException(e.getMessage());
		}				
	}

	/**
	 * The folder name embeds the number from getPageNumber; for domain auto and site cars the path
	 * is the root followed by auto/auto-cars(N).
	 */
	private String buildPagesPath(GROUND_TRUTH_DOMAINS domain, String website,
			String attribute) {
		try{
			return GROUND_TRUTH_ROOT + domain + "/" + domain+"-"+website+"("+getPageNumber(domain,website,attribute)+")";
		}catch(IOException e){
			throw new RuntimeException(e);
		}
		
	}




	private Map<String, String> getPageToExtractedValue(
			GROUND_TRUTH_DOMAINS domain, String website, String attribute) {
		try{
			return loadExtractedValue(buildTruthPath(domain, website, attribute));
		}catch(IOException e){
			throw new RuntimeException(e);
		}
		
	}




	/**
	 * Skips the first line of the truth file and parses the first tab-separated field of the
	 * second line as an int. A file with fewer than two lines fails here.
	 */
	private int getPageNumber(GROUND_TRUTH_DOMAINS domain, String website, String attribute) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(buildTruthPath(domain, website, attribute)));
		String line = reader.readLine();
		line = reader.readLine();
		reader.close();
		return Integer.parseInt(line.split("\t")[0]);		
	}




	private Map<String, String> loadExtractedValue(String buildPath) throws IOException {
		Map<String, String> result = new HashMap<>();
		BufferedReader reader = new BufferedReader(new FileReader(buildPath));
		String line;
		int skip = 2;
		while((line = reader.readLine()) != null) {
			if(skip > 0){
				skip--;
				continue;
			}
			String [] values = line.split("\t");
			String page = values[0]+".htm";
			String value = values[2].equals("<NULL>") ? "" : values[2];
			result.put(page, value);
		}
		reader.close();
		return result;
	}




	/**
	 * For domain auto, site cars and attribute price, the path is the root followed by
	 * groundtruth/auto/auto-cars-price.txt.
	 */
	private String buildTruthPath(GROUND_TRUTH_DOMAINS dom, String website, String att) {
		return GROUND_TRUTH_ROOT + GROUND_TRUTH_FOLDER+"/" + dom + "/" + dom+"-"+website+"-"+att+".txt";
	}




	/**
	 * Runs the sampling branch over all domains and the SRM branch over auto only, depending on
	 * which tokens the arguments contain.
	 */
	public void doExperiment(String [] args){
		List<String> arguments = getInputCommands(args);
		if(arguments.contains(SAMPLING_EXPERIMENT)){			
			for(GROUND_TRUTH_DOMAINS domain : GROUND_TRUTH_DOMAINS.values()){
				for(String site : domain2sites.get(domain)){
					List<Page> pages = null;
					for(String attribute : domain2attributes.get(domain)){
						if(!isToCompute(domain.toString(),site,attribute))
							continue;
						// Pages are loaded once per site and reused for every attribute of that
						// site; the folder path uses the number taken from the first computed
						// attribute's truth file.
						if(pages == null)
							pages = getAllPages(domain, site, attribute);
						Map<String, String> page2val = getPageToExtractedValue(domain, site, attribute);
						Page firstPage = getFirstPage(pages, page2val);
						System.out.println(domain+" "+site+" "+attribute);
						if(firstPage==null)
							continue;
						ExperimentKeyFile key = new ExperimentKeyFile(domain.toString(), site, attribute);
						// Occurrence is fixed at 1, and no golden rule is passed.
						samplingExperiment(firstPage, page2val.get(firstPage.getTitle()),1, pages,key, null);						
					}
						
				}
					
			}
		}
		if(arguments.contains(SRM_EXPERIMENT)){
			GROUND_TRUTH_DOMAINS domain = GROUND_TRUTH_DOMAINS.auto;
			output.open(SRM_EXPERIMENTS_OUTPUT);
			
				for(String site : domain2sites.get(domain)){
					List<Page> pages = null;
					for(String attribute : domain2attributes.get(domain)){
						// Here pages are loaded before the isToCompute check, so the first
						// attribute's folder is used even if that attribute is then skipped.
						if(pages == null)
							pages = getAllPages(domain, site, attribute);
						if(!isToCompute(domain.toString(),site,attribute))
							continue;
						Map<String, String> page2val = getPageToExtractedValue(domain, site, attribute);
						Page firstPage = getFirstPage(pages, page2val);
						
						if(firstPage==null)
							continue;
						ExperimentKeyFile key = new ExperimentKeyFile(domain.toString(), site, attribute);
						// The map from page title to ground-truth value serves as the golden
						// values, with occurrence 1.
						srmExperiment(SRM_EXPERIMENTS_OUTPUT,pages, firstPage,page2val,1, key);						
					}
						
				}
			
			output.close(SRM_EXPERIMENTS_OUTPUT);
		}
	}
	public static void main(String []args){
		GroundTruthExperiments e = new GroundTruthExperiments();
		e.doExperiment(args);
	}	
}
