/*
 * Contract for a simulated crowd worker: answers per page or per candidate value, scoring of rules
 * over pages, and the precision, recall, F and accuracy figures that scoring produces.
 */
package experiment.responder;

import java.util.List;

import model.Page;
import model.Rule;

public interface Responder {

	public String getAnswer(String page);

	public String getAnswer(String page, String value);

	public void computeCorrectness(List<Page> pages, Rule rule);

	public void computeCorrectness(List<Page> pages, List<Rule> rules);

	public double getPrecision();

	public double getRecall();

  public String getCorrectnessString();

	public double getWorkerAccuracy();

	public double getObservedAccuracy();
	
	public double getF();

}
