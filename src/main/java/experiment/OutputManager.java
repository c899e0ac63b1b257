/*
 * Keeps one open FileWriter per file name so callers can open, append to and close named output
 * files. All methods are synchronized, so several threads can share one instance.
 */
package experiment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OutputManager {
	
	private Map<String,FileWriter> name2File = new HashMap<>();

	/**
	 * Deletes any existing file first, so each open starts empty; I/O errors are only printed.
	 */
	public synchronized void open(String fileName) {		
		File newFile = new File(fileName);
		if(newFile.exists()){
			newFile.delete();
		}
		try {
			newFile.createNewFile();
			name2File.put(fileName, new FileWriter(newFile));
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Writes the text as given, with no line separator added. The name must be open, because
	 * otherwise the map lookup returns null.
	 */
	public synchronized void addLine(String fileName, String line) {
		try {
			name2File.get(fileName).write(line);
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
	}

	public synchronized void close(String fileName) {
		try {
			name2File.get(fileName).close();
			name2File.remove(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
	}
	

}
