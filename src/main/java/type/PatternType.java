/*
 * A type defined by a regular expression that the trimmed value must match in full. With no regex
 * given it uses "(?s).*", which accepts any text including line breaks. Pattern types are always
 * extendible, and equality and hashing combine the regex with the type name.
 */
package type;

public class PatternType extends Type {

	private static final boolean ISEXTENDIBLE = true;
	
	private String regex;
	
	public PatternType(String typeName) {
		super(typeName);
		this.regex = "(?s).*";
	}
	
	public PatternType(String typeName, String regex) {
		super(typeName);
		this.regex = regex;
	}
	
	@Override
	public boolean matchesValueType(String value) {
		if(value.trim().matches(this.regex))
			return true;
		else
			return false;
	}

	@Override
	public boolean isExtendible() {
		return ISEXTENDIBLE;
	}

	
	@Override
	public int hashCode() {
		return this.regex.hashCode() + this.getTypeName().hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof PatternType))
			return false;
		PatternType that = (PatternType) obj;
		if(that.regex.equals(this.regex) && that.getTypeName().equals(this.getTypeName()))
			return true;
		else
			return false;
	}
	
	@Override
	public String toString() {
		return this.getTypeName() + " : " + this.regex;
	}


}
