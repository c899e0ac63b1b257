/*
 * Pairs a value found on a page, by its text and occurrence index, with a correctness label and a
 * probability, optionally keeping the ExtractedValue it came from. Labels are read and written as
 * the strings "+", "-" and "?" through the Label enum and getEnumFromString, and every
 * string-taking constructor goes through that parse. Equality and hashing use only the label, page
 * and text.
 */
package model;

import it.uniroma3.dia.util.CollectionsUtils;

import util.ConfigProperties;

public class LabeledValue {

	/**
	 * Each constant supplies its one-character code through getValue, which is also the only input
	 * getEnumFromString accepts.
	 */
	public static enum Label {
		CORRECT {
			@Override
			public String getValue() {
				return "+";
			}
		},
		WRONG {
			@Override
			public String getValue() {
				return "-";
			}
		},
		UNKNOWN {
			@Override
			public String getValue() {
				return "?";
			}
		};

		public abstract String getValue();
	}

	private Label label;
	private int occurrence;
	private Page page;
	private String valueInPage;
	private ExtractedValue extracted;
	private double correctnessProbability;

	public LabeledValue(Page page, Label label, String value, int occurrence,
			double correctness) {
		this.label = label;
		this.occurrence = occurrence;
		this.page = page;
		// A null value is stored as an empty string, so equals and toString can use it without a
		// null check.
		this.valueInPage = value == null ? "" : value;
		this.extracted = null;
		this.correctnessProbability = correctness;
	}

	public LabeledValue(Page page, Label label, String value, int occurrence) {
		this.label = label;
		this.occurrence = occurrence;
		this.page = page;
		this.valueInPage = value == null ? "" : value;
		this.extracted = null;
		// Without an explicit probability, the default comes from the shared ConfigProperties
		// instance.
		this.correctnessProbability = ConfigProperties.getInstance()
				.getDefaultAnswersProbability();
	}

	public LabeledValue(Page p, String answer, String value, int occurrence,
			double correctness) {
		this(p, LabeledValue.getEnumFromString(answer), value, occurrence,
				correctness);
	}

	public LabeledValue(Page p, String answer, String value, int occurrence) {
		this(p, LabeledValue.getEnumFromString(answer), value, occurrence);
	}

	public LabeledValue(Page p, String answer, String value) {
		this(p, LabeledValue.getEnumFromString(answer), value, 1);
	}

	public LabeledValue(ExtractedValue value) {
		// The text is the trimmed content of the extracted value's first node, or an empty string
		// when it has none; the label starts as UNKNOWN.
		this(value.getPage(), Label.UNKNOWN, value.getTextContent(), value
				.getOccurrenceInPage());
		this.extracted = value;
	}

	public LabeledValue(ExtractedValue value, String answer) {
		this(value);
		this.label = LabeledValue.getEnumFromString(answer);
	}

	public double getCorrectnessProbability() {
		return correctnessProbability;
	}

	public void setCorrectnessProbability(double probability) {
		this.correctnessProbability = probability;
	}

	public Label getLabel() {
		return label;
	}

	public int getOccurrence() {
		return occurrence;
	}

	public Page getPage() {
		return page;
	}

	public String getValueInPage() {
		return valueInPage;
	}

	public ExtractedValue getExtracted() {
		return extracted;
	}

	public void setExtracted(ExtractedValue value) {
		this.extracted = value;
	}

	public boolean isPositive() {
		return this.getLabel().equals(Label.CORRECT);
	}

	public boolean isNegative() {
		return this.getLabel().equals(Label.WRONG);
	}

	public boolean isUnknown() {
		return this.getLabel().equals(Label.UNKNOWN);
	}

	public void setPositiveLabel() {
		this.label = Label.CORRECT;
	}

	public void setNegativeLabel() {
		this.label = Label.WRONG;
	}

	@Override
	public LabeledValue clone() {
		// The copy carries label, page, text, occurrence and probability; its extracted value
		// starts as null.
		return new LabeledValue(this.page, this.label, this.valueInPage,
				this.occurrence, this.correctnessProbability);
	}

	/**
	 * Matching is exact: "+" gives CORRECT, while " +", null or any other string throws a
	 * RuntimeException.
	 */
	private static Label getEnumFromString(String label) {
		if (Label.CORRECT.getValue().equals(label)) {
			return Label.CORRECT;
		} else if (Label.WRONG.getValue().equals(label)) {
			return Label.WRONG;
		} else if (Label.UNKNOWN.getValue().equals(label)) {
			return Label.UNKNOWN;
		} else {
			throw new RuntimeException("Not valid Label");
		}
	}

	@Override
	public int hashCode() {
		return label.hashCode() + CollectionsUtils.hashCodeOf(page)
				+ CollectionsUtils.hashCodeOf(valueInPage);
	}

	/**
	 * Occurrence, probability and extracted value are ignored, so two labels of the same text on
	 * the same page at occurrences 1 and 2 are equal; hashCode uses the same three fields to stay
	 * consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LabeledValue))
			return false;
		LabeledValue that = (LabeledValue) obj;

		if (this.label.equals(that.label) && this.page.equals(that.page)
				&& this.valueInPage.equals(that.valueInPage)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "Answer: " + this.page.getTitle() + " " + "\"" + this.valueInPage
				+ "\" " + this.label;
	}
}
