package experiment.key;

import java.util.List;

import model.Page;

/**
 * This abstract class defines a key to search/store a page depending on the
 * experiment.
 * 
 */
public abstract class ExperimentKey {

  /**
   * Joins domain, website and attribute in the key, and domain and website in the collection name.
   */
  public static final String SEPARATOR = "_";

  protected String attribute = "all";
  protected String website;
  protected String domain;
  protected String key;

  protected String collection;

  /**
   * Domain and website are lower-cased; the attribute is lower-cased with spaces turned into
   * underscores. ("Book", "Site", "Page Count") gives key "book_site_page_count" and collection
   * "book_site"; a null attribute stays null and the key ends in "null".
   */
  public ExperimentKey(String domain, String website, String attribute) {

    if (domain == null || website == null || website.equals("")
        || domain.equals(""))
      throw new RuntimeException("Domain and website can not be empty or null");

    this.domain = domain.toLowerCase();
    this.website = website.toLowerCase();
    this.attribute = attribute != null ? attribute.toLowerCase().replaceAll(" ",
        "_") : null;
    this.key = this.domain + SEPARATOR + this.website + SEPARATOR
        + this.attribute;

    this.collection = this.domain + SEPARATOR + this.website;
  }

  /**
   * @return the key for the current domain/website/attribute
   */
  public String buildKey() {

    return key;
  }

  /** @return the key attribute */
  public String getAttribute() {

    // Keys built without an attribute throw here.
    if (attribute == null || attribute.equals("")) {

      throw new RuntimeException("Attribute can not be empty or null");
    }

    return attribute;
  }

  /** @return the key website */
  public String getWebsite() {

    return website;
  }

  public String getDomain() {

    return domain;
  }

  public String getCollection() {

    return collection;
  }

  /**
   * Generate a new key for the current domain/website and the given attribute
   * 
   * @param attribute the attribute for which the new key is genrated
   * @return the newly generated key
   */
  public abstract ExperimentKey buildNewKey(String attribute);

  public abstract List<Page> generatePages(List<String> pages);

  public String bucketName() {
    // For domain "book" and website "site" this gives "alf-book-site".
    return "alf-" + domain + "-"+ website;
  }

}
