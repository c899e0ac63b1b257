/*
 * Unchecked exception in the rules package that carries only a message.
 */
package rules;

public class RulesRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RulesRuntimeException(String message){
		
		super(message);
	}
}
