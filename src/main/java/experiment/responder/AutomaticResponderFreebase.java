/*
 * Declares an empty class with no fields or methods.
 */
package experiment.responder;

public class AutomaticResponderFreebase {
}
