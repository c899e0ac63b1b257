/*
 * Key whose pages come from files: buildNewKey keeps domain and website and swaps the attribute,
 * and generatePages hands the page list to FileLoader.loadPages and returns every page it loaded.
 */
package experiment.key;

import java.util.List;

import model.Page;

import util.FileLoader;

/**
 * Implementation of {@link ExperimentKey}, this class handles pages read from
 * file.
 * 
 */
public class ExperimentKeyFile extends ExperimentKey {

  public ExperimentKeyFile(String domain, String website, String attribute) {

    super(domain, website, attribute);
  }

  @Override
  public ExperimentKey buildNewKey(String attribute) {

    // Unlike the Mongo key, a null or empty attribute is refused here, so derived file keys carry
    // a usable attribute.
    if (attribute == null || attribute.equals(""))
      throw new RuntimeException("Attribute can not be empty or null");

    return new ExperimentKeyFile(this.domain, this.website, attribute);
  }

  @Override
  public List<Page> generatePages(List<String> pages) {

    return FileLoader.loadPages(pages).getAllPages();
  }
}
