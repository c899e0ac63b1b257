package syvalix.ranker;

import java.util.Map;

import model.Page;
import model.PageSet;
import model.RuleSet;

/**
 * Page ranker, rank the pages to help in the crowdsourcing part.
 * 
 *
 */
public interface PageRanker {

	/**
	 * Rank the pages, the larger the score the more likely
	 * the page is the one to label at this step of the 
	 * ALF framework.
	 * 
	 * @param pages
	 * @param rules
	 * @return
	 */
	public Map<Page,Double> rank(PageSet pages, RuleSet rules);
	
}
