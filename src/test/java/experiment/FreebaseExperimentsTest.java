/*
 * Tests of the Freebase experiments and PageLoader on a generated store. The first runs sampling
 * for movies and checks the representative-pages file it caches, then runs srm after it and checks
 * the output lines. The second loads one stored URL and one file URL that the store does not hold.
 */
package experiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import experiment.key.ExperimentKeyMongo;
import miletra.loader.PageLoader;
import model.Page;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FreebaseExperimentsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void srmReadsTheRepresentativePagesThatSamplingCached() throws Exception {
		File store = tmp.newFolder("store"), conf = tmp.newFolder("conf"), dir = tmp.getRoot();
		Store.write(store, 30);
		assertEquals(0, Store.run(dir, store, conf, "experiment.FreebaseExperiments", "sampling", "movies"));
		assertTrue(new File(store, "cache/representative/movies_imdb_director.txt").isFile());

		assertEquals(0, Store.run(dir, store, conf, "experiment.FreebaseExperiments", "srm"));
		List<String> lines = Files.readAllLines(new File(dir, "srm_experiments_output").toPath());
		// one line per attribute and algorithm of the configuration: precision, recall, accuracy, questions, rule
		assertEquals(4, lines.size());
		for (String line : lines)
			assertTrue(line, line.matches("class syvalix.SyvaLixSimple\t.*\t(title|director)\t\\d+\t\\d+(\t[\\d.NaE-]+){3}\t\\d+\t.*"));
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.contains("\t1.0\t1.0\t1.0\t")));
	}

	@Test
	public void aPageNotYetStoredIsFetchedKeptAndReturned() throws Exception {
		File store = tmp.newFolder("store"), page = tmp.newFile("famous.html");
		List<String> stored = Store.write(store, 1);
		Files.write(page.toPath(), Store.page("Famous", "Ridley Scott", 1).getBytes());
		System.setProperty("store.dir", store.getAbsolutePath());

		// The second URL is a file outside the store. The asserts expect two pages back, with that
		// one at index 1 and its heading Famous.
		List<Page> pages = PageLoader.getInstance().getPageFromUrls(List.of(stored.get(0), page.toURI().toString()),
				new ExperimentKeyMongo("movies", "imdb", null));
		assertEquals(2, pages.size());
		assertEquals("Famous", new rules.xpath.XPathRule("//H1/text()").applyOn(pages.get(1)).getTextContent());
	}
}
