/*
 * Runs each sample-policy facade through a full simulated labelling session on eight small movie
 * pages and checks that the learned XPath rule extracts the director on every page; a second test
 * checks how the distance setting fixes the calculator's no-rule probability. A session is driven
 * by string replies split on "§": nextExample either asks for feedback on a page, a value and a
 * number, or answers EXIT with a flag and the rule. The loop answers each request from a golden
 * map keyed by file name. Both tests first merge an output_folder into the shared ConfigProperties
 * singleton.
 */
package facade;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import model.Page;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import probability.AbstractProbCalculator;
import rules.xpath.XPathRule;
import util.ConfigProperties;

public class SamplePoliciesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String[][] MOVIES = { { "Alien", "Ridley Scott" }, { "Heat", "Michael Mann" }, { "Fargo", "Joel Coen" },
			{ "Vertigo", "Alfred Hitchcock" }, { "Jaws", "Steven Spielberg" }, { "Psycho", "Alfred Hitchcock" },
			{ "Brazil", "Terry Gilliam" }, { "Ronin", "John Frankenheimer" } };

	/** One page a movie, a rating row on every other one: the director is the labelled attribute. */
	static Map<String, String> writePages(File dir) throws Exception {
		Map<String, String> golden = new HashMap<>();
		for (int i = 0; i < MOVIES.length; i++) {
			// Odd indices get a Rating row, so the Director row is the third row on 2.html,
			// 4.html, 6.html and 8.html and the second on the others; a rule fixed to one row
			// number can't hit every page.
			String html = "<html><body><h1>" + MOVIES[i][0] + "</h1><table><tr><td>Year</td><td>" + (1970 + i)
					+ "</td></tr>" + (i % 2 == 1 ? "<tr><td>Rating</td><td>R</td></tr>" : "")
					+ "<tr><td>Director</td><td>" + MOVIES[i][1] + "</td></tr></table></body></html>";
			Files.write(new File(dir, (i + 1) + ".html").toPath(), html.getBytes(StandardCharsets.UTF_8));
			// The checks below look values up by Page.getTitle, so they rely on a page's title
			// being its file name.
			golden.put((i + 1) + ".html", MOVIES[i][1]);
		}
		return golden;
	}

	@Test
	public void everyPolicyLearnsTheLabelledAttribute() throws Exception {
		// LuckynessPrincipleRandomGreedyFacade reads a classpath folder: the pages go among the test classes
		File dir = new File(new File(getClass().getResource("/").toURI()), "policy-pages");
		dir.mkdirs();
		Map<String, String> golden = writePages(dir);
		Properties out = new Properties();
		// Any rule a policy saves goes to the temporary folder, where it is checked as <class
		// name>.txt below.
		out.setProperty("output_folder", tmp.getRoot().getPath());
		ConfigProperties.getInstance().mergeProperties(out);

		SamplePolicyFacade[] policies = { new GreedyFacade(), new RandomFacade(), new EntropyFacade(),
				new KullbackLieblerFacade(), new LuckynessPrincipleGreedyFacade(),
				new LuckynessPrincipleRandomGreedyFacade(), new LuckynessPrincipleSearchSpaceFacade(),
				new CompleteSearchSpaceExpansionFacade(), new SRMFacade(), new SRMEntropyFacade() };
		for (SamplePolicyFacade policy : policies) {
			String name = policy.getClass().getSimpleName();
			// That one facade gets the folder name relative to the classpath root; every other
			// facade gets the absolute path.
			policy.setUp(name, name.equals("LuckynessPrincipleRandomGreedyFacade") ? "policy-pages" : dir.getPath(), 0.8);
			String reply = policy.nextExample("1.html", golden.get("1.html"), 1, "+");
			// At most 30 answers per policy, so a policy that keeps asking ends the loop and then
			// fails the EXIT check instead of hanging the test.
			for (int asked = 0; reply.startsWith("REQUEST_FEEDBACK") && asked < 30; asked++) {
				String[] request = reply.split("§");
				// The literal "null" stands for no value; golden equals(null) is then false, so it
				// is answered "-".
				String value = request[2].equals("null") ? null : request[2];
				reply = policy.nextExample(request[1], value, Integer.parseInt(request[3]),
						golden.get(request[1]).equals(value) ? "+" : "-");
			}
			String[] exit = reply.split("§");
			assertEquals(name, "EXIT§true", exit[0] + "§" + exit[1]);
			// exit[2] is the rule as an XPath string, applied to every page of the same folder.
			for (Page p : policy.loadPages(dir).getAllPages())
				assertEquals(name, golden.get(p.getTitle()), new XPathRule(exit[2]).applyOn(p).getTextContent());
			File saved = new File(tmp.getRoot(), name + ".txt");
			// Checked only when the policy saved a file; its text must be exactly the returned
			// rule.
			if (saved.exists())
				assertEquals(name, exit[2], new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Sets the distance after construction and returns the same object, so it can sit inside the
	 * array initializer.
	 */
	private static SamplePolicyFacade atDistance(SamplePolicyFacade policy, int dist) {
		policy.setDistance(dist);
		return policy;
	}

	/** The distance, given at construction or set later, fixes the prior that no rule is right. */
	@Test
	public void theDistanceSetsThePriorOfNoRule() throws Exception {
		File dir = tmp.newFolder("pages");
		Map<String, String> golden = writePages(dir);
		Properties out = new Properties();
		out.setProperty("output_folder", tmp.getRoot().getPath());
		ConfigProperties.getInstance().mergeProperties(out);
		// Each row pairs a policy with its expected prior: distance 4 gives 0.25 for all three
		// classes tried, whether set in the constructor or later, and the second SRMFacade
		// argument 0.1 leaves it unchanged.
		Object[][] policies = { { new EntropyFacade(1), 0.1 }, { new RandomFacade(2), 0.06 }, { new GreedyFacade(0), 1.0 },
				{ atDistance(new GreedyFacade(), 4), 0.25 }, { atDistance(new LuckynessPrincipleGreedyFacade(), 4), 0.25 },
				{ new SRMFacade(4), 0.25 }, { new SRMFacade(4, 0.1), 0.25 }, { atDistance(new SRMFacade(), 4), 0.25 } };
		for (Object[] p : policies) {
			SamplePolicyFacade policy = (SamplePolicyFacade) p[0];
			policy.setUp("prior", dir.getPath(), 0.8);
			// One positive example is given before the calculator is read.
			policy.nextExample("1.html", golden.get("1.html"), 1, "+");
			// Called by reflection, so each facade class here must have a public getProbCalculator
			// method or the test throws NoSuchMethodException.
			AbstractProbCalculator calculator = (AbstractProbCalculator) policy.getClass().getMethod("getProbCalculator").invoke(policy);
			assertEquals(policy.getClass().getSimpleName(), (double) p[1], calculator.getNonVectorProb(), 1e-9);
		}
	}
}
