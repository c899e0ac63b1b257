/*
 * Holds one crowd worker's labels with an estimated accuracy, plus real and observed accuracy
 * figures that are only stored and passed along. The estimated accuracy is written into every
 * label's correctness probability on construction, in addTeachingSequence and in setAccuracy, so
 * the labels carry the current estimate. newWithAccuracy builds a copy with cloned labels instead
 * of changing this task.
 */
package crowd;

import java.util.LinkedList;
import java.util.List;

import model.LabeledValue;

public class WorkerTask {
    private double accuracy;
    private double realAccuracy;
    private double observedAccuracy;
    private List<LabeledValue> teachingSequence;

    public WorkerTask(double accuracy) {
	this(accuracy, new LinkedList<LabeledValue>());
    }
    
    public WorkerTask(double accuracy, List<LabeledValue> teachingSequence) {
	this(accuracy, 0, teachingSequence);
    }
    
    /**
     * The chained constructors default realAccuracy and observedAccuracy to 0 and the teaching
     * sequence to an empty LinkedList.
     */
    public WorkerTask(double accuracy, double realAccuracy, List<LabeledValue> ts) {
	this(accuracy, realAccuracy, 0, ts);
    }

    /**
     * The given list is kept as it is, and its labels are modified in place to carry this
     * accuracy.
     */
    public WorkerTask(double accuracy, double realAccuracy, double observedAccuracy, List<LabeledValue> ts) {
        this.accuracy = accuracy;
        this.realAccuracy  = realAccuracy;
        this.observedAccuracy = observedAccuracy;
        this.teachingSequence = ts;
        setTeachingSequenceProbabilities(this.accuracy);
    }
    
    private void setTeachingSequenceProbabilities(double acc) {
	for (LabeledValue val : teachingSequence) {
	    val.setCorrectnessProbability(acc);
	}
    }

    public void addTeachingSequence(LabeledValue value) {
	value.setCorrectnessProbability(accuracy);
	this.teachingSequence.add(value);
    }

    public void setAccuracy(double acc) {
	this.accuracy = acc;
	//reset the probability of teachingSequence
	setTeachingSequenceProbabilities(this.accuracy);
    }

    public double getAccuracy() {
        return accuracy;
    }

    public List<LabeledValue> getTeachingSequence() {
        return teachingSequence;
    }
    
    /**
     * Cloning the labels lets the previous task keep its own probabilities, so CrowdManager can
     * compare old and new accuracies; real and observed accuracy are carried over unchanged.
     */
    public WorkerTask newWithAccuracy(double newAccuracy) {
	List<LabeledValue> values = new LinkedList<LabeledValue>();
	for (LabeledValue v : this.teachingSequence) {
	    LabeledValue newLabel = v.clone();
	    newLabel.setCorrectnessProbability(newAccuracy);
	    values.add(newLabel);
	}
	return new WorkerTask(newAccuracy, realAccuracy, observedAccuracy, values);
    }

    /**
     * @return the realAccuracy
     */
    public double getRealAccuracy() {
        return realAccuracy;
    }
    
    /**
     * @return the observedAccuracy
     */
    public double getObservedAccuracy() {
        return observedAccuracy;
    }

    /**
     * @param realAccuracy the realAccuracy to set
     */
    public void setRealAccuracy(double realAccuracy) {
        this.realAccuracy = realAccuracy;
    }

    /**
     * @param observedAccuracy the observedAccuracy to set
     */
    public void setObservedAccuracy(double observedAccuracy) {
        this.observedAccuracy = observedAccuracy;
    }
    
}
