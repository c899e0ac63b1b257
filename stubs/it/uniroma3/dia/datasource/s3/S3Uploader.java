/* Stand-in for the maker's S3 page bucket (not served by any registry): a folder, <store.dir>/s3/<bucket>/<key encoded with URLEncoder>. */
package it.uniroma3.dia.datasource.s3;

import it.uniroma3.dia.datasource.model.WebPage;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class S3Uploader {

	private static S3Uploader instance;

	public static synchronized S3Uploader getInstance() {
		if (instance == null)
			instance = new S3Uploader();
		return instance;
	}

	public WebPage getPageFromBucket(String bucket, String key) {
		File f = new File(new File(new File(System.getProperty("store.dir", "store"), "s3"), bucket),
				URLEncoder.encode(key, StandardCharsets.UTF_8));
		try {
			return new WebPage(key, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
