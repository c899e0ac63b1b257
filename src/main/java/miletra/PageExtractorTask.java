/*
 * Computes one page's rule-to-text map for PageRuleExtraction, reusing and updating a per-page
 * cache when the experiment key names a domain or an attribute.
 */
package miletra;

import experiment.PageProxy;
import experiment.key.ExperimentKeyMongo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import model.Page;
import model.Rule;

import miletra.cache.Cacher;

public class PageExtractorTask implements Callable<Map<Rule, String>> {

	private PageRuleExtraction extraction;
	private Page page;

	public PageExtractorTask(Page p, PageRuleExtraction pageRuleExtraction) {
		this.page = p;
		this.extraction = pageRuleExtraction;
	}

	@Override
	public Map<Rule, String> call() throws Exception {
		Page p = page;
		boolean cached = false;
		// Caching is on only for a key with a domain or attribute; for a Mongo key the rules then
		// run on a PageProxy built from the page path and the key rather than on the given page.
		if (extraction.getKey() != null
				&& (extraction.getKey().getDomain() != null || extraction.getKey()
						.getAttribute() != null)) {
			cached = true;
			if (extraction.getKey().getClass()
					.equals(ExperimentKeyMongo.class)) {
				p = new PageProxy(null, page.getPath(), extraction.getKey());
			}
		}
		Map<Rule, String> result = new HashMap<Rule, String>();
		Map<Rule, String> rule2value = cached ? Cacher.getInstance()
				.readResult(p.getPath(), extraction.getRules(), extraction.getKey())
				: null;
		if (rule2value == null)
			rule2value = new HashMap<Rule, String>();
		// Only rules absent from the cached map are applied; if any were, the full merged map is
		// written back, so a cache hit for every rule causes no write.
		boolean changed = false;

		for (Rule rule : extraction.getRules()) {
			if (rule2value.containsKey(rule))
				result.put(rule, rule2value.get(rule));
			else {
				changed = true;
				result.put(rule, rule.applyOn(p).getTextContent());
			}
		}

		if (changed && cached) {
			Cacher.getInstance().cacheResult(p.getPath(), result, extraction.getKey());
		}
		return result;
	}

}
