/*
 * Reads the experiments.txt classpath resource once, at construction, into per-domain maps of
 * first page, website and attribute rows, and answers lookups on them. Each line is split on "#"
 * and collected until a line shorter than two characters closes the block; the block's first row
 * names the domain, and the other rows describe its attributes.
 */
package experiment.loader;

import it.uniroma3.dia.datasource.model.WebPage.DOMAINS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FileLoader {

  private static final String EXPERIMENTS_TXT = "experiments.txt";

  private static final String SEPARATOR = "#";

  private Map<DOMAINS, String> domain2FirstPage;

  private Map<DOMAINS, String> domain2website;

  /**
   * Each row holds the attribute name, its golden XPath, a third field and an optional occurrence
   * count; only fields 0, 1 and 3 are read here.
   */
  private Map<DOMAINS, List<String[]>> domain2attributes;

  public FileLoader() {

    this.domain2FirstPage = new HashMap<DOMAINS, String>();
    this.domain2attributes = new HashMap<DOMAINS, List<String[]>>();
    this.domain2website = new HashMap<DOMAINS, String>();

    try {
      this.load();
    }

    catch (IOException e) {

      // The IOException is rethrown unchecked with only its message, so constructing a FileLoader
      // fails instead of leaving the maps empty.
      throw new RuntimeException(e.getMessage());
    }
  }

  public void load() throws IOException {

    BufferedReader reader = new BufferedReader(new InputStreamReader(
        this.getClass().getClassLoader().getResourceAsStream(EXPERIMENTS_TXT)));

    String line = null;

    LinkedList<String[]> resDomain = new LinkedList<String[]>();

    // we read all the observations
    while ((line = reader.readLine()) != null) {

      // a near-empty line closes the current domain block
      if (line.length() < 2 && resDomain.size() > 1) {

        // The first row of a block reads firstPage#DOMAIN#website; the domain text must match a
        // DOMAINS constant exactly, or valueOf throws.
        String[] firstLine = resDomain.poll();

        String firstPage = firstLine[0];
        String website = firstLine[2];
        DOMAINS domain = DOMAINS.valueOf(firstLine[1]);

        this.domain2website.put(domain, website);
        // The remaining rows are stored as they are and a fresh list is started, so no two domains
        // share rows.
        this.domain2attributes.put(domain, resDomain);
        this.domain2FirstPage.put(domain, firstPage);

        resDomain = new LinkedList<String[]>();
      }

      else
        resDomain.add(line.split(SEPARATOR));
    }

    reader.close();
  }

  public List<DOMAINS> getDomains() {

    return new LinkedList<DOMAINS>(this.domain2website.keySet());
  }

  public String getFirstPage(DOMAINS domain) {

    return this.domain2FirstPage.get(domain);
  }

  public List<String> getAttributes(DOMAINS domain) {

    List<String> result = new LinkedList<String>();

    for (String[] attribute : this.domain2attributes.get(domain))
      result.add(attribute[0]);

    return result;
  }

  public String getGoldenXpath(DOMAINS domain, String attributeName) {

    for (String[] attribute : this.domain2attributes.get(domain))
      if (attribute[0].equals(attributeName))
        return attribute[1];

    return null;
  }

  public int getOccurrence(DOMAINS domain, String attributeName) {

    for (String[] attribute : this.domain2attributes.get(domain))
      if (attribute[0].equals(attributeName) && attribute.length > 3)
        return Integer.parseInt(attribute[3]);

    return 1;
  }

  public int size() {

    return this.domain2FirstPage.size();
  }

  public String getWebsite(DOMAINS domain) {

    return this.domain2website.get(domain);
  }
}
