/*
 * Stand-in for the maker's it.uniroma3.dia datasource library (not served by any registry):
 * the famous-page lists are <store.dir>/famous/<name>.txt, one URL a line.
 */
package it.uniroma3.dia.datasource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class IncrementalIdRetriever {

	public List<String> getTop250URL() {
		return read("top250");
	}

	public List<String> getTopActors250URL() {
		return read("topactors250");
	}

	public List<String> getTopAlbums() {
		return read("topalbums");
	}

	public List<String> getTopNASDAQ() {
		return read("topnasdaq");
	}

	public List<String> getTopArtists() {
		return read("topartists");
	}

	private List<String> read(String name) {
		File f = new File(new File(System.getProperty("store.dir", "store"), "famous"), name + ".txt");
		List<String> urls = new ArrayList<String>();
		if (!f.isFile())
			return urls;
		try {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (!line.trim().isEmpty())
					urls.add(line.trim());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return urls;
	}
}
