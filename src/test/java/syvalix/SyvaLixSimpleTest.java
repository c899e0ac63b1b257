/*
 * Tests the SyvaLix facade end to end on six generated movie pages. One run, built by the
 * configuration factory, must end with a rule that extracts the director everywhere. The other
 * checks that cloning a session keeps its threshold and its no-rule setting. learn plays the user:
 * it starts with firstSample on page 1, then answers every feedback request from the golden values
 * until the facade replies with anything else. The tests split that final reply into EXIT, a
 * success flag and the rule.
 */
package syvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import model.Page;
import model.PageSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import rules.xpath.XPathRule;
import syvalix.samplechooser.SampleChooserFactory;
import util.FileLoader;

public class SyvaLixSimpleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String[][] MOVIES = { { "Alien", "Ridley Scott", "1979" }, { "Heat", "Michael Mann", "1995" },
			{ "Fargo", "Joel Coen", "1996" }, { "Brazil", "Terry Gilliam", "1985" },
			{ "Psycho", "Alfred Hitchcock", "1960" }, { "Dune", "David Lynch", "1984" } };

	/** Writes one page a movie: the director is the labelled attribute. */
	static Map<String, String> writePages(File dir) throws Exception {
		Map<String, String> golden = new HashMap<>();
		for (int i = 0; i < MOVIES.length; i++) {
			// Even indices (1.html, 3.html, 5.html) carry a Year row, so the Director row moves
			// between second and third position.
			String html = "<html><body><div id='menu'><a href='x'>Home</a></div><table><tr><td>Title</td><td>"
					+ MOVIES[i][0] + "</td></tr>" + (i % 2 == 0 ? "<tr><td>Year</td><td>" + MOVIES[i][2] + "</td></tr>" : "")
					+ "<tr><td>Director</td><td>" + MOVIES[i][1] + "</td></tr></table></body></html>";
			Files.write(new File(dir, (i + 1) + ".html").toPath(), html.getBytes(StandardCharsets.UTF_8));
			golden.put((i + 1) + ".html", MOVIES[i][1]);
		}
		return golden;
	}

	/** Answers as ExperimentsSupervised's user does, from the golden values. */
	static String learn(SyvaLixFacade facade, Map<String, String> golden) {
		String reply = facade.firstSample("1.html", golden.get("1.html"), 1);
		// No cap on the number of answers: a facade that never stops requesting hangs the test.
		while (reply.startsWith(CommandParser.REQUEST_FEEDBACK_PREFIX)) {
			String[] request = reply.split(CommandParser.SEPARATOR);
			// The literal "null" stands for no value, which never equals a golden director, so it
			// is answered "-".
			String value = request[2].equals("null") ? null : request[2];
			String answer = golden.get(request[1]).equals(value) ? "+" : "-";
			reply = facade.nextSample(request[1], value, Integer.parseInt(request[3]), answer);
		}
		return reply;
	}

	@Test
	public void learnsTheLabelledAttributeFromAFolder() throws Exception {
		File dir = tmp.newFolder("pages");
		Map<String, String> golden = writePages(dir);
		SyvaLixFacade facade = SyvaLixFactory.getSystemFromConfiguration(false, 5, "Entropy", 0.8);
		facade.setUp("id", dir);

		String[] exit = learn(facade, golden).split(CommandParser.SEPARATOR);
		assertEquals("EXIT", exit[0]);
		assertEquals("true", exit[1]);
		// The pages are reloaded with FileLoader, so the rule is checked apart from the facade's
		// own page set.
		PageSet pages = FileLoader.filterAndLoadPages(dir);
		for (Page p : pages.getAllPages())
			assertEquals(golden.get(p.getTitle()), new XPathRule(exit[2]).applyOn(p).getTextContent());
	}

	@Test
	public void aCloneKeepsTheSettingsOfTheSession() throws Exception {
		File dir = tmp.newFolder("pages");
		Map<String, String> golden = writePages(dir);
		// 0.3 is the value the clone must report as its probability threshold below.
		SyvaLixSimple session = new SyvaLixSimple(5, SampleChooserFactory.CHOOSER.Entropy, 0.3, -1, 4, 0.9, false, 3);
		session.setUp("id", dir);
		// A first sample is given so the session is cloned after it has started, not fresh.
		session.firstSample("1.html", golden.get("1.html"), 1);

		// cloneTask's result is cast back, so it must be a SyvaLixSimple for the getters below.
		SyvaLixSimple clone = (SyvaLixSimple) session.cloneTask();
		assertEquals(0.3, clone.getProbabilityThreashold(), 0);
		// with no-rule disabled, as in the session, no prior is left to no rule
		assertEquals(0, clone.getNoRuleProbability(), 0);
	}
}
