/*
 * Declares the public class CiaoExperiment in the experiment package; it has no members.
 */
package experiment;

public class CiaoExperiment {
}
