package experiment.crowd;

import experiment.AbstractExperiments;
import experiment.OutputManager;
import experiment.key.ExperimentKey;
import experiment.key.ExperimentKeyMongo;
import experiment.runner.ExperimentCrowdManagerRunner;

import it.uniroma3.dia.datasource.model.WebPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import model.Page;
import model.Rule;

import rules.xpath.XPathRule;

/**
 * This class is in charge of running the crowd manager experiments, one
 * {@link ExperimentCrowdManagerRunner} for each domain attribute.
 * 
 */
public class CrowdManagerExperiments extends AbstractExperiments {

  // the name of the output file
  private static final String CROWD_MANAGER_EXPERIMENTS_OUTPUT = "crowd-manager-experiments.txt";
  /**
   * Owned by this instance and shut down at the end of run, so a second run on the same instance
   * cannot submit experiments.
   */
  private ScheduledExecutorService executor;
  private ExecutorCompletionService<String> comp;
  private OutputManager output;

  /**
   * The default constructor, accepts an {@link OutputManager} that handles the
   * output of the results.
   * 
   * @param output the instance of the {@link OutputManager} that handles output
   */
  public CrowdManagerExperiments(OutputManager output) {

    this.output = output;

    // One thread per available processor, so that many attribute experiments run in parallel and
    // the rest wait in the queue.
    this.executor = Executors.newScheduledThreadPool(Runtime.getRuntime()
        .availableProcessors());

    this.comp = new ExecutorCompletionService<String>(executor);
  }

  /** {@inheritDoc} */
  public void run() throws Exception {

    // we open the output channel
    output.open(CROWD_MANAGER_EXPERIMENTS_OUTPUT);

    // number of experiments submitted to the completion service
    int submitted = 0;

    // for each domain
    for (WebPage.DOMAINS domain : experiments.getDomains()) {

      // generate the collection for the experiments
      ExperimentKey main = new ExperimentKeyMongo(domain.toString(),
          experiments.getWebsite(domain), null);

      // we load the first page
      Page firstPage = pageLoader.getOnePage(experiments.getFirstPage(domain),
          main);

      // we load the other pages
      List<Page> all = pageLoader.getDomainPages(main, PAGES_NUMBER);
      // The first page is added last so its ground truth value is also collected and passed to the
      // runner.
      all.add(firstPage);

      // for each attribute
      for (String attribute : experiments.getAttributes(domain)) {

        // we get the attribute collection
        main = main.buildNewKey(attribute);

        // we generate the golden rule
        Rule rule = new XPathRule(experiments.getGoldenXpath(domain, attribute));

        // Keyed by page title; a later page with the same title replaces the earlier value.
        Map<String, String> url2Value = new HashMap<String, String>();

        // for each page
        for (Page page : all) {

          // we gather the ground truth field
          url2Value.put(page.getTitle(), rule.applyOn(page).getTextContent());
        }

        // compute the attribute's occurrence
        int occ = experiments.getOccurrence(domain, attribute);

        // we build the experiment runner
        ExperimentCrowdManagerRunner e = new ExperimentCrowdManagerRunner(
            all, firstPage, url2Value, occ, main, 5,
            ExperimentCrowdManagerRunner.WORKER_FUNCTION.EXPONENTIAL, 0.2);

        // we submit the experiment
        comp.submit(e);
        // Must count exactly the submissions, because the loop below takes this many results and
        // blocks while any is missing.
        submitted++;
      }
    }

    // we wait for every experiment and write its result
    try {
      for (int i = 0; i < submitted; i++) {

        // take returns experiments in completion order, so output lines follow finishing order,
        // not domain or attribute order.
        Future<String> f = comp.take();
        // get rethrows a failed experiment as ExecutionException, which ends the loop; the finally
        // block still closes the output.
        output.addLine(CROWD_MANAGER_EXPERIMENTS_OUTPUT, f.get());
      }
    } finally {

      // we close the output channel, even when an experiment failed
      output.close(CROWD_MANAGER_EXPERIMENTS_OUTPUT);
      // Running experiments may finish, but no new ones are accepted.
      executor.shutdown();
    }
  }
}
