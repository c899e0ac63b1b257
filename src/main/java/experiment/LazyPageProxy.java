/*
 * Page whose DOM is fetched through MongoManager on every getDocument call instead of being held
 * in memory. The path serves as both title and lookup URL, and the key supplies the collection.
 */
package experiment;

import experiment.key.ExperimentKey;

import it.uniroma3.dia.datasource.persistence.mongo.MongoManager;

import java.io.StringReader;

import model.Page;

import org.w3c.dom.Document;

public class LazyPageProxy extends Page{

	protected ExperimentKey domain;

	/**
	 * The content argument is not kept, and this form leaves the key null, so getDocument needs an
	 * instance built with the three-argument form.
	 */
	public LazyPageProxy(String content, String path) {
		super(null);
		setTitle(path);
		setPath(path);
	}
	public LazyPageProxy(String content, String path, ExperimentKey domain){
		super(null);
		setTitle(path);
		setPath(path);
		this.domain = domain;
	}
	@Override
	public Document getDocument() {	
		return getDocument(getPath());
	}
	protected Document getDocument(String path) {
		return getDocument(new StringReader(MongoManager.getInstance().retrieveWebPageByURL(path,domain.getCollection()).getContent()));
	}
	public ExperimentKey getKey(){
		return this.domain;
	}

}
