/*
 * Runs a rule list over every page of a set in parallel and hands the per-page results back one at
 * a time, in page order. execute must be called before take or isEmpty, and close after the last
 * take.
 */
package miletra;

import experiment.key.ExperimentKey;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import model.Page;
import model.PageSet;
import model.Rule;

public class PageRuleExtraction {
	private ExecutorService s;
	private List<Rule> rules;
	private PageSet pages;
	private LinkedList<Future<Map<Rule, String>>> future;
	private ExperimentKey key;

	public PageRuleExtraction(PageSet pages, List<Rule> rules) {
		this(pages, rules, null);
	}

	public PageRuleExtraction(PageSet pages, List<Rule> rules,
			ExperimentKey experimentKey) {
		this.pages = pages;
		this.rules = rules;
		// One thread per available processor, plus one.
		this.s = new ScheduledThreadPoolExecutor(Runtime.getRuntime()
				.availableProcessors() + 1);
		this.key = experimentKey;
	}

	/**
	 * Futures are queued in the order getAllPages returns the pages, which is the order take
	 * yields them.
	 */
	public void execute() {
		future = new LinkedList<Future<Map<Rule, String>>>();

		for (Page p : this.pages.getAllPages()) {
			future.add(s.submit(new PageExtractorTask(p, this)));
		}
	}

	/**
	 * Blocks until the oldest queued result is ready; on interrupt it restores the thread's flag,
	 * and any failure is rethrown unchecked.
	 */
	public Map<Rule, String> take() {
		try {
			return future.poll().get();
		} catch (InterruptedException | ExecutionException e) {
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
	}

	public boolean isEmpty() {
		return future.isEmpty();
	}

	/**
	 * Stops accepting new tasks; tasks already submitted still finish.
	 */
	public void close() {
		s.shutdown();
	}

	public String getAttribute() {
		return key.getAttribute();
	}

	public String getDomain() {
		return key.getDomain();
	}

	public String getWebsite() {
		return key.getWebsite();
	}

	public List<Rule> getRules() {
		return rules;
	}
	
	public ExperimentKey getKey(){
		return this.key;
	}

}
