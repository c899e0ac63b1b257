package syvalix;

import java.util.LinkedList;
import java.util.List;

import model.LabeledValue;
import model.PageSet;

import rules.xpath.XPathRulesGenerator;

import syvalix.samplechooser.SampleChooserFactory.CHOOSER;

/**
 * The structural risk minimization session: it starts at the min
 * expressiveness and, while no rule is likely after an answer, moves one
 * expressiveness up and replays the labels so far, as
 * {@link facade.SRMFacade} does for the sample policies.
 */
public class SyvaLixSRM extends SyvaLixSimple {

	/**
	 * A level is added while the probability that no rule exists is above this.
	 */
	private static final double EXPANSION_PROB = 0.8;

	private final int minExpressiveness;
	private final int maxExpressiveness;
	private List<LabeledValue> labels = new LinkedList<LabeledValue>();

	public SyvaLixSRM(int min, int max, CHOOSER chooserType, double probThreashold, double accThreashold, int maxMQ,
			double workerAccuracy) {
		super(min, chooserType, probThreashold, accThreashold, maxMQ, workerAccuracy);
		this.minExpressiveness = min;
		this.maxExpressiveness = max;
	}

	@Override
	public void setUp(String id, PageSet pages) {
		super.setUp(id, pages);
		// After setUp the session is back at min. Since the File overload dispatches here, it
		// resets too.
		setExpressiveness(minExpressiveness);
	}

	@Override
	public String firstSample(LabeledValue answer) {
		// Replays start from the first answer of this session, not of an earlier one.
		labels = new LinkedList<LabeledValue>();
		labels.add(answer);
		return super.firstSample(answer);
	}

	@Override
	public String nextSample(LabeledValue label) {
		labels.add(label);
		String reply = super.nextSample(label);
		// Each pass moves one level up and replays every label. At max it gives up with a negative
		// END reply and leaves expressiveness at max.
		while (getNoRuleProbability() > EXPANSION_PROB) {
			if (expressiveness >= maxExpressiveness)
				return CommandParser.END_PREFIX + CommandParser.SEPARATOR + "false";
			setExpressiveness(expressiveness + 1);
			// The matrix was dropped, so the first label must go through firstSample again. The
			// reply kept is the one from the last replay.
			reply = super.firstSample(labels.get(0));
			for (LabeledValue l : labels.subList(1, labels.size()))
				reply = super.nextSample(l);
		}
		return reply;
	}

	private void setExpressiveness(int e) {
		expressiveness = e;
		rulesGenerator = new XPathRulesGenerator(e);
		// Drops the matrix built at the previous expressiveness.
		setRulePageMatrix(null);
	}

	@Override
	public String toString() {
		return "SyvaLixSRM [" + chooserType + "]";
	}
}
