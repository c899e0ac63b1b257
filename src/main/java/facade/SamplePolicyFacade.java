/*
 * Declares the contract shared by the sampling facades: setUp loads pages from a directory and
 * sets an ID and threshold, then nextExample is called with each labeled example and returns a
 * string response.
 */
package facade;

import java.io.File;
import java.io.IOException;

import model.PageSet;
import model.RulePageMatrix;

public interface SamplePolicyFacade {
	
	public void setUp(String Id, String dir, double d) throws IOException;
	public String nextExample(String page, String value, int occurence, String expected) throws Exception;
	public void setExperimentID(String experimentID);
	public void setPages(PageSet pages);
	public void setThreshold(double d);
	public void setMatrix(RulePageMatrix matrix);
	public void setDistance(int dist);
	public RulePageMatrix getMatrix();
	public PageSet loadPages(File dir) throws IOException;
	
}
