/*
 * Base of the learning sessions. It holds the settings, a rules generator built at the chosen
 * expressiveness, the page set and a type hierarchy, along with the setUp steps the subclasses
 * share. The constructors chain, and the shorter ones fill the thresholds, the query limit and the
 * worker accuracy from ConfigProperties.
 */
package syvalix;

import java.io.File;

import model.PageSet;

import rules.xpath.XPathRulesGenerator;

import syvalix.samplechooser.SampleChooserFactory.CHOOSER;

import type.FixedTypeHierarchyFactory;
import type.TypeHierarchy;

import util.ConfigProperties;
import util.FileLoader;

/**
 * What a session holds before it learns: its settings, rules generator and
 * pages
 */
public abstract class AbstractSyvaLixSimple implements SyvaLixFacade {

	protected int expressiveness;
	protected CHOOSER chooserType;
	protected double probThreashold;
	protected double accThreashold;
	protected int maxMQ;
	protected double workerAccuracy;
	protected XPathRulesGenerator rulesGenerator;
	protected PageSet pages;
	protected TypeHierarchy typeHierarchy = FixedTypeHierarchyFactory.createTypeHierarchy();
	protected String id;
	protected File pagesDir;

	public AbstractSyvaLixSimple(int expressiveness, CHOOSER chooserType) {
		this(expressiveness, chooserType, ConfigProperties.getInstance().getDefaultAnswersProbability());
	}

	public AbstractSyvaLixSimple(int expressiveness, CHOOSER chooserType, double workerAccuracy) {
		this(expressiveness, chooserType, ConfigProperties.getInstance().getProbabilityThreashold(),
				ConfigProperties.getInstance().getAccuracyThreashold(),
				ConfigProperties.getInstance().getMaxNumberOfMQ(), workerAccuracy);
	}

	public AbstractSyvaLixSimple(int expressiveness, CHOOSER chooserType, double probThreashold,
			double accThreashold, int maxMQ, double workerAccuracy) {
		this.expressiveness = expressiveness;
		this.chooserType = chooserType;
		this.probThreashold = probThreashold;
		this.accThreashold = accThreashold;
		this.maxMQ = maxMQ;
		this.workerAccuracy = workerAccuracy;
		// The generator is tied to the constructor's expressiveness, so a subclass that changes
		// expressiveness has to rebuild it, as SyvaLixSRM does.
		this.rulesGenerator = new XPathRulesGenerator(expressiveness);
	}

	@Override
	public void setUp(String id, PageSet pages) {
		this.id = id;
		this.pages = pages;
	}

	@Override
	public void setUp(String id, File pagesDir) {
		// Only this overload sets pagesDir; the PageSet overload leaves it as it was.
		this.pagesDir = pagesDir;
		setUp(id, FileLoader.filterAndLoadPages(pagesDir));
	}

	@Override
	public double getProbabilityThreashold() {
		return probThreashold;
	}

	/**
	 * @return the prior that a rule of the given expressiveness exists
	 */
	protected double getExpressivenessProbability(int expressiveness) {
		// At Integer.MAX_VALUE the prior is 1. Otherwise it is (e-1)/e, for example 0 at 1, 0.5 at
		// 2 and 0.75 at 4, and it nears 1 as e grows.
		if (expressiveness == Integer.MAX_VALUE)
			return 1.0;
		return (expressiveness - 1.0) / expressiveness;
	}
}
