/* Stand-in for the maker's it.uniroma3.dia utilities (not served by any registry): written from its callers here. */
package it.uniroma3.dia.resource;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class ResourceUtils {

	/**
	 * @return the file of a classpath resource
	 */
	public static File getResourceFile(String name) {
		URL url = Thread.currentThread().getContextClassLoader().getResource(name);
		if (url == null)
			throw new RuntimeException("Resource not found: " + name);
		try {
			return new File(url.toURI());
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}
}
