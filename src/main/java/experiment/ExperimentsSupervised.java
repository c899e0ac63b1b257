/*
 * Runs an interactive labelling loop on the console. A facade is built and set up on a local
 * folder of pages, and a first sample gives a starting request. Each later request is printed, a
 * label is read from standard input, and the label is passed back with the request's page, value
 * and occurrence until a request starts with EXIT.
 */
package experiment;

import syvalix.SyvaLixFacade;
import syvalix.SyvaLixFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Class used to perform experiments in supervised modality.
 */
public class ExperimentsSupervised {

	public static void main(String[] args) throws IOException {
		SyvaLixFacade facade=SyvaLixFactory.getSystemFromConfiguration(false, 5, "Entropy", 0.8);
		facade.setUp("id", new File("/Users/someuser/Desktop/html_page"));

		String request = facade.firstSample("1.html", "La maledizione dei Frankenstein", 1);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in)); 

		while(true){
			System.out.println(request);
			if (request.startsWith("EXIT")) break;
			
			// Fields are page at 1, value at 2 and occurrence at 3; a non-numeric occurrence makes
			// parseInt throw NumberFormatException.
			String[] comm = request.split("§");
			String page = comm[1];
			String val = comm[2];
			int occ = Integer.parseInt(comm[3]);
			
			// At end of input, readLine returns null and that null is passed on as the label.
			String label = in.readLine();
			
			// The literal text "null" stands for no value.
			if(val.equals("null"))
				val = null;
			
			request = facade.nextSample(page, val, occ, label);
		}
		
		
	}
}
