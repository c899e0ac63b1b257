/*
 * Page backed by MongoManager. Content is fetched by path from the key's collection on every
 * getContent call, while the parsed DOM is built on the first getDocument call and cached.
 */
package experiment;

import experiment.key.ExperimentKey;

import it.uniroma3.dia.datasource.persistence.mongo.MongoManager;

import java.io.StringReader;

import model.Page;

import org.w3c.dom.Document;

public class PageProxy extends Page{

	private Document dom;
	private ExperimentKey domain;

	/**
	 * This form sets no key, so content lookups need an instance built with the three-argument
	 * form.
	 */
	public PageProxy(String content, String path) {
		super(null);
		setTitle(path);
		setPath(path);
	}
	public PageProxy(Object content, String path, ExperimentKey experimentKey){
		super(null);
		setTitle(path);
		setPath(path);
		this.domain = experimentKey;
	}
	@Override
	public synchronized Document getDocument() {
		if(dom == null)
			dom = getDocument(getPath());
		return dom;
	}
	@Override
	public String getContent(){
		return MongoManager.getInstance().retrieveWebPageByURL(path,domain.getCollection()).getContent();
	}
	private Document getDocument(String path) {
		return getDocument(new StringReader(getContent()));
	}
	public ExperimentKey getKey(){
		return this.domain;
	}

}
