/*
 * Stand-in for the maker's MongoDB page store (not served by any registry):
 * a folder that persists between runs, written from its callers here.
 * Root: system property store.dir (default "store"); pages under <root>/pages,
 * the cache under <root>/cache. A collection is a sub-folder, a page a file
 * named by its URL encoded with URLEncoder.
 */
package it.uniroma3.dia.datasource.persistence.mongo;

import it.uniroma3.dia.datasource.model.WebPage;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MongoManager {

	private static MongoManager instance, cacheInstance;

	private final String name;

	public static synchronized MongoManager getInstance() {
		if (instance == null)
			instance = new MongoManager("pages");
		return instance;
	}

	public static synchronized MongoManager getCacheInstance() {
		if (cacheInstance == null)
			cacheInstance = new MongoManager("cache");
		return cacheInstance;
	}

	private MongoManager(String name) {
		this.name = name;
	}

	private File root() {
		return new File(System.getProperty("store.dir", "store"), name);
	}

	public boolean isPresentURL(String url, String collection) {
		return file(collection, encode(url)).isFile();
	}

	public void insertWebPage(WebPage page, String collection) {
		if (page != null)
			write(file(collection, encode(page.getUrl())), page.getContent());
	}

	public WebPage retrieveWebPageByURL(String url, String collection) {
		File f = file(collection, encode(url));
		return f.isFile() ? new WebPage(url, read(f)) : null;
	}

	/**
	 * @return the URLs of the collection, sorted
	 */
	public List<String> retieveUrlFromCollection(String collection) {
		List<String> urls = new ArrayList<String>();
		String[] names = new File(root(), collection).list();
		if (names != null) {
			Arrays.sort(names);
			for (String name : names)
				urls.add(URLDecoder.decode(name, StandardCharsets.UTF_8));
		}
		return urls;
	}

	/**
	 * @return the first URLs of the collection, sorted, at most the given number
	 */
	public List<String> retieveUrlFromCollection(int number, String collection) {
		List<String> urls = retieveUrlFromCollection(collection);
		return new ArrayList<String>(urls.subList(0, Math.min(number, urls.size())));
	}

	public void insertRepresentativePages(List<String> urls, String key) {
		write(file("representative", key + ".txt"), String.join("\n", urls));
	}

	public List<String> retrieveRepresentativePages(String key) {
		return readLines(file("representative", key + ".txt"));
	}

	public void insertURLs(List<String> urls, String name, String collection) {
		write(file("urls", collection + "_" + name + ".txt"), String.join("\n", urls));
	}

	public List<String> retrieveURLs(String name, String collection) {
		return readLines(file("urls", collection + "_" + name + ".txt"));
	}

	public void insertRulesMap(String page, Map<String, String> rule2value, String key) {
		Properties p = new Properties();
		p.putAll(rule2value);
		File f = file("rules_" + key, encode(page));
		f.getParentFile().mkdirs();
		try (Writer w = Files.newBufferedWriter(f.toPath(), StandardCharsets.UTF_8)) {
			p.store(w, null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @return the rule to value map cached for the page, null when none is
	 */
	public Map<String, String> retrieveRulesMap(String page, String key) {
		File f = file("rules_" + key, encode(page));
		if (!f.isFile())
			return null;
		Properties p = new Properties();
		try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			p.load(r);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Map<String, String> result = new HashMap<String, String>();
		for (String name : p.stringPropertyNames())
			result.put(name, p.getProperty(name));
		return result;
	}

	private File file(String folder, String name) {
		return new File(new File(root(), folder), name);
	}

	private static String encode(String url) {
		return URLEncoder.encode(url, StandardCharsets.UTF_8);
	}

	private static void write(File f, String content) {
		try {
			f.getParentFile().mkdirs();
			Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static List<String> readLines(File f) {
		if (!f.isFile())
			return null;
		List<String> lines = new ArrayList<String>();
		for (String line : read(f).split("\n"))
			if (!line.isEmpty())
				lines.add(line);
		return lines;
	}
}
