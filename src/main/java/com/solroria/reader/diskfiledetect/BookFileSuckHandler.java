/*
 * Gathers the book files that a BookFileSuckerEx scan reports and feeds them to the FileActivity
 * scan list on this handler's thread. A BEGIN message starts a one-second tick. Each FINDONE adds
 * its File to a sorted set and marks the set changed. Each tick copies the set into the adapter
 * only when it has changed. FINISH stops the rescheduling, hides the scan tip and shows a toast.
 */
package com.solroria.reader.diskfiledetect;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.solroria.reader.ui.FileActivity;

import java.io.File;
import java.util.Comparator;
import java.util.TreeSet;

public class BookFileSuckHandler extends Handler
{
	FileActivity activity;
	public BookFileSuckHandler(FileActivity act)
	{
		activity = act;
	}
	@Override
	public void handleMessage(Message msg)
	{
		// 0: periodic refresh tick of the result list
		if (0 == msg.what)
		{
			// The tick already queued when FINISH arrives still runs once and flushes any pending
			// files, but it does not reschedule.
			if (!suck_finished)
				sendEmptyMessageDelayed(0, 1000);
			time_count++;
			if (files_changed)
			{
				files_changed = false;
				activity.list_scan_item_view_adapter.files.clear();
				activity.list_scan_item_view_adapter.files.addAll(files);
				activity.list_scan_item_view_adapter.notifyDataSetChanged();
			}
		}
		else if (BookFileSuckerEx.MSG_WHAT_FINDONE == msg.what)
		{
			files.add((File)msg.obj);
			files_changed = true;
		}
		else if (BookFileSuckerEx.MSG_WHAT_BEGIN == msg.what)
		{
			sendEmptyMessageDelayed(0, 1000);
		}
		else if (BookFileSuckerEx.MSG_WHAT_FINISH == msg.what)
		{
			suck_finished = true;
			activity.view_scan_tip.setVisibility(View.GONE);
			Toast.makeText(activity, "搜索完成！", Toast.LENGTH_SHORT).show();
		}
	}
	int time_count = 0;
	TreeSet<File> files = new TreeSet<File>(new FileComparator());
	boolean files_changed = false;
	boolean suck_finished = false;
	private class FileComparator
	implements Comparator<File>
	{
		@Override
		public int compare(File lhs, File rhs)
		{
			long time_diff = lhs.lastModified() - rhs.lastModified();
			// Sorts newest first, so times 200 and 100 give -1 and the 200 file comes first. Equal
			// times fall back to the path, so two different files with the same time are both kept
			// in the TreeSet.
			return 0 < time_diff ? -1 : (0 > time_diff ? 1 : lhs.getPath().compareTo(rhs.getPath()));
		}
	}
}
