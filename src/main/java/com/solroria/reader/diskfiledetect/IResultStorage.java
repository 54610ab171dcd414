package com.solroria.reader.diskfiledetect;

import java.util.ArrayList;

/**
 * Storage contract for detected book files, keyed by directory path and file name.
 */
public interface IResultStorage
{
	 void insert(String dir, String file_name);
	 void remove(String dir);
	 boolean getFiles(ArrayList<String> file_dirs, ArrayList<String> file_names);
	 
}
