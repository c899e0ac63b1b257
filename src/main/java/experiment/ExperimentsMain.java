/*
 * Entry point for the comparative experiments. It optionally merges a properties file given as the
 * first argument into ConfigProperties, then reads the folder and thresholds from it. It builds a
 * baseline facade and the list of facades to compare, loads the cases, and runs a
 * SingleExperiment. The package-visible factory helpers are also used by DomainAnalysisTask to
 * rebuild fresh facades for each attribute.
 */
package experiment;

import syvalix.SyvaLixFacade;
import syvalix.SyvaLixFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import util.ConfigProperties;

/**
 * Main class with the launcher and parser of arguments.
 * 
 * 
 */
public class ExperimentsMain {

	public static void main(String[] args) throws IOException {

		//give priority to the configuration file, if present
		if (args.length > 0) {
			Properties newProp = new Properties();
			newProp.load(new FileInputStream(new File(args[0])));
			ConfigProperties.getInstance().mergeProperties(newProp);
		}

		File experimentsFolder = new File(ConfigProperties.getInstance().getFolderPath());
		// The folder must exist and be a directory; otherwise nothing runs.
		if (!experimentsFolder.exists() || experimentsFolder.isDirectory() == false)
			throw new IOException("specify an existent dir");

		double probt = ConfigProperties.getInstance().getProbabilityThreashold();
		double acct = ConfigProperties.getInstance().getAccuracyThreashold();

		int max = ConfigProperties.getInstance().getMaxExpressiveness();
		int min = ConfigProperties.getInstance().getMinExpressiveness();
		SyvaLixFacade baseline = getBaseLine(min, max, probt, acct);

		List<SyvaLixFacade> toCompare = toCompare();

		ExperimentsCases cases = new ExperimentsCases(experimentsFolder);
		SingleExperiment experiment1 = new SingleExperiment(cases, baseline, toCompare, min, max, probt, acct);

		experiment1.run();

	}

	private static final String SRM_KEYWORD = "srm";

	/**
	 * Reads the expressiveness bounds from the configuration on each call.
	 */
	public static List<SyvaLixFacade> toCompare() {

		int max = ConfigProperties.getInstance().getMaxExpressiveness();
		int min = ConfigProperties.getInstance().getMinExpressiveness();
		return getAlgorithms(min, max);
	}

	/**
	 * The srm flag is set when the baseline chooser name itself equals "srm", and that same name
	 * is passed as the chooser.
	 */
	protected static SyvaLixFacade getBaseLine(int min, int max, double probt, double acct) {
		return SyvaLixFactory.getSystemFromConfiguration(
				ConfigProperties.getInstance().getBaseLineChooser().equals(SRM_KEYWORD),
				min, max, probt, acct, 1000, ConfigProperties.getInstance().getBaseLineChooser());
	}

	/**
	 * Builds the cartesian product of probability thresholds, algorithms and choosers, with
	 * thresholds varying slowest. For example, 2 thresholds, 3 algorithms and 2 choosers give 12
	 * facades. Here the srm flag comes from the algorithm name.
	 */
	protected static List<SyvaLixFacade> getAlgorithms(final int min, final int max) {
		String[] algorithms = ConfigProperties.getInstance().getAlgorithmsCore();
		String[] choosers = ConfigProperties.getInstance().getAlgorithmsChooser();

		List<SyvaLixFacade> result = new LinkedList<>();
		double acct = ConfigProperties.getInstance().getAccuracyThreashold();

		for (double probt : ConfigProperties.getInstance().getProbabilityThreasholds()) {
			for (String algorithm : algorithms) {
				for (String chooser : choosers) {
					result.add(SyvaLixFactory.getSystemFromConfiguration(algorithm.equals(SRM_KEYWORD), min, max, probt, acct,
							1000, chooser));
				}
			}
		}
		return result;
	}

}
