package syvalix;

import syvalix.samplechooser.SampleChooserFactory;
import syvalix.samplechooser.SampleChooserFactory.CHOOSER;

import util.ConfigProperties;

/**
 * Builds the learning sessions
 */
public class SyvaLixFactory {

	/**
	 * @return a session at the max expressiveness with the Entropy chooser and
	 *         the thresholds of the configuration
	 */
	public static SyvaLixFacade getSimpleFacade() {
		// The worker accuracy is left to the SyvaLixSimple constructor.
		return new SyvaLixSimple(ConfigProperties.getInstance().getMaxExpressiveness(), CHOOSER.Entropy);
	}

	public static SyvaLixFacade getSimpleFacade(double workerAccuracy) {
		return new SyvaLixSimple(ConfigProperties.getInstance().getMaxExpressiveness(), CHOOSER.Entropy, workerAccuracy);
	}

	public static SyvaLixFacade getSystemFromConfiguration(boolean srm, int expressiveness, String chooser,
			double workerAccuracy) {
		ConfigProperties conf = ConfigProperties.getInstance();
		// Only max is taken from the caller. The min expressiveness comes from configuration.
		return getSystemFromConfiguration(srm, conf.getMinExpressiveness(), expressiveness,
				conf.getProbabilityThreashold(), conf.getAccuracyThreashold(), conf.getMaxNumberOfMQ(), chooser,
				workerAccuracy);
	}

	public static SyvaLixFacade getSystemFromConfiguration(boolean srm, int min, int max, double probThreashold,
			double accThreashold, int maxMQ, String chooser) {
		return getSystemFromConfiguration(srm, min, max, probThreashold, accThreashold, maxMQ, chooser,
				ConfigProperties.getInstance().getDefaultAnswersProbability());
	}

	/**
	 * @param srm
	 *            true for a session that grows its expressiveness from min to
	 *            max, false for one at the max expressiveness
	 * @param chooser
	 *            the sample chooser name; the SRM session, named "srm" as a
	 *            chooser too, asks with the Entropy one
	 */
	public static SyvaLixFacade getSystemFromConfiguration(boolean srm, int min, int max, double probThreashold,
			double accThreashold, int maxMQ, String chooser, double workerAccuracy) {
		// This may be null. The SRM branch below replaces null with Entropy.
		CHOOSER type = SampleChooserFactory.parseChooser(0, chooser);
		if (srm) {
			// SRM starts from min and grows toward max.
			return new SyvaLixSRM(min, max, type == null ? CHOOSER.Entropy : type, probThreashold, accThreashold,
					maxMQ, workerAccuracy);
		}
		// The non-SRM session ignores min and runs at max.
		return new SyvaLixSimple(max, type, probThreashold, accThreashold, maxMQ, workerAccuracy);
	}
}
