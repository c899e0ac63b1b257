package experiment.responder;

import it.uniroma3.dia.datasource.freebase.DBPediaFileDownloader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * An {@link AutomaticResponderFile} specialized to read answers from DBPedia
 * files.
 * 
 */
public class DBPediaResponder extends AutomaticResponderFile {

  /**
   * @param attributeIndex the tab-separated column holding the value
   * @param file the classpath resource to read
   */
  public DBPediaResponder(int attributeIndex, String file) {

    // Leaves the key null and the worker accuracy at 1.0; the map is replaced below.
    super(null, null);
    try {

      // The resource is resolved through the class loader of DBPediaFileDownloader.
      BufferedReader reader = new BufferedReader(new InputStreamReader(
          DBPediaFileDownloader.class.getClassLoader().getResourceAsStream(
              file)));

      this.pages2values = new HashMap<>();

      for (String s = reader.readLine(); s != null; s = reader.readLine()) {

        // The third column, with its angle brackets removed, is the page key. The value column
        // loses its quotes but is not trimmed. A short line throws and is wrapped below.
        String[] page2value = s.split("\t");

        this.pages2values.put(
            page2value[2].replace("<", "").replace(">", "").trim(),
            page2value[attributeIndex].replace("\"", ""));
      }

      reader.close();
    }

    catch (Exception e) {

      throw new RuntimeException("Cannot read the golden values of " + file, e);
    }
  }
}
