/* Stand-in for the maker's it.uniroma3.dia datasource library (not served by any registry): written from its callers here. */
package it.uniroma3.dia.datasource.model;

/**
 * A downloaded web page: its URL and its HTML
 */
public class WebPage {

	public enum DOMAINS {
		stocks, bands, actors, movies, albums
	}

	private String url;
	private String content;

	public WebPage(String url, String content) {
		this.url = url;
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public String getContent() {
		return content;
	}
}
