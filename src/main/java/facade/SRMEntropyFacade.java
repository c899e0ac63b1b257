/*
 * Wraps an entropy-based facade and widens its distance until it is confident enough. Each example
 * is recorded and forwarded. If the wrapped facade's non-vector probability is above 0.8, or its
 * answer contains "false", a new facade is built at the next distance and all recorded examples
 * are replayed into it. Distance starts at 2 or more, and the search gives up once it would pass
 * 10.
 */
package facade;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import model.MaterializedPageSet;
import model.Page;
import model.PageSet;
import model.RulePageMatrix;

import org.apache.commons.io.FileUtils;

import probability.AbstractProbCalculator;

public class SRMEntropyFacade implements SamplePolicyFacade {
	
	
	private static final double EXPANSION_PROB = 0.8;
	protected static final int MAX_DISTANCE = 10;
	protected static final int UPDATE_DISTANCE = 1;
	protected static final int MIN_DISTANCE = 2;
	
	private EntropyFacade facade;
	private List<Example> examples;
	private int distance = MIN_DISTANCE;
	
	private String Id, dir;
	private double threshold;
	private PageSet pages;
		
	public SRMEntropyFacade() {
		this.distance = MIN_DISTANCE;
		this.facade = new EntropyFacade(this.distance);
		this.examples = new LinkedList<Example>();
	}
	
	/**
	 * Requests below MIN_DISTANCE are raised to it: 0 becomes 2, while 5 stays 5.
	 */
	public SRMEntropyFacade(int dist) {
		this.distance = MIN_DISTANCE;
		if (dist > this.distance)
			this.distance = dist;
		this.facade = new EntropyFacade(this.distance);
		this.examples = new LinkedList<Example>();
	}
	
	@Override
	public void setUp(String Id, String dir, double d) throws IOException {
		
		this.facade.setExperimentID(Id);
		this.Id = Id;
		this.facade.setThreshold(d);
		this.threshold = d;
		this.dir = dir;
		
		File experimentDir = new File(this.dir);
		if (!experimentDir.exists() || !experimentDir.isDirectory())
			throw new RuntimeException("invalid Dir");

		// The pages are kept here as well as in the wrapped facade so that each replacement facade
		// can be given the same set.
		this.pages = loadPages(experimentDir);
		this.facade.setPages(this.pages);
	}
	

	@Override
	public String nextExample(String page, String value, int occurence, String expected) throws Exception {
		String answer=null;
		
		// The example is stored before delegating, so any replay below includes it.
		this.examples.add(new Example(page, value, occurence,expected));
		
		answer = this.facade.nextExample(page, value, occurence, expected);
		// The condition is checked again after each full replay, so one call can try several
		// distances. Starting at 2, distances 3 through 10 are built at most, and reaching 11
		// returns EXIT§false.
		while(this.facade.getNonVectorProb()> EXPANSION_PROB || answer.contains("false")) {
			this.distance++;
			if(this.distance>MAX_DISTANCE)
				return "EXIT" + "§false";
			//set another facade with bigger distance
			this.facade = new EntropyFacade(this.distance);
			this.facade.setExperimentID(this.Id);
			this.facade.setThreshold(this.threshold);
			this.facade.setPages(this.pages);
			//reset entropy respect to the new find rule-set
			for(Example e:this.examples) {
				// The first replayed example sets up the new facade from scratch. Only the answer
				// to the last one is kept and returned.
				answer = this.facade.nextExample(e.getPage(), e.getValue(), e.getOccurence(), e.getExpected());
			}

		}
		
		return answer;
	}

	@Override
	public void setExperimentID(String experimentID) {
		this.Id = experimentID;
		this.facade.setExperimentID(experimentID);
	}

	@Override
	public void setPages(PageSet pages) {
		this.pages = pages;
		this.facade.setPages(pages);

	}

	@Override
	public void setThreshold(double d) {
		this.threshold = d;
		this.facade.setThreshold(d);
	}

	@Override
	public void setMatrix(RulePageMatrix matrix) {
		this.facade.setMatrix(matrix);
	}
	
	@Override
	public void setDistance(int dist) {
		// Only the current facade's distance changes here. No new facade is built and nothing is
		// replayed.
		this.distance = MIN_DISTANCE;
		if (dist > this.distance)
			this.distance = dist;
		this.facade.setDistance(this.distance);
	}
	
	public PageSet getPages() {
		return this.facade.getPages();
	}

	@Override
	public RulePageMatrix getMatrix() {
		return this.facade.getMatrix();
	}

	public AbstractProbCalculator getProbCalculator() {
		return this.facade.getProbCalculator();
	}

	@Override
	public PageSet loadPages(File dir) throws IOException {
		MaterializedPageSet result = new MaterializedPageSet();

		for (File f: dir.listFiles())
		{
			if (!f.isDirectory())
				result.addPage(new Page(FileUtils.readFileToString(f), f.getName()));
		}

		return result;
	}
	
	
	/**
	 * Holds the arguments of one nextExample call so they can be replayed into a replacement
	 * facade.
	 */
	private class Example {
		String page, value;
		int occurence;
		String expected;
		
		public Example(String page, String value, int occurence, String expected) {
			super();
			this.page = page;
			this.value = value;
			this.occurence = occurence;
			this.expected = expected;
		}

		public String getPage() {
			return page;
		}

		public String getValue() {
			return value;
		}

		public int getOccurence() {
			return occurence;
		}

		public String getExpected() {
			return expected;
		}		
	}

}
