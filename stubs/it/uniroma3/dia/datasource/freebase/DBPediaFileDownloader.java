/* Stand-in for the maker's it.uniroma3.dia datasource library (not served by any registry): reads the classpath resource dbpedia-imdb-directors.txt. */
package it.uniroma3.dia.datasource.freebase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DBPediaFileDownloader {

	private static final String DIRECTORS_FILE = "dbpedia-imdb-directors.txt";

	/**
	 * @return the URLs of the directors file: its third tab-separated column,
	 *         without the angle brackets
	 */
	public static List<String> getDirectorsURLS() {
		List<String> urls = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				DBPediaFileDownloader.class.getClassLoader().getResourceAsStream(DIRECTORS_FILE), StandardCharsets.UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] columns = line.split("\t");
				if (columns.length > 2)
					urls.add(columns[2].replace("<", "").replace(">", "").trim());
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return urls;
	}
}
