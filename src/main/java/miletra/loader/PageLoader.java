/*
 * Turns URLs into page proxies for an experiment key, fetching and storing any page that the key's
 * Mongo collection does not yet hold. getInstance creates the loader on its first call, and every
 * public method then shares its file loader, id retriever and web retriever. getPageFromUrls is
 * the eager path: it checks each URL in the collection, downloads and inserts the missing ones,
 * and only then wraps them in PageProxy objects. getLazyPageFromUrls wraps URLs with no check at
 * all. Representative pages come from Cacher, domain pages from cached URLs or the collection, and
 * famous pages from id-retriever URL lists chosen by the key's domain.
 */
package miletra.loader;

import experiment.PageProxy;
import experiment.key.ExperimentKey;
import experiment.loader.FileLoader;

import it.uniroma3.dia.datasource.IncrementalIdRetriever;
import it.uniroma3.dia.datasource.model.WebPage;
import it.uniroma3.dia.datasource.persistence.mongo.MongoManager;
import it.uniroma3.dia.datasource.web.WebPageRetriever;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import model.MaterializedPageSet;
import model.Page;
import model.PageSet;

import miletra.cache.Cacher;

public class PageLoader {

	/**
	 * Set lazily by getInstance, whose synchronization keeps two threads calling it at the same
	 * time from each building a loader.
	 */
	public static PageLoader instance;
	
	private WebPageRetriever retriever;
	private IncrementalIdRetriever incrementalID;
	private FileLoader loader;
	
	synchronized public static PageLoader getInstance(){
		
		if(instance==null){
			
			instance = new PageLoader();
		}
		
		return instance;
	}
	
	private PageLoader(){
		
		this.loader = new FileLoader();
		this.incrementalID = new IncrementalIdRetriever();
		this.retriever = new WebPageRetriever();
	}
	
	/**
	 * retrieve the cached representative pages for every attribute
	 * of the domain of the given key
	 * 
	 * @return a map from attribute to its page set
	 */
	public Map<String, PageSet> loadRepresentativePages(ExperimentKey key){
		
		Map<String, PageSet> result = new HashMap<String, PageSet>();
		
		// key.getDomain() must name a WebPage.DOMAINS constant, or valueOf throws
		// IllegalArgumentException; each attribute gets its own page set built by a separate cache
		// read.
		for(String attribute : loader.getAttributes((WebPage.DOMAINS.valueOf(key.getDomain())))){
			
			result.put(attribute, new MaterializedPageSet(this.getRepresentativePages(key)));
		}
		
		return result;
	}
	
	public List<Page> getRepresentativePages(ExperimentKey key){
		
		return Cacher.getInstance().readRepresentativePages(key);
	}
	
	public List<Page> getPageFromUrls(List<String> urls, ExperimentKey key){
		
		List<Page> pages = new LinkedList<Page>();
		
		for(String url: urls){
				
				if(!MongoManager.getInstance().isPresentURL(url, key.getCollection())){
					
					// A null retrieval drops the URL, so the returned list can be shorter than
					// urls.
					WebPage p = retriever.retrieveWebPage(url);
					
					if(p!=null){
						MongoManager.getInstance().insertWebPage(p, key.getCollection());
						pages.add(new PageProxy(null, url, key));
					}
					
				}else{
					// Already stored, so it is wrapped without downloading.
					pages.add(new PageProxy(null, url, key));
				}
		}
		
		return pages;
	}
	
	public List<Page> getLazyPageFromUrls(List<String> urls, ExperimentKey key){
		
		List<Page> pages = new LinkedList<Page>();
		
		System.out.println("generating pages:"+urls.size());
		for(String url: urls){
					
			pages.add(new PageProxy(null, url, key));
		}
		
		return pages;
	}
	
	public List<Page> getRandomPages(int number, List<Page> pages, ExperimentKey key){
		
		List<Page> newList = new LinkedList<Page>(pages);
		// The copy is shuffled, so the order of the caller's list is left unchanged.
		Collections.shuffle(newList);
		
		List<String> urls = new LinkedList<String>();
		
		// number must lie between 0 and pages.size(), or subList throws IndexOutOfBoundsException;
		// for example, 10 pages and number 3 give three random URLs, which are then resolved again
		// through getPageFromUrls.
		for(Page p : newList.subList(0, number)){
			urls.add(p.getPath());
		}
		
		return getPageFromUrls(urls, key);
	}
	
	//TODO: these methods should be in a class responsible for the IDs usage
	/**
	 * get the pages of the IMDB top 250
	 * @param key
	 * @return
	 */
	public List<Page> getTopIMDB250Pages(ExperimentKey key){

		return this.getPageFromUrls(incrementalID.getTop250URL(), key);
	}
		
	public List<Page> getTopActorsPages(ExperimentKey key){

		return this.getPageFromUrls(incrementalID.getTopActors250URL(), key);
	}
	
	public List<Page> getTopAlbumsPages(ExperimentKey key){
		
		return this.getPageFromUrls(incrementalID.getTopAlbums(), key);
	}
	
	public List<Page> getTopNASDAQPages(ExperimentKey key){
			
		return this.getPageFromUrls(incrementalID.getTopNASDAQ(), key);
	}
	
	public List<Page> getTopArtistPages(ExperimentKey key){
		
		return this.getPageFromUrls(incrementalID.getTopArtists(), key);
	}
	
	public Page getOnePage(String url, ExperimentKey key){

		if(!MongoManager.getInstance().isPresentURL(url, key.getCollection())){
			
			MongoManager.getInstance().insertWebPage(retriever.retrieveWebPage(url), key.getCollection());
		}
		
		// The proxy is returned whether the page was already stored or was just fetched.
		return new PageProxy(null, url, key);
	}
	
	/**
	 * return a page number of the subject used in the specific problem
	 * 
	 * @return
	 */
	public List<Page> getDomainPages(ExperimentKey key, int pages){
		
		// Only the requested number of URLs is read from the collection, and no presence check is
		// made.
		return new LinkedList<Page>(this.getLazyPageFromUrls(MongoManager.getInstance().retieveUrlFromCollection(pages, key.getCollection()), key));
	}
	
	public List<Page> getDomainPages(ExperimentKey key){
		
		List<String> urls = Cacher.getInstance().readURLs(key);
		
		// A cached URL list wins, even an empty one; only a null result falls back to every URL in
		// the collection.
		if(urls == null) urls  = MongoManager.getInstance().retieveUrlFromCollection(key.getCollection());
		
		
		return new LinkedList<Page>(this.getLazyPageFromUrls(urls, key));
	}

	/**
	 * retrieve the famous pages used in the data labeling phase
	 * @param key
	 * @return
	 */
	public List<Page> getFamousPages(ExperimentKey key){
		
		List<Page> result = null;
		
		// A domain outside these five cases leaves result null.
		switch (WebPage.DOMAINS.valueOf(key.getDomain())) {
			case stocks: {
				result = this.getTopNASDAQPages(key);
			}
			break;
			case bands: {
				result = this.getTopArtistPages(key);
			}
			break;
			case actors: {
				result = this.getTopActorsPages(key);
			}
			break;
			case movies: {
				result = this.getTopIMDB250Pages(key);
			}
			break;
			case albums: {
				result = this.getTopAlbumsPages(key);
			}
			break;
			default:
			break;
		}
		
		return result;
	}
	
	
	
}
