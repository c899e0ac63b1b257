/*
 * Tests of ExperimentsMain and the correctness computation. runMain writes a case folder with
 * eight film pages, an extension file and a golden prop.properties, adds a properties file that
 * points at it, runs main and reads the summary. Two tests vary the chooser and core settings. The
 * third builds an answer file by hand to check how a page with an empty golden value is counted.
 */
package experiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import model.Page;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExperimentsMainTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A case "films" with eight pages and the attribute "director". */
	private List<String> runMain(String settings) throws Exception {
		File cases = tmp.newFolder("cases"), out = tmp.newFolder("out");
		// In this layout, cases/films holds the pages and estensione.txt, and cases/films/director
		// holds the golden values.
		File films = new File(cases, "films"), director = new File(films, "director");
		director.mkdirs();
		Files.write(new File(films, "estensione.txt").toPath(), "html\n".getBytes());
		StringBuilder golden = new StringBuilder();
		String[][] movies = { { "Alien", "Ridley Scott" }, { "Heat", "Michael Mann" }, { "Fargo", "Joel Coen" },
				{ "Brazil", "Terry Gilliam" }, { "Psycho", "Alfred Hitchcock" },
				{ "Vertigo", "Alfred Hitchcock" }, { "Tron", "Steven Lisberger" }, { "Dune", "David Lynch" } };
		for (int i = 0; i < movies.length; i++) {
			File page = new File(films, i + ".html");
			// Odd-indexed pages get an extra Rating row, so Director is the second or third row.
			// The director is plain text in a TD with no class on it.
			Files.write(page.toPath(), ("<html><body><h1>" + movies[i][0] + "</h1><table><tr><td>Year</td><td>197" + i
					+ "</td></tr>" + (i % 2 == 1 ? "<tr><td>Rating</td><td>4</td></tr>" : "") + "<tr><td>Director</td><td>"
					+ movies[i][1] + "</td></tr></table></body></html>").getBytes(StandardCharsets.UTF_8));
			// Each golden line maps a page's absolute path to its director.
			golden.append(page.getAbsolutePath()).append('=').append(movies[i][1]).append('\n');
		}
		Files.write(new File(director, "prop.properties").toPath(), golden.toString().getBytes(StandardCharsets.UTF_8));
		File properties = tmp.newFile("my.properties");
		try (FileWriter w = new FileWriter(properties)) {
			// settings is appended after the two path keys, so each test only adds its chooser and
			// core keys.
			w.write("files_path=" + cases.getAbsolutePath() + "\noutput_folder=" + out.getAbsolutePath() + "\n" + settings);
		}
		ExperimentsMain.main(new String[] { properties.getAbsolutePath() });
		return Files.readAllLines(new File(out, "summary-5-p0.8-a-1.0.txt").toPath());
	}

	@Test
	public void summaryHasTheQuestionsAndTheCorrectnessOfEachAlgorithm() throws Exception {
		List<String> summary = runMain("baseline_chooser=Entropy\nalgorithms_core=simple\nalgorithms_chooser=Entropy#Greedy\n");
		// row is the index of the first films-director line, and the line after it holds the
		// correctness values.
		int row = summary.indexOf(summary.stream().filter(l -> l.startsWith("films-director\t")).findFirst().get());
		// baseline and two algorithms: questions asked, then precision/recall/accuracy of each rule
		assertTrue(summary.get(row), summary.get(row).matches("films-director(\t\\d+\\.\\d+){3}\t"));
		// Nine 1.0 values appear: precision, recall and accuracy for each of the three runs.
		assertTrue(summary.get(row + 1), summary.get(row + 1).matches("\t\t(1\\.0\t){9}"));
	}

	@Test
	public void srmCoreReturnsARule() throws Exception {
		List<String> summary = runMain("baseline_chooser=srm\nalgorithms_core=srm\nalgorithms_chooser=Entropy\n");
		// The first summary line must name SyvaLixSRM when srm is the baseline chooser and the
		// core.
		assertTrue(summary.get(0), summary.get(0).contains("SyvaLixSRM"));
		int row = summary.indexOf(summary.stream().filter(l -> l.startsWith("films-director\t")).findFirst().get());
		// Six 1.0 values appear: precision, recall and accuracy for the baseline and the one
		// algorithm.
		assertTrue(summary.get(row + 1), summary.get(row + 1).matches("\t\t(1\\.0\t){6}"));
	}

	/** A page whose golden value is absent and where the rule extracts a value counts as a false positive. */
	@Test
	public void correctnessCountsAPageWithNoGoldenValue() throws Exception {
		String[] directors = { "Ridley Scott", "Michael Mann", "Joel Coen" };
		List<Page> pages = new ArrayList<>();
		StringBuilder golden = new StringBuilder();
		for (int i = 0; i < directors.length; i++) {
			pages.add(new Page("<html><body><p>" + directors[i] + "</p></body></html>", "page" + i));
			// page2 gets an empty golden value, yet its paragraph still holds Joel Coen.
			golden.append("page").append(i).append('=').append(i < 2 ? directors[i] : "").append('\n');
		}
		File answers = tmp.newFile("prop.properties");
		Files.write(answers.toPath(), golden.toString().getBytes(StandardCharsets.UTF_8));
		experiment.responder.AutomaticResponderFile responder = new experiment.responder.AutomaticResponderFile(answers);
		responder.computeCorrectness(pages, new rules.xpath.XPathRule("//P/text()"));
		// //P/text() extracts a value on all three pages and two of them match their golden value,
		// so precision is 2/3. Recall stays 1 because both pages that have a golden value are
		// found.
		assertEquals(2.0 / 3, responder.getPrecision(), 1e-9);
		assertEquals(1.0, responder.getRecall(), 0);
	}
}
