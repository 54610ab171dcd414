/*
 * Scans external storage for .txt books and reports to a handler through BEGIN, FINDONE (carrying
 * the File) and FINISH messages. suck walks the tree on the calling thread. suckConcomitantly
 * gives each directory its own task on a three-thread pool and counts the outstanding tasks; the
 * last task to finish shuts the pool down and sends FINISH. Init must run first, and the handler
 * is held weakly, so messages are dropped once it is collected. Both walks use the same filters.
 */
package com.solroria.reader.diskfiledetect;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class BookFileSuckerEx
{
	public static final int MSG_WHAT_BEGIN = 1;
	public static final int MSG_WHAT_FINDONE = 2;
	public static final int MSG_WHAT_FINISH = 3;
	static final String[] accepted_ext = {"txt"};
	static final String[] excluded_dir = {"Android", "DICM"};
	static final String[] excluded_key = {"crash", "error", "config", "version", "log"};
	WeakReference<Handler> result_handler;

	/**
	 * Once the pool is shut down after a concurrent scan, further submits are rejected, so each
	 * instance supports only one suckConcomitantly run.
	 */
	public final ExecutorService executor_service = Executors.newFixedThreadPool(3);
	AtomicInteger executor_task_count = new AtomicInteger(0);

	public void Init(Handler handler)
	{
		result_handler = new WeakReference<Handler>(handler);
	}

	public void suckConcomitantly()
	{
		NotifyResultHandler(MSG_WHAT_BEGIN, null);
		addSuckTask(Environment.getExternalStorageDirectory(), 0);
	}

	protected void addSuckTask(final File dir, final int level)
	{
		// The count is incremented before submitting. A parent therefore adds all its subdirectory
		// tasks before its own decrement, and the count cannot reach zero while children are still
		// queued.
		executor_task_count.incrementAndGet();
		executor_service.submit(new Runnable()
		{
			public void run()
			{
				suckConcomitantly(dir, level);
				if (executor_task_count.decrementAndGet() <= 0)
				{
					executor_service.shutdown();
					NotifyResultHandler(MSG_WHAT_FINISH, null);
				}
			}
		});
	}

	protected void suckConcomitantly(final File dir, int level)
	{
		String[] file_names = dir.list();
		// Below the root, a directory with more than 200 entries is skipped entirely. For example,
		// a folder of 500 images one level down is never listed, while the root is scanned
		// whatever its size.
		if (null != file_names && (file_names.length <= 200 || 0 == level))
		{
			for (String file_name : file_names)
			{
				File file = new File(dir, file_name);
				if (!file.isHidden() && file.canRead())
				{
					if (file.isDirectory())
					{
						boolean exclude = false;
						// Excluded folder names are matched exactly and case-sensitively, and only
						// among the root's direct children.
						if (0 == level)
							for (int i = excluded_dir.length - 1; 0 <= i; i--)
							{
								if (excluded_dir[i].equals(file_name))
								{
									exclude = true;
									break;
								}
							}
						if (!exclude)
							addSuckTask(file, level + 1);
					}
					else
					if (isBookFile(file_name) && 10 * 1024 <= file.length())
					{
						NotifyResultHandler(MSG_WHAT_FINDONE, file);
					}
				}
			}
		}
	}

	public void suck()
	{
		NotifyResultHandler(MSG_WHAT_BEGIN, null);
		suck(Environment.getExternalStorageDirectory(), 0);
	}

	protected void suck(final File dir, int level)
	{
		String[] file_names = dir.list();
		if (null != file_names && (file_names.length <= 200 || 0 == level))
		{
			for (String file_name : file_names)
			{
				File file = new File(dir, file_name);
				if (!file.isHidden() && file.canRead())
				{
					if (file.isDirectory())
					{
						boolean exclude = false;
						if (0 == level)
							for (int i = excluded_dir.length - 1; 0 <= i; i--)
							{
								if (excluded_dir[i].equals(file_name))
								{
									exclude = true;
									break;
								}
							}
						if (!exclude)
							suck(file, level + 1);
					}
					else
					if (isBookFile(file_name) && 10 * 1024 <= file.length())
					{
						NotifyResultHandler(MSG_WHAT_FINDONE, file);
					}
				}
			}
		}
	}

	public void NotifyResultHandler(int what, Object obj)
	{
		Handler handler = result_handler.get();
		if (null != handler)
		{
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}

	public static boolean isBookFile(String file_name)
	{
		int dot_pos = file_name.lastIndexOf('.');
		if (0 <= dot_pos)
		{
			String ext = file_name.substring(dot_pos + 1);
			ext = ext.toLowerCase(Locale.ENGLISH);
			for (int i = accepted_ext.length - 1; 0 <= i; i--)
			{
				if (ext.equals(accepted_ext[i]))
				{
					// The excluded words are searched in the whole lowercased name. For example,
					// "Catalog.txt" is rejected because it contains "log".
					String s = file_name.toLowerCase(Locale.ENGLISH);
					for (int j = excluded_key.length - 1; 0 <= j; j--)
					{
						if (s.contains(excluded_key[j]))
						{
							return false;
						}
					}
					return true;
				}
			}
		}
		return false;
	}
}
