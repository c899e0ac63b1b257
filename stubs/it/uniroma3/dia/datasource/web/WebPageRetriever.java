/* Stand-in for the maker's it.uniroma3.dia datasource library (not served by any registry): a plain HTTP GET with java.net. */
package it.uniroma3.dia.datasource.web;

import it.uniroma3.dia.datasource.model.WebPage;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WebPageRetriever {

	/**
	 * @return the page at the URL, null when it can't be fetched
	 */
	public WebPage retrieveWebPage(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new WebPage(url, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			System.out.println("Cannot retrieve " + url + ": " + e);
			return null;
		}
	}
}
