/*
 * Runs one experiment on movie pages keyed by the title attribute. URLs from DBPediaFileDownloader
 * are loaded as pages, shuffled, and split into 200 training pages and a testing remainder. A page
 * read from the Mongo cache is appended to the training set as the first sample, and the inherited
 * simulateAlf runs a facade built with 0.6. Correctness on the testing pages and the result
 * description are printed as one line, and then the JVM exits.
 */
package experiment;

import syvalix.SyvaLixFacade;
import syvalix.SyvaLixFactory;

import experiment.key.ExperimentKey;
import experiment.key.ExperimentKeyMongo;
import experiment.responder.DBPediaResponder;

import it.uniroma3.dia.datasource.freebase.DBPediaFileDownloader;
import it.uniroma3.dia.datasource.model.WebPage;
import it.uniroma3.dia.datasource.persistence.mongo.MongoManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.Page;

import org.xml.sax.SAXException;

import miletra.loader.PageLoader;

/**
 * Performs the experiments on dbpedia dataset.
 * 
 * 
 */
public class DBPediaExperiment extends AbstractExperiments {

	public void doExperiments() throws SAXException, IOException {
		List<String> urls = DBPediaFileDownloader.getDirectorsURLS();
		ExperimentKey main = new ExperimentKeyMongo(WebPage.DOMAINS.movies.toString(), "imdb", null);
		// The key is narrowed to the title attribute; the same key goes to the page loader and the
		// simulation, and its attribute labels the output line.
		main = main.buildNewKey("title");
		List<Page> pages = PageLoader.getInstance().getPageFromUrls(urls, main);
		DBPediaResponder responder = new DBPediaResponder(0, "dbpedia-imdb-directors.txt");

		// Shuffling makes the 200-page training split differ on each run; with fewer than 200
		// pages, subList throws IndexOutOfBoundsException.
		Collections.shuffle(pages);

		// copy, so that adding the first page leaves the testing view valid
		List<Page> training = new ArrayList<>(pages.subList(0, 200));
		// This is a view backed by the shuffled list, so that list must not change structurally
		// while testing is in use.
		List<Page> testing = pages.subList(200, pages.size());

		WebPage p = MongoManager.getCacheInstance().retrieveWebPageByURL("http://www.imdb.com/title/tt00078346", "movies_imdb");
		Page firstPage = new Page(p.getContent(), p.getUrl(), p.getUrl());
		training.add(firstPage);

		// The responder's value for the first page's title is only printed at the end.
		String firstPageValue = responder.getAnswer(firstPage.getTitle());
		int firstPageOcc = 1;

		SyvaLixFacade alf = SyvaLixFactory.getSimpleFacade(0.6);
		SyvaLixSimulation simul = simulateAlf(alf, firstPage, training, firstPageOcc, responder.getPages2values(), main);

		System.out.println(getLineDescription("rep", main.getAttribute(), training.size() + "", simul.getCorrectnessString(testing),
				simul.getResultDescription()));
		
		System.out.println(pages.size() + " " + training.get(0).getTitle() + " " + firstPageValue);
		// Ends the whole JVM, so nothing runs after doExperiments returns.
		System.exit(0);

	}

	public static void main(String[] args) throws SAXException, IOException {
		DBPediaExperiment exp = new DBPediaExperiment();

		exp.doExperiments();
	}

}
