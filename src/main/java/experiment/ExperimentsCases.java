/*
 * Loads experiment cases from a folder: each subfolder is a case. The first line of its
 * estensione.txt gives the file suffix, and the case's files with that suffix become its pages.
 * Its subdirectories name its attributes. Each attribute folder holds a prop.properties answer
 * file. Everything is read once in the constructor and then served from maps keyed by case name.
 */
package experiment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import model.MaterializedPageSet;
import model.Page;
import model.PageSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * Class used to load the experiments case on the file system.
 * 
 */
public class ExperimentsCases {

	private static final String extensionFile = "estensione.txt";

	private File dir;

	private List<String> caseNames;

	private Map<String, PageSet> caseName2Pages;

	private Map<String, List<String>> caseName2Attributes;

	/**
	 * Initialize the experiments cases from the given directory.
	 * 
	 * @param experimentsFolder
	 *            the folder, where the experiments are placed.
	 */
	public ExperimentsCases(File experimentsFolder) {
		this.caseNames = new LinkedList<>();
		this.caseName2Pages = new HashMap<>();
		this.caseName2Attributes = new HashMap<>();

		this.dir = experimentsFolder;
		File[] files = dir.listFiles();

		String extension;
		PageSet pages;
		// A null array from listFiles, when the folder is not a directory, makes this loop throw
		// NullPointerException.
		for (File exp : files) {
			try {
				// contains, not equals, so any name with these substrings is skipped.
				if (exp.getName().contains(".svn") || exp.getName().contains(".DS_Store"))
					continue;
				// A plain file has no estensione.txt, so opening it throws an IOException; that
				// entry is then skipped after the stack trace, before anything is recorded.
				extension = loadExtension(exp);
				// An unreadable page raises a RuntimeException here that is not caught, and it
				// aborts the whole constructor.
				pages = loadPages(exp.getAbsolutePath(), extension);
				caseNames.add(exp.getName());
				caseName2Pages.put(exp.getName(), pages);
				List<String> attributes = new LinkedList<>();
				for (File attribute : exp.listFiles()) {
					if (attribute.isDirectory() && !attribute.getName().equals(".svn"))
						attributes.add(attribute.getName());
				}
				caseName2Attributes.put(exp.getName(), attributes);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads the extension for the file
	 * 
	 * @param dir
	 *            the experiment case directory
	 * @return the first line of the extension file
	 * @throws IOException
	 */
	public String loadExtension(File dir) throws IOException {
		// Returns null when the extension file is empty, because readLine returns null at end of
		// file.
		String estensione = "";
		File f = new File(dir.getAbsolutePath() + File.separator + extensionFile);
		BufferedReader br = new BufferedReader(new FileReader(f));
		estensione = br.readLine();
		br.close();

		return estensione;
	}

	public MaterializedPageSet loadPages(String dirPath, String suffix) {
		MaterializedPageSet result = new MaterializedPageSet();
		File file = new File(dirPath);
		// Only names ending with the suffix are kept; hidden names starting with '.' are then
		// dropped.
		for (String name : file.list(FileFilterUtils.suffixFileFilter(suffix))) {
			if (name.charAt(0) != '.')
				result.addPage(getPageFromAbsolutePath(dirPath + File.separator + name));
		}
		return result;
	}

	public static Page getPageFromAbsolutePath(String path) {
		File file = new File(path);
		try {
			// This readFileToString overload decodes with the platform default charset.
			return new Page(FileUtils.readFileToString(file), path);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null for a case name that was not loaded.
	 */
	public List<String> getAttributes(String caseName) {
		return caseName2Attributes.get(caseName);
	}

	/**
	 * Returns the list of the experiment cases names.
	 * 
	 * @return the experiment case names
	 */
	public List<String> getCaseNames() {
		// Returns the internal list itself, in the order listFiles gave, so changes by callers
		// affect this object.
		return this.caseNames;
	}

	public String getAbsolutePath(String caseName, String attributeName) {
		// Uses "/" rather than File.separator between the parts.
		return dir.getAbsolutePath() + ("/") + caseName + "/" + attributeName;
	}

	public PageSet getPageSet(String caseName) {
		return this.caseName2Pages.get(caseName);
	}

	public File getAnswerFile(String caseName, String attributeName) {
		return new File(getAbsolutePath(caseName, attributeName) + "/prop.properties");
	}
}
