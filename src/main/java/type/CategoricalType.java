/*
 * A type whose values come from a fixed list of strings. A trimmed value matches when it is
 * listed, either exactly or, in matchesIgnoreCase, ignoring case, and the type is never
 * extendible.
 */
package type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoricalType extends Type {
	
	private static final boolean ISEXTENDIBLE = false;
	
	private List<String> predefinedValues;
	
	public CategoricalType(String typeName, String ... values) {
		super(typeName);
		this.predefinedValues = new ArrayList<String>();
		for(String v : values) {
			this.predefinedValues.add(v.trim());
		}
	}
	
	/**
	 * Keeps the caller's list itself, untrimmed, so later changes to that list change this type.
	 * The varargs constructor instead builds its own trimmed list.
	 */
	public CategoricalType(String typeName, List<String> valuesList) {
		super(typeName);
		this.predefinedValues = valuesList;
	}
	
	public List<String> getPredefinedValues() {
		return Collections.unmodifiableList(predefinedValues);
	}
	
	/**
	 * Trims each value and skips ones already present, so repeats are stored once.
	 */
	public void addPredefinedValues(String ... values) {
		for(String v : values) {
			if(!this.predefinedValues.contains(v.trim()))
				this.predefinedValues.add(v.trim());
		}
	}
	
	@Override
	public boolean matchesValueType(String value) {
		if ( this.predefinedValues.contains(value.trim()) )
			return true;
		else
			return false;
	}
	
	public boolean matchesIgnoreCase( String value ) {
		for ( String v : this.predefinedValues )
			if ( v.compareToIgnoreCase( value.trim() ) == 0 )
				return true;
		
		return false;
	}

	@Override
	public boolean isExtendible() {
		return ISEXTENDIBLE;
	}
	
	/**
	 * Hash and equality use the list and the type name. List order counts, so the same values in
	 * another order give a different hash and are not equal.
	 */
	@Override
	public int hashCode() {
		return this.predefinedValues.hashCode()+this.getTypeName().hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof CategoricalType))
			return false;
		CategoricalType that = (CategoricalType) obj;
		if(that.predefinedValues.equals(this.predefinedValues) && that.getTypeName().equals(this.getTypeName()))
			return true;
		else
			return false;
	}
	
	@Override
	public String toString() {
		return this.getTypeName() + " : " + this.predefinedValues.toString();
	}
	
}
