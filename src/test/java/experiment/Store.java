package experiment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Writes a page store of movie pages and runs the mains on it as their users do. */
public class Store {

	static final String FIRST = "http://www.imdb.com/title/tt00078346";
	static final String[] DIRECTORS = { "Ridley Scott", "Michael Mann", "Joel Coen", "Terry Gilliam", "David Lynch" };

	static String page(String title, String director, int i) {
		return "<html><body><div id='nav'><a href='/'>Home</a></div><h1 class='title'>" + title
				+ "</h1><table><tr><td>Year</td><td>" + (1950 + i) + "</td></tr>"
				+ (i % 3 == 0 ? "<tr><td>Rating</td><td>" + (i % 10) + "</td></tr>" : "")
				+ "<tr><td>Director</td><td><span class='director'>" + director + "</span></td></tr></table></body></html>";
	}

	/** Writes the first page and n more in <store>/pages/movies_imdb; returns their URLs, first page last. */
	static List<String> write(File store, int n) throws Exception {
		File collection = new File(store, "pages/movies_imdb");
		collection.mkdirs();
		List<String> urls = new ArrayList<>();
		// This writes n + 1 pages. For n = 3 they are tt1000000 to tt1000002, and the last one, i
		// == n, takes FIRST.
		for (int i = 0; i <= n; i++) {
			String url = i == n ? FIRST : "http://www.imdb.com/title/tt" + (1000000 + i);
			// The file name is the URL encoded with URLEncoder, the same encoding MongoManager
			// uses to find a page by its URL.
			Files.write(new File(collection, URLEncoder.encode(url, "UTF-8")).toPath(),
					page("Movie " + i, DIRECTORS[i % DIRECTORS.length], i).getBytes(StandardCharsets.UTF_8));
			urls.add(url);
		}
		return urls;
	}

	/** Runs a main in its own JVM in dir, with the store and conf folder first on the classpath. */
	static int run(File dir, File store, File conf, String main, String... args) throws Exception {
		// conf comes first on the classpath, so its files shadow any of the same name on the test
		// classpath.
		List<String> command = new ArrayList<>(List.of("java", "-Dstore.dir=" + store.getAbsolutePath(), "-cp",
				conf.getAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path"), main));
		command.addAll(List.of(args));
		File log = new File(dir, main + ".log");
		// stderr is merged into the log, which is printed only when the process exits with a
		// nonzero code.
		int code = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(log).start().waitFor();
		if (code != 0)
			System.out.println(new String(java.nio.file.Files.readAllBytes(log.toPath())));
		return code;
	}
}
