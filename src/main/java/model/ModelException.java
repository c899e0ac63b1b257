/*
 * A checked exception that carries only a text message.
 */
package model;

public class ModelException extends Exception {

	private static final long serialVersionUID = 1L;

	public ModelException(String message) {
		super(message);
	}

}
