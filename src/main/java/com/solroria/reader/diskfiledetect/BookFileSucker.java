/*
 * Finds .txt book files on external storage in one of two ways. It can recurse through each folder
 * in a fixed list of common download and reader folders under the storage root, and that list can
 * be extended with a '|'-separated string. It can also list a single directory level. Both walks
 * skip hidden and unreadable entries, and isBookFile decides by extension alone.
 */
package com.solroria.reader.diskfiledetect;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class BookFileSucker
{
	private final String[] accepted_ext = {"txt"};
	
	private ArrayList<String> white_list = new ArrayList<String>(Arrays.asList("360yunpan", "BaiduNetdisk", "bluetooth", "Books", "Download", "Document", "tencent/QQfile_recv", "ebook", "UCDownloads", "iReader/books", "xxReader", "shuqi/.userBookDownLoad/.book"));

	public boolean AddCustomWhiteList(String white_list)
	{
		if (null == white_list || white_list.isEmpty())
		{
			return true;
		}
		// Splits the input on '|' and skips empty pieces. For "a||b|", "a" is added, the empty
		// piece between the bars is skipped, "b" is added, and nothing follows the last bar.
		int pre_pos = 0;
		int pos = 0;
		while (-1 != pos)
		{
			pos = white_list.indexOf('|', pre_pos);
			if (-1 == pos)
			{
				if (pre_pos < white_list.length())
				{
					this.white_list.add(white_list.substring(pre_pos));
				}
			}
			else
				if (pos != pre_pos)
				{
					this.white_list.add(white_list.substring(pre_pos, pos));
				}
			pre_pos = pos + 1;
		}
		return true;
	}

	/*
	 * 说明：文件对象有隐藏属性，或不可读时不会加入列表
	 */
	public boolean getBookFileAndSubDir(File dir, ArrayList<File> sub_dirs, ArrayList<File> sub_bookfiles)
	{
		// Returns false only when dir.list() yields null, which happens for a non-directory or an
		// I/O error. An empty directory still returns true.
		boolean fail = true;
		String[] file_names = dir.list();
		if (file_names != null)
		{
			fail = false;
			for (String file_name : file_names)
			{
				File file = new File(dir, file_name);
				if (!file.isHidden() && file.canRead())
					if (file.isDirectory())
					{
						sub_dirs.add(file);
					}
					else
					if (isBookFile(file))
					{
						sub_bookfiles.add(file);
					}
			}
		}
		return !fail;
	}

	public boolean getBookFileFromWhiteList(ArrayList<File> sub_bookfiles)
	{
		File root = new File(Environment.getExternalStorageDirectory().getPath());
		for (String dir_name : white_list)
		{
			// Each whitelisted folder is joined to the storage root. Folders that do not exist are
			// simply skipped by the isDirectory test in the recursive walk.
			getBookFileRecursive(new File(root, dir_name), sub_bookfiles);
		}
		return true;
	}

	public boolean getBookFileRecursive(File dir, ArrayList<File> sub_bookfiles)
	{
		boolean fail = true;
		if (null != dir && dir.isDirectory())
		{
			fail = false;
			String[] file_names = dir.list();
			if (null != file_names)
			for (String file_name : file_names)
			{
				File file = new File(dir, file_name);
				if (!file.isHidden() && file.canRead())
					if (file.isDirectory())
					{
						getBookFileRecursive(file, sub_bookfiles);
					}
					else
					if (isBookFile(file))
					{
						sub_bookfiles.add(file);
					}
			}
		}
		return !fail;
	}

	public boolean isBookFile(File file)
	{
		int dot_pos = file.getPath().lastIndexOf('.');
		if (0 <= dot_pos)
		{
			String ext = file.getPath().substring(dot_pos + 1);
			ext = ext.toLowerCase(Locale.ENGLISH);
			// Arrays.binarySearch needs accepted_ext kept in sorted order if more extensions are
			// added.
			if (0 <= Arrays.binarySearch(accepted_ext, ext))
			{
				return true;
			}
		}
		return false;
	}
}
