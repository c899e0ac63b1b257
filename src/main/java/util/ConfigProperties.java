/*
 * Exposes settings read once from config.properties on the classpath through one lazily created
 * shared instance. The first getInstance call loads the file, and mergeProperties can then overlay
 * further values, replacing any with the same key, so later getters see the merged set. Each
 * getter reads and parses its key on every call, so a bad or absent value fails only when that
 * getter is used.
 */
package util;

import java.io.InputStream;
import java.util.Properties;

public class ConfigProperties {

	private static final String PROPERTIES_FILE_NAME = "config.properties" ;
	private static final String SEPARATOR = "#" ;
	
	/**
	 * Synchronized so that concurrent first calls cannot build two instances and read the file
	 * twice.
	 */
	public static synchronized ConfigProperties getInstance() {
		if(instance == null) 
			instance = new ConfigProperties();
		return instance;
	}
	
	private ConfigProperties(){
		try {
			properties = new Properties();
			// A missing file yields a null stream, so load fails and the catch below reports it as
			// an unreadable file.
			InputStream stream = getClass().getClassLoader().getResourceAsStream(PROPERTIES_FILE_NAME);
			properties.load(stream);
			stream.close();
		} catch (Exception ex) {
			throw new RuntimeException("Cannot read " + PROPERTIES_FILE_NAME + " from the classpath", ex);
		}
	}

	public void mergeProperties(Properties properties) {
		this.properties.putAll(properties) ;
	}
	
	public String getOutputPath() { return properties.getProperty("output_folder") ; }
	public String getBaseLineCore() { return properties.getProperty("baseline_core") ;  }
	public String getBaseLineChooser() { return properties.getProperty("baseline_chooser") ; }
	/**
	 * The list value is split on "#", so "a#b" gives two names.
	 */
	public String[] getAlgorithmsCore() { return properties.getProperty("algorithms_core").split(SEPARATOR) ;  }
	public String[] getAlgorithmsChooser() { return properties.getProperty("algorithms_chooser").split(SEPARATOR) ;  }
	/**
	 * Uses only the first "#"-separated entry: for "0.5#0.7" this returns 0.5, while the plural
	 * getter below returns both values.
	 */
	public double getProbabilityThreashold() { return Double.parseDouble(properties.getProperty("probability_threashold").split(SEPARATOR)[0]) ;  }
	public double[] getProbabilityThreasholds() { 
		String[] threasholds = properties.getProperty("probability_threashold").split(SEPARATOR);
		double[] res = new double[threasholds.length] ;
		for(int i =0 ; i < threasholds.length ; i++)
			res[i] = Double.parseDouble(threasholds[i]) ;
		return res;
	}
	public double getAccuracyThreashold() { return Double.parseDouble(properties.getProperty("accuracy_threashold")) ; }
	public int getMaxExpressiveness() { return Integer.parseInt(properties.getProperty("max_expressiveness")) ;}
	public int getMinExpressiveness() { return Integer.parseInt(properties.getProperty("min_expressiveness")) ;}
	public String getFolderPath() { return properties.getProperty("files_path") ; }
	public int getRandomIterations() { return Integer.parseInt(properties.getProperty("baseline_random_iterations")) ; }
	public double getLuckyThreashold() { return Double.parseDouble(properties.getProperty("lucky_threashold")) ; }
	/**
	 * Boolean.parseBoolean gives false for an absent key or for any text other than "true" in any
	 * letter case.
	 */
	public boolean isToAddTypes() {  return Boolean.parseBoolean(properties.getProperty("types")) ;  }
	public boolean concurrent() { return Boolean.parseBoolean(properties.getProperty("concurrent_experiments")) ; }
	public double getFailProbability() { return Double.parseDouble(properties.getProperty("failt_probability"));}
	public int getMaxNullLabels ()
	{
		return Integer.parseInt(properties.getProperty("max_null_labels")) ;
	}
	
	public double getDefaultAnswersProbability()
	{
		return Double.parseDouble(properties.getProperty("default_answer_probability")) ;
	}

	public int getMaxNumberOfMQ() {
		return Integer.parseInt(properties.getProperty("max_mq_number"));
	}
	private Properties properties ;	
	private static ConfigProperties instance ;

	
}
