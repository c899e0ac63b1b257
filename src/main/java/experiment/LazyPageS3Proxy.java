/*
 * Variant of LazyPageProxy that reads page content from an S3 bucket named by the key and fetches
 * it again on every getContent call. getDocument parses that content and ignores its path
 * argument.
 */
package experiment;

import experiment.key.ExperimentKey;

import it.uniroma3.dia.datasource.s3.S3Uploader;

import java.io.StringReader;

import org.w3c.dom.Document;

public class LazyPageS3Proxy extends LazyPageProxy{

	public LazyPageS3Proxy(String content, String path) {
		super(content, path);
	}
	public LazyPageS3Proxy(String content, String path, ExperimentKey domain){
		super(content, path,domain);
	}
	@Override
	protected Document getDocument(String path) {
		return getDocument(new StringReader(getContent()));
	}
	@Override
	public String getContent(){
		return S3Uploader.getInstance().getPageFromBucket(domain.bucketName(), path).getContent();
	}
}
