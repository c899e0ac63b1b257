/*
 * Renders HTML fragments that describe a search state: its valid pages, user feedback, cost, valid
 * rules and the vector each rule extracts. Every method builds its markup in a StringBuilder and
 * returns it as a string for the caller to place in a log page. Page links are absolute paths made
 * from the user.dir property, a fixed test-resources folder, the page path and the page title.
 */
package util;

import java.io.File;
import java.util.List;

import model.ExtractedValue;
import model.LabeledValue;
import model.Page;
import model.PageSet;
import model.Rule;
import model.Vector;

import org.w3c.dom.Node;

import spacestate.State;

public class StateLoggingUtil {

	/**
	 * Builds one table per state, with rows for valid pages, feedback and cost, and a goal state
	 * gets an asterisk in its header.
	 */
	public static String getLogInfoOnState(State state){
		StringBuilder builder =  new StringBuilder();
		
		builder.append("<br>");
		builder.append("<table border=\"4\">");
			builder.append("<tr align=\"center\">");
			builder.append("<th colspan=\"2\">STATE");
			if(state.isGoal()) 			// state that is a goal, i.e. solution
				builder.append(" *");
			builder.append("</th>");
			builder.append("</tr>");
			builder.append("<tr>");
			builder.append("<td><b>VALID PAGES</b></td>");		builder.append("<td>" + createHTMLPageList(state.getValidPages()) + "</td>");
			builder.append("</tr>");
			
			builder.append("<tr>");
			// No cell is opened here because createHTMLFeedbackTable returns its own enclosing td.
			builder.append("<td><b>USER FEEDBACK</b></td>");	builder.append(createHTMLFeedbackTable(state.getFeedbacks()));
			builder.append("</tr>");
			
			builder.append("<tr>");
			builder.append("<td><b>COST</b></td>");				builder.append("<td>" + state.getCost() + "</td>");
			builder.append("</tr>");
			
			builder.append("<tr>");
			builder.append("</tr>");
		builder.append("</table>");
		
		return builder.toString();
	}
	
	/**
	 * HTML table describing the last feedback given in this state
	 *
	 */
	public static String getLastFeedbackInfo(State state){
		
		// A state without a father, an empty feedback list or a null last entry each give an empty
		// string.
		if(state.getFather() == null){
			return "";
		}
		
		if(state.getFeedbacks().size() == 0){
			return "";
		}
		else {
			// The last list entry is reported as the latest feedback, and its page is printed
			// through its own string form.
			LabeledValue different = state.getFeedbacks().get(state.getFeedbacks().size()-1);
			if(different == null) return "";
			
			StringBuilder builder = new StringBuilder(); 
			builder.append( "<table border=\"1\">"+"<tr>" +"<td><b>Feedback on</b></td>" + "<td><em>PAGE</em>: "  + different.getExtracted().getPage() + "</td>" + "<td><em>VALUE</em>: "  + formatValue(different.getExtracted()) + "</td>" + "<td><em>ANSWER</em>: "  +
					
					different.getLabel().getValue() + "</td>" +"</tr>" +"</table>" );

			return builder.toString();
		}
	}
	
		
	public static String logCurrentRuleSet(State state){
		StringBuilder builder = new StringBuilder();
		
		builder.append("<table border=\"CDATA\">");
		builder.append("<tr>" + "<th>VALID RULES</th>" + "</tr>");
		builder.append("<tr>");
			
			builder.append("<td>");
				builder.append("<ol type=\"1\">");
				
				// Rules are listed in the order the valid-rule set returns them, each in its
				// encoded form.
				for(Rule rule: state.getValidRules().getValidRules()){
					builder.append("<li>" + rule.encode() + "</li>");
				}
				builder.append("</ol>");
			builder.append("</td>");
		builder.append("</tr>");
		builder.append("</table>");
		
		
		return builder.toString();
	}
	
	
	// utility method
	// it gets the location of the resources folder and builds 
	// and HTML table containing rule-vector pairs for this state
	public static String logCurrentVectors(State state){
		StringBuilder builder = new StringBuilder();
		Vector vector;
		String mainDir = System.getProperty("user.dir");
		String currentDir = "/src/test/resources";	
		
		builder.append("<table border=\"CDATA\">");
		builder.append("<tr align=\"center\">"+ "<th colspan=\"2\">VECTORS" + "</th>"+ "</tr>");
					
			builder.append("<tr>");
			
				builder.append("<td align=\"center\">"+ "<b>rule</b>" +"</td>");
				builder.append("<td align=\"center\">"+ "<b>vector</b>"+"</td>");
			builder.append("</tr>");
			
			// for each rule construct its vector
			for(Rule rule: state.getValidRules().getValidRules()){
				builder.append("<tr>");
				
					builder.append("<td>" + rule.encode() + "</td>");
					// A fresh vector is built for each rule from the space's matrix and the
					// state's valid pages, so every call recomputes all the rules' values.
					vector = new Vector(state.getSpace().getMatrix(), rule, state.getValidPages().getValids());
					builder.append("<td>");
				
						builder.append("<table align=\"center\">");
				
				// if the vector is empty, i.e. no pages to show, then print just a blank table
			 	for(Page page: vector.getPages()){
						builder.append("<tr>");
							// For example, with user.dir "/w", page path "/p" and title "t.html",
							// the link is "/w/src/test/resources/p" followed by the file separator
							// and "t.html".
							builder.append("<td>" +  "<a href=\""+ mainDir + currentDir + page.getPath() + File.separator + page.getTitle() + "\">" + page.getTitle() +"</a>" + "</td>");
							builder.append("<td>" +  formatValue(vector.getValue(page)) + "</td>");	// print the formatted version of the value 
						builder.append("</tr>");
				}
				builder.append("</table>");
				
					builder.append("</td>");
				builder.append("</tr>");
			}
		
		builder.append("</table>");
		
		return  builder.toString();
	}
	
	/**
	 * Builds a link to another state's log at user.dir/log/<identifier>.log.html, so identifier
	 * "s3" points to the file "s3.log.html".
	 */
	public static String logAnchor(String identifier){
		StringBuilder builder = new StringBuilder();
		String mainDir = System.getProperty("user.dir");
		String currentDir = File.separator + "log";
		
		builder.append("<b>STATO REPLICATO, </b>" +"LINK TO: " + "<a href=\""+ mainDir + currentDir + File.separator + identifier +".log"+".html\">" + identifier +"</a>");
		return  builder.toString();
	}
	
	
	// utility method
	// print a basic text representation of the value,
	// without carriage returns or spaces inside
	// (for the value only)
	private static String formatValue(ExtractedValue value){
		StringBuilder builder =  new StringBuilder();
		// Each node's string form is stripped of every newline and space, and the pieces are
		// joined, so "a b\n" becomes "ab".
		for(Node node:	value.getNodes()){
			builder.append(node.toString().replaceAll("\n", "").replaceAll(" ", ""));
		}
		return builder.toString();
	}
	
	
	// HTML text representation of a list of pages 
	private static String createHTMLPageList(PageSet pages){
		
		String mainDir = System.getProperty("user.dir");
		String currentDir = "/src/test/resources";	
		
		StringBuilder builder = new StringBuilder(); 
		builder.append("[");
		// The ";" separator is written inside each anchor, before its closing tag.
		for(Page page: pages.getValidPages()){
				builder.append("<a href=\""+ mainDir + currentDir + page.getPath() + File.separator + page.getTitle() + "\">" + page.getTitle() + ";" +"</a>");
		}
		
		// drop the trailing separator together with its closing tag
		if(builder.toString().contains(";")){
			// The append below puts back the closing tag that is cut away with the last separator,
			// so pages A and B end as "[...A;</a>...B</a>]".
			String content = builder.toString();
			builder.setLength(0);
			builder.append(content.substring(0, content.lastIndexOf(";")));
	
		}
		builder.append("</a>" + "]");
		return builder.toString();
	}
	
	
	// HTML text representation of the labeled values which 
	// count as user feedback for a state
	private static String createHTMLFeedbackTable(List<LabeledValue> list){
		
		String mainDir = System.getProperty("user.dir");
		String currentDir = "/src/test/resources";	
		
		// Returns a whole td cell holding a table with a page, value and answer header row,
		// followed by one row per labeled value in list order.
		StringBuilder builder = new StringBuilder();
		builder.append("<td align=\"justify\">");
		builder.append("<table border=\"CDATA\">");
		builder.append("<tr>");
		builder.append("<td align=\"center\">"+ "<b>page</b>" +"</td>");
		builder.append("<td align=\"center\">"+ "<b>value</b>"+"</td>");
		builder.append("<td align=\"center\">"+ "<b>answer</b>"+"</td>");
		builder.append("</tr>");
		
		Page page;
		for(LabeledValue answer : list){
			page = answer.getExtracted().getPage();
			builder.append("<tr>");
				builder.append("<td>" + "<a href=\""+ mainDir + currentDir + page.getPath() + File.separator + page.getTitle() + "\">" + page.getTitle() + "</a>" + "</td>");
				builder.append("<td>" +  formatValue(answer.getExtracted()) + "</td>");
				builder.append("<td align=\"center\">" +  answer.getLabel().getValue() + "</td>");
			builder.append("</tr>");
	
		}
		
		builder.append("</table>");
		builder.append("</td>");
		return builder.toString();
	}
}
