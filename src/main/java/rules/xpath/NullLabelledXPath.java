/*
 * Applies an XPath rule and turns any value whose text exactly matches one of the null labels into
 * an empty extracted value on the same page.
 */
package rules.xpath;

import java.util.List;

import model.ExtractedValue;
import model.Page;

public class NullLabelledXPath extends XPathRule {
	private List<String> nullsLabels;

	public NullLabelledXPath(String expression, List<String> nulls) {
		super(expression);
		this.nullsLabels=nulls;
	}
	
	public List<String> getNullLabels(){
		return this.nullsLabels;
	}
	
	@Override
	public ExtractedValue applyOn(Page page) {
		ExtractedValue result= XPathApplier.getInstance().applyRule(this, page);
		if(this.isANullLabel(result)) return new ExtractedValue(null, result.getPage());
		else return result;
	}
	
	private boolean isANullLabel(ExtractedValue result){
		for(String label:nullsLabels){
			// Comparison is exact and case-sensitive, with no trimming.
			if(result.getTextContent().equals(label)) return true;
		}
		return false;
	}
}
