/*
 * Reads page files from disk into a page set, building each page from the file's full text and its
 * name. Pages come either from a folder filtered by extension or from an explicit list of paths,
 * and both routes end in loadFiles.
 */
package util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import model.MaterializedPageSet;
import model.Page;
import model.PageSet;

import org.apache.commons.io.FileUtils;

public class FileLoader {

	// create a Page object from each matching file of the folder
	// and collect them in a PageSet
	public static PageSet filterAndLoadPages(File folder) {
	
		return loadFiles(filterFileByExtensions(folder));
	}
	
	// return only the files with the right extensions
	private static List<File> filterFileByExtensions(File folder){

		List<File> matching = new ArrayList<File>();
		List<String> extensions = new ArrayList<String>();
		extensions.add("htm");
		extensions.add("html");
		extensions.add("php");
				
		// Only regular files directly inside the folder are checked, and subfolders are not
		// entered.
		for (File f: folder.listFiles()){
			if(f.isFile()){
				boolean ok = false;
				for (String s: extensions)
					if(f.getName().endsWith(s)){
						ok = true;
						break;
					}
				if(ok)
					matching.add(f);
			}
		}
		
		return matching;
	}
	public static PageSet loadPages(List<String> paths) {
		List<File> files = new LinkedList<>() ;
		for(String p:paths) 
			files.add(new File(p)) ;
		return loadFiles(files) ;
		
		
	}
	public static PageSet loadFiles(List<File> files){
		
		MaterializedPageSet result = new MaterializedPageSet() ;

		// One unreadable file aborts the whole load, and the rethrown exception keeps only the
		// message.
		try {
			for(File f: files)
				result.addPage(new Page(FileUtils.readFileToString(f), f.getName())) ;
			return result ;
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage()) ;
		}
	}
}
