package type;

public abstract class Type {
	
	private String typeName;
	private Type parentType;
	
	public Type(){
		typeName = "UNDEFINED";
	}
	
	/**
	 * Names are trimmed, so hierarchy lookups never see surrounding whitespace; a null name throws
	 * NullPointerException here.
	 */
	public Type(String typeName) {
		this.typeName = typeName.trim();
	}
	
	public String getTypeName() {
		return typeName;
	}
	
	public Type getParentType(){
		return parentType;
	}
	
	public void setParentType(Type parentType){
		this.parentType = parentType;
	}
	
	abstract public boolean isExtendible();		// returns whether a type is extendible, i.e. it can have types that "extend" it.
	abstract public boolean matchesValueType(String value);		// returns whether a given value matches a type 
			// recognition instructions
			// will be used in the TypeHierarchy:getTypeOfValue(value) method to determine which type matches the given value
}
