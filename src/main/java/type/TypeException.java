/*
 * Unchecked exception raised for type-hierarchy errors, carrying only a message.
 */
package type;

public class TypeException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;
	
	public TypeException(String msg){
		super(msg);
	}
}
