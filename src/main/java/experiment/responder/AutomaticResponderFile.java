/*
 * Simulates a crowd worker against golden values keyed by page title, and scores extraction rules
 * against the same values. getAnswer(page, value) turns a candidate value into "+" or "-" and
 * flips it with probability one minus the worker accuracy, counting right and wrong replies;
 * computeCorrectness runs the rules on every page and stores precision, recall and accuracy for
 * the getters. Subclasses may fill pages2values themselves.
 */
package experiment.responder;

import experiment.key.ExperimentKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import model.MaterializedPageSet;
import model.Page;
import model.Rule;

import miletra.PageRuleExtraction;

/**
 * This {@link Responder} answers from a golden set of page values. The
 * correctness of the choosed rule is measured according to this golden
 * standard.
 * 
 */
public class AutomaticResponderFile implements Responder {

  /**
   * Maps page title to golden value; a null value means the page holds no value for the attribute.
   */
  protected Map<String, String> pages2values;

  private double precision, recall, accuracy;

  private ExperimentKey key;

  private double workerAccuracy;
  private int wrongAnswers, rightAnswers;

  public AutomaticResponderFile(Map<String, String> pageTitle2Value,
      ExperimentKey key) {

  	this(pageTitle2Value, key, 1.0);
  }

  
  public AutomaticResponderFile(Map<String, String> pageTitle2Value,
      ExperimentKey key, double acc) {

    // Starting at one right answer keeps getObservedAccuracy defined before any reply: after 3
    // right and 1 wrong replies it gives 4/5 = 0.8.
    this.rightAnswers = 1;
    this.wrongAnswers = 0;
    this.pages2values = pageTitle2Value;
    this.key = key;

    this.workerAccuracy = acc;
  }

  public AutomaticResponderFile(File file) {

    this.workerAccuracy = 1.0;
    try (BufferedReader reader = new BufferedReader(new FileReader(file))) {

      this.pages2values = new HashMap<>();

      for (String s = reader.readLine(); s != null; s = reader.readLine()) {

        // The limit of 2 keeps any later "=" inside the value; a line with no "=" or with an empty
        // value maps the title to null.
        String[] page2value = s.split("=", 2);

        if (page2value.length == 2 && !page2value[1].isEmpty())
          this.pages2values.put(page2value[0].trim(), page2value[1].trim());

        else
          this.pages2values.put(page2value[0].trim(), null);
      }
    }

    catch (Exception e) {

      throw new RuntimeException("Cannot read the golden values of " + file, e);
    }
  }

	/**
	 * Used by subclasses that fill the golden values themselves
	 */
	public AutomaticResponderFile() {
	}


	@Override
	public double getWorkerAccuracy() {

		return workerAccuracy;
	}

	@Override
	public String getAnswer(String page) {

		return this.pages2values.get(page);
	}

	@Override
	public String getAnswer(String page, String value) {

		String correctAnswer = getCorrectAnswer(page, value);
		String answer = correctAnswer;

		boolean correct = true;
    // the simulated worker answers wrongly with probability 1 - workerAccuracy
    if (Math.random() > this.workerAccuracy) {
      correct = false;
      wrongAnswers++;
      if (correctAnswer == "+") {
        answer = "-";
      } 
      if (correctAnswer == "-") {
        answer = "+";
      } 
    } else {
			rightAnswers++;
		}
    System.out.println("answer: " + answer + "(" + correct + ")");
    return answer;

	}

	public String getCorrectAnswer(String page, String value) {

    // A page without a golden value accepts only the literal string "null" as the candidate.
    if (this.pages2values.get(page) == null) {

      if (value.equals("null"))
        return "+";

      else
        return "-";
    }

    else if (this.pages2values.get(page).trim().replaceAll("\\W", "")
        .equals(value.trim().replaceAll("\\W", "")))
      return "+";

    else
      return "-";
	}

	@Override
	public void computeCorrectness(List<Page> pages, Rule rule) {

		List<Rule> r = new LinkedList<Rule>();
		r.add(rule);

		computeCorrectness(pages, r);
	}

	@Override
	public void computeCorrectness(List<Page> pages, List<Rule> rules) {

		double tp = 0.0, tpWrong = 0.0, fp = 0.0, fn = 0.0, tn = 0.0, dKnow = 0.0;

		// we execute all the rules on the entire set of pages
		PageRuleExtraction rule2val = new PageRuleExtraction(
				new MaterializedPageSet(pages), rules, key);

    rule2val.execute();

    for (Page p : pages) {

			// we take the extracted values
			Map<Rule, String> values = rule2val.take();
			// Only the first rule's value is scored; sameValues then checks that every other rule
			// agrees with it.
			String val = values.containsKey(rules.get(0)) ? values
					.get(rules.get(0)) : "";
			// a page with no golden value holds no value
			String golden = this.pages2values.get(p.getTitle()) == null ? "" : this.pages2values.get(p.getTitle());

      if (this.sameValues(val, values)) {

        if (!val.trim().equals("")
            && !golden.trim().equals("")) {
 
          // Here values are compared trimmed but otherwise exactly, unlike getCorrectAnswer.
          if (val.trim().equals(golden.trim()))
            tp++;

					else {
						tpWrong++;
						System.out.println("Not correct: " + val.trim() + " = "
								+ golden);
					}

				}

        else if (val.trim().equals("")
            && golden.trim().equals(""))
          tn++;

        else if (val.trim().equals(""))
          fn++;

        else
          fp++;

      }

      else {

        // Pages where the rules disagree count against recall and accuracy, but not against
        // precision.
        dKnow++;
        System.out.println("Not correct: values differ");
      }

		}

		rule2val.close();

    // Example: tp 3, tpWrong 1 and fp 1 give precision 3/5 = 0.6; with fn and dKnow at 0, recall
    // is 3/4 = 0.75.
    this.precision = tp / (tp + tpWrong + fp);
    this.recall = tp / (tp + tpWrong + fn + dKnow);
    this.accuracy = (tp + tn) / (tp + tn + fp + fn + tpWrong + dKnow);
  }

	/**
	 * Returns true when every rule in the map yields exactly val, including an empty map; the
	 * comparison is untrimmed.
	 */
	public boolean sameValues(String val, Map<Rule, String> values) {

		boolean result = true;

		for (Rule r : values.keySet()) {

			String v = values.containsKey(r) ? values
					.get(r) : "";

			if (!val.equals(v)) {

				result = false;
				break;
			}
		}

		return result;
	}

	@Override
	public double getPrecision() {

		return this.precision;
	}

	@Override
	public double getRecall() {

		return this.recall;
	}

	public double getAccuracy() {

		return this.accuracy;
	}

	@Override
	public double getF() {

		// Harmonic mean of the stored scores: precision 0.6 and recall 0.75 give 0.9/1.35 ≈ 0.667.
		return 2 * (this.getPrecision() * this.getRecall())
				/ (this.getPrecision() + this.getRecall());
	}

  @Override
  public String getCorrectnessString() {

    return this.precision+"\t"+this.recall+"\t"+this.accuracy;
  }

  @Override
  public double getObservedAccuracy() {

    return (double) rightAnswers / (rightAnswers + wrongAnswers);
  }
  
  /**
   * This methods returns a map of pages and their values related to a field
   * 
   * @return the map from page title to golden value
   */
  public Map<String, String> getPages2values() {

    return pages2values;
  }
  
}
