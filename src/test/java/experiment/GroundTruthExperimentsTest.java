/*
 * Builds a tiny SWDE-layout dataset in a temporary folder, runs the ground-truth experiment's
 * sampling step and then its srm step on it, and checks the SRM output file. The two runs share
 * the static GROUND_TRUTH_ROOT and the store.dir property, so the srm run sees whatever the
 * sampling run left in that store.
 */
package experiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GroundTruthExperimentsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** The SWDE layout with one site, auto-toy, of ten pages; the other domains have no site. */
	@Test
	public void srmLearnsOnThePagesThatSamplingCached() throws Exception {
		File root = tmp.newFolder("swde");
		StringBuilder sites = new StringBuilder(), attributes = new StringBuilder();
		for (GroundTruthExperiments.GROUND_TRUTH_DOMAINS d : GroundTruthExperiments.GROUND_TRUTH_DOMAINS.values()) {
			sites.append(d).append("\n<site abbr.> <site url>\n").append(d.toString().equals("auto") ? "toy www.toy.com\n" : "").append("\n");
			// Each domain is paired with comma-separated attributes: auto has model and price,
			// every other domain just name.
			attributes.append(d).append('\t').append(d.toString().equals("auto") ? "model,price" : "name").append('\n');
		}
		write(new File(root, "website_list.txt"), sites.toString());
		write(new File(root, "attributes_list.txt"), attributes.toString());
		// A ground-truth file starts with "domain\tsite\tattribute", then the page count 10, then
		// one "id\t1\tvalue" line per page, as the loop below appends.
		StringBuilder models = new StringBuilder("auto\ttoy\tmodel\n10\n"), prices = new StringBuilder("auto\ttoy\tprice\n10\n");
		for (int i = 0; i < 10; i++) {
			// Ids are zero-padded to four digits, so page 3 is 0003.htm with model "Model 3" and
			// price $10411 (10000 + 137 * 3).
			String id = String.format("%04d", i), model = "Model " + i, price = "$" + (10000 + 137 * i);
			// Odd pages get an Offer paragraph before the table, so the table is the third child
			// of body on even pages and the fourth on odd ones.
			write(new File(root, "auto/auto-toy(10)/" + id + ".htm"), "<html><body><div id='top'>Toy cars</div><h2>" + model
					+ "</h2>" + (i % 2 == 1 ? "<p>Offer</p>" : "") + "<table><tr><td>Price</td><td>" + price + "</td></tr></table></body></html>");
			models.append(id).append("\t1\t").append(model).append('\n');
			prices.append(id).append("\t1\t").append(price).append('\n');
		}
		write(new File(root, "groundtruth/auto/auto-toy-model.txt"), models.toString());
		write(new File(root, "groundtruth/auto/auto-toy-price.txt"), prices.toString());
		GroundTruthExperiments.GROUND_TRUTH_ROOT = root.getAbsolutePath() + "/";
		// A fresh store folder per test run, so earlier runs leave nothing behind for these two.
		System.setProperty("store.dir", tmp.newFolder("store").getAbsolutePath());

		new GroundTruthExperiments().doExperiment(new String[] { "sampling" });
		new GroundTruthExperiments().doExperiment(new String[] { "srm" });
		File output = new File(AbstractExperiments.SRM_EXPERIMENTS_OUTPUT);
		List<String> lines = Files.readAllLines(output.toPath());
		// The output path is a fixed static location, so the file is removed once read.
		output.delete();
		// one line per attribute and algorithm of the configuration: precision, recall, accuracy, questions, rule
		assertEquals(4, lines.size());
		// Each line must name SyvaLixSimple, then any field, the attribute, two integers, three
		// numbers that may be NaN or in exponent form, an integer and the rule.
		for (String line : lines)
			assertTrue(line, line.matches("class syvalix.SyvaLixSimple\t.*\t(model|price)\t\\d+\t\\d+(\t[\\d.NaE-]+){3}\t\\d+\t.*"));
		// At least one line must score 1.0 in all three measures, so at least one attribute is
		// learned exactly.
		assertTrue(lines.toString(), lines.stream().anyMatch(l -> l.contains("\t1.0\t1.0\t1.0\t")));
	}
}
