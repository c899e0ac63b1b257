package miletra.cache;

import experiment.key.ExperimentKey;

import it.uniroma3.dia.datasource.persistence.mongo.MongoManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import model.Page;
import model.Rule;

/**
 * Process-wide singleton over the cache MongoManager. Pages and rule results are keyed by
 * key.buildKey(), while URL lists are keyed by key.getCollection().
 */
public class Cacher {
	
	private static Cacher instance;	
	
	/**
	 * Regex for a literal dot. Every dot is stripped from a rule encoding, so "a.b" and "ab" map
	 * to the same cache entry.
	 */
	private String notAcceptedValues="\\.";
	private String replacedValue="";
	
	private MongoManager cacheMongo;
	
	/**
	 * singleton
	 * @return the shared instance
	 */
	synchronized public static Cacher getInstance(){
		
		if(instance==null){
			instance = new Cacher();
		}
		
		return instance;
	}
	
	private Cacher(){
		
		this.cacheMongo = MongoManager.getCacheInstance();
	}
	
	/**
	 * cache all the pages
	 * 
	 * @param a list of pages, whom key should be unique and represent the
	 *            initialization of the pages, so that the same problem should
	 *            use the same key for cache consistency
	 * @param the key for retrieving the cached pages
	 */
	public void cacheRepresentativePages(List<Page> pages, ExperimentKey key){
		
		//get the keys of the pages
		List<String> urls = new LinkedList<String>();
		for(Page p : pages){
			urls.add(p.getPath());
		}
		// Only page paths are stored. Reading rebuilds the pages through key.generatePages.
		cacheMongo.insertRepresentativePages(urls, key.buildKey());
	
	}
	
	/**
	 * gets all the representative pages cached with the given key
	 * 
	 * @param the key of the whole process
	 * @return the list of cached pages
	 */
	public List<Page> readRepresentativePages(ExperimentKey key){
	
		return key.generatePages(cacheMongo.retrieveRepresentativePages(key.buildKey()));
	}
	
	public void cacheResult(String page, Map<Rule, String> rule2value, ExperimentKey key){
		Map<String, String> ruleRep2values = new HashMap<String, String>();
		for(Rule rule : rule2value.keySet()){
			ruleRep2values.put(encodeRule(rule), rule2value.get(rule));
		}
		cacheMongo.insertRulesMap(page, ruleRep2values, key.buildKey());
	}

	
	/**
	 * gets all the values from a page for the given rules
	 *
 	 * @param page the page url to get the results
	 * @param rules the list of rule for getting the value
	 * @param key the key of the process
	 * @return all the values contained in the cache
	 */
	public Map<Rule, String> readResult(String page, List<Rule> rules, ExperimentKey key){
				
		Map<Rule, String> result = new HashMap<Rule, String>();
		
		Map<String, String> mongo = cacheMongo.retrieveRulesMap(page, key.buildKey());
				
		// A missing entry (null) gives an empty map, the same as when no requested rule is cached.
		if(mongo!=null){
			
			String enc;
			for(Rule rule : rules){
				
				enc = encodeRule(rule);
				if(mongo.containsKey(enc))
					result.put(rule, mongo.get(enc));
			}
					
		}

		return result;
	}
	
	public void cacheURLs(List<String> urls, ExperimentKey key){
		// Stored under the fixed name "cached_urls", so all keys sharing a collection share this
		// one list.
		cacheMongo.insertURLs(urls, "cached_urls", key.getCollection());
	}
	
	public List<String> readURLs(ExperimentKey key){
		return cacheMongo.retrieveURLs("cached_urls", key.getCollection());
	}
		
	public String cachePageRuleToValue(Page page, Rule rule, ExperimentKey key){
		
		List<Rule> rList = new LinkedList<Rule>();
		rList.add(rule);
		Map<Rule, String> rule2value = this.readResult(page.getPath(), rList, key);
		// An empty map is a cache miss, and the rule is applied live. The live value is not
		// written back to the cache.
		if(rule2value.size()==0)
			return rule.applyOn(page).getTextContent();
		else
			return rule2value.get(rule);
	}
	
	/**
	 * Reads and writes must both go through this, or their keys stop matching.
	 */
	private String encodeRule(Rule rule){
		return rule.encode().replaceAll(this.notAcceptedValues, this.replacedValue);
	}
	
	
}
