/*
 * Walks external storage to a fixed depth and records .epub and .txt files into an IResultStorage.
 * FileFilter.accept acts as the recursive step. For a directory, it deletes that directory's
 * stored entries and then lists the directory with itself as the filter. accept returns false
 * every time, so listFiles collects nothing itself. dir_level tracks the depth around each nested
 * listing. Detect sets the storage and starts the walk at the root.
 */
package com.solroria.reader.diskfiledetect;

import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

public class Detector
implements FileFilter
{
	private static final String[] accepted_ext = {"epub", "txt"};
	private static final String[] excluded_dir = {"DICM", "Android", "pris", "wuba", "snowball"};
	private IResultStorage result_storage;
	private long last_detect_time = 0;
	private int dir_level = 0;

	
	public boolean Detect(long last_detect_time, IResultStorage result_storage)
	{
		Log.d("ydq1", "last detect at " + String.valueOf(last_detect_time));
		this.last_detect_time = last_detect_time;
		this.result_storage = result_storage;
		// currentThreadTimeMillis measures CPU time of this thread, not wall-clock time, so the
		// logged cost leaves out time spent waiting on I/O.
		long time_begin = SystemClock.currentThreadTimeMillis();
		
		File dir_root = new File(Environment.getExternalStorageDirectory().getPath());
		accept(dir_root);
		
		long time_end = SystemClock.currentThreadTimeMillis();
		Log.d("ydq", "File suck cost " + String.valueOf(time_end - time_begin));
		
		return true;
	}
	
	@Override
	public boolean accept(File pathname)
	{
		if (pathname.isHidden() || !pathname.canRead())
			{
			Log.d("ydq", "Detect ignore(read) " + pathname.getPath());
			return false;
		}
		if (!pathname.isDirectory())
		{
			String ext = pathname.getName();
			int dot_pos = ext.lastIndexOf(".");
			// A name with no dot is treated whole as its extension, so a file named "txt" counts
			// as a book.
			if (0 <= dot_pos)
				ext = ext.substring(dot_pos + 1);
			ext = ext.toLowerCase(Locale.ENGLISH);
			for (int i = accepted_ext.length - 1; 0 <= i; i--)
			{
				if (ext.equals(accepted_ext[i]))
				{
					Log.d("ydq1", pathname.getPath());
					// Stores the parent path, which matches the directory path passed to remove
					// when that folder is rescanned.
					result_storage.insert(pathname.getParent(), pathname.getName());
					return false;
				}
			}
		}
		else
		{
			// Directories are entered only at dir_level 0, 1 or 2, which covers the root, its
			// children and its grandchildren. Files in deeper folders are never seen.
			if (2 < dir_level)
				{
				Log.d("ydq", "Detect ignore(level) " + pathname.getPath());
				return false;
			}
			// At level 1, the root's direct children are skipped if their name matches an excluded
			// name or contains a dot.
			if (1 == dir_level && isTopmostDirectoryExcluded(pathname))
			{
				return false;
			}
			Log.d("ydq", "Detect " + pathname.getPath());
			// Old rows for this directory are cleared before its files are inserted again, so a
			// rescan leaves no stale entries for files that are gone.
			result_storage.remove(pathname.getPath());
			dir_level++;
			pathname.listFiles(this);
			dir_level--;
		}
		return false;
	}

	boolean isTopmostDirectoryExcluded(File file)
	{
		if (!file.getName().contains("."))
		{
			for (int i = excluded_dir.length - 1; 0 <= i; i--)
			{
				if (file.getName().equals(excluded_dir[i]))
				{
					Log.d("ydq", "Detect ignore(exclude) " + file.getPath());
					return true;
				}
			}
		}
		else
		{
			Log.d("ydq", "Detect ignore(dot) " + file.getPath());
			return true;
		}
		return false;
	}
}
