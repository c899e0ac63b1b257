/*
 * Key for pages stored in MongoDB: buildNewKey copies domain and website with the new attribute,
 * and generatePages asks the PageLoader singleton to fetch the pages for the given URLs under this
 * key.
 */
package experiment.key;

import java.util.List;

import model.Page;

import miletra.loader.PageLoader;

/**
 * Implementation of {@link ExperimentKey} that handles pages stored in
 * {@code MongoDB}
 * 
 */
public class ExperimentKeyMongo extends ExperimentKey {

  public ExperimentKeyMongo(String domain, String website, String attribute) {

    super(domain, website, attribute);
  }

  @Override
  public ExperimentKey buildNewKey(String attribute) {

    return new ExperimentKeyMongo(this.domain, this.website, attribute);
  }

  @Override
  public List<Page> generatePages(List<String> pages) {

    return PageLoader.getInstance().getPageFromUrls(pages, this);
  }

}
