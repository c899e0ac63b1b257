/*
 * Wraps an XPath expression string as a Rule. Applying it hands the rule to the shared
 * XPathApplier, and equality, hashing and printing all come from the expression text alone.
 */
package rules.xpath;

import model.ExtractedValue;
import model.Page;
import model.Rule;

public class XPathRule implements Rule {

	private String xpathExpression;
	
	public XPathRule(String implementation){
		this.xpathExpression=implementation; 
	}
	
	
	/**
	 * Upper-cases the whole expression in place, which also changes its hash and its equality with
	 * other rules.
	 */
	public void setUpperEncode() {
		this.xpathExpression=xpathExpression.toUpperCase();
	}
	
	
	@Override
	public String encode() {
		return xpathExpression;
	}

	@Override
	public ExtractedValue applyOn(Page page) {
		return XPathApplier.getInstance().applyRule(this, page);
	}
	
	/**
	 * Two rules are equal exactly when their expression strings match, case included.
	 */
	@Override
	public int hashCode(){
		return this.xpathExpression.hashCode();
	}
	
	@Override
	public boolean equals(Object obj){
		if (!(obj instanceof XPathRule)){
			return false;
		}
		XPathRule other = (XPathRule) obj;
		return this.xpathExpression.equals(other.xpathExpression);
	}
	
	@Override
	public String toString(){
		return xpathExpression;
	}
}
