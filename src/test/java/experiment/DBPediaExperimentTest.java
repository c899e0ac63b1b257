/*
 * End-to-end tests of the DBPedia experiment. The first writes a store of generated pages and a
 * directors file in the conf folder, runs the experiment through Store.run and checks the log line
 * that starts with rep. The second checks that DBPediaResponder answers + for the first page's
 * director and - for another name.
 */
package experiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rules.xpath.XPathRule;

public class DBPediaExperimentTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void learnsTheDirectorsFromTheDirectorsFile() throws Exception {
		File store = tmp.newFolder("store"), conf = tmp.newFolder("conf");
		List<String> urls = Store.write(store, 210);
		StringBuilder directors = new StringBuilder();
		for (int i = 0; i < urls.size(); i++)
			directors.append('"').append(Store.DIRECTORS[i % Store.DIRECTORS.length]).append("\"\tx\t<").append(urls.get(i)).append(">\n");
		Files.write(new File(conf, "dbpedia-imdb-directors.txt").toPath(), directors.toString().getBytes(StandardCharsets.UTF_8));
		String encoded = URLEncoder.encode(Store.FIRST, "UTF-8");
		// Only the first page is copied into the cache folder, under its URL-encoded name.
		new File(store, "cache/movies_imdb").mkdirs();
		Files.copy(new File(store, "pages/movies_imdb/" + encoded).toPath(), new File(store, "cache/movies_imdb/" + encoded).toPath());

		assertEquals(0, Store.run(tmp.getRoot(), store, conf, "experiment.DBPediaExperiment"));
		String result = Files.readAllLines(new File(tmp.getRoot(), "experiment.DBPediaExperiment.log").toPath()).stream()
				.filter(l -> l.startsWith("rep\t")).findFirst().get();
		String[] fields = result.split("\t");
		assertEquals("201", fields[2]);
		String page = Store.page("Movie 7", "Jane Doe", 7);
		// The learned rule is applied to a freshly built Movie 7 page with the name Jane Doe and
		// must extract that text.
		assertEquals("Jane Doe", new XPathRule(fields[7]).applyOn(new model.Page(page, "p")).getTextContent());
		assertTrue(result, result.contains("\t1.0\t1.0\t1.0\t"));
	}

	@Test
	public void theDirectorsFileAnswersAsARightWorker() {
		experiment.responder.DBPediaResponder responder = new experiment.responder.DBPediaResponder(0, "dbpedia-imdb-directors.txt");
		// Asking twenty times makes any change between answers fail the test.
		for (int i = 0; i < 20; i++) {
			assertEquals("+", responder.getAnswer(Store.FIRST, "Ridley Scott"));
			assertEquals("-", responder.getAnswer(Store.FIRST, "Michael Mann"));
		}
	}
}
