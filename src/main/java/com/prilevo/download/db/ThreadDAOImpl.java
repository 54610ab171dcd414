/*
 * Keeps one row per download thread in the thread_info table of a SQLite database, matched by url
 * and thread_id. A DBHelper shared across the process is created lazily under the class lock, and
 * each instance takes its writable database from it. The insert, update, delete and query methods
 * are the ThreadDAO calls DownloadTask uses to save, resume and drop progress.
 */
package com.prilevo.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilevo.download.entities.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Download progress per thread, kept in download.db so that a paused download resumes where it
 * stopped.
 */
public class ThreadDAOImpl implements ThreadDAO {
	/**
	 * Shared by all instances and replaced only inside the synchronized block of the constructor.
	 */
	private static DBHelper sHelper = null;
	private static Context sContext = null;
	private final SQLiteDatabase mDb;

	private static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			// This is version 1 of download.db. onCreate runs when the database file does not
			// exist yet.
			super(context, "download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// range_start and range_end hold a thread's inclusive byte range, and finished holds
			// the bytes done counted from range_start.
			db.execSQL("create table thread_info(_id integer primary key autoincrement, "
					+ "thread_id integer, url text, file_name text, range_start integer, range_end integer, finished integer)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public ThreadDAOImpl(Context context) {
		synchronized (ThreadDAOImpl.class) {
			// one helper per application object
			if (sHelper == null || sContext != context.getApplicationContext()) {
				sContext = context.getApplicationContext();
				sHelper = new DBHelper(sContext);
			}
			// SQLiteOpenHelper keeps its open database, so instances sharing a helper share one
			// handle.
			mDb = sHelper.getWritableDatabase();
		}
	}

	@Override
	public void insertThread(ThreadInfo info) {
		ContentValues values = new ContentValues();
		values.put("thread_id", info.getId());
		values.put("url", info.getUrl());
		values.put("file_name", info.getFileName());
		values.put("range_start", info.getStart());
		values.put("range_end", info.getEnd());
		values.put("finished", info.getFinished());
		mDb.insert("thread_info", null, values);
	}

	@Override
	public void deleteThread(String url) {
		// Removes the rows of every thread of this url, whatever their file_name.
		mDb.delete("thread_info", "url = ?", new String[] { url });
	}

	@Override
	public void updateThread(String url, int thread_id, long finished) {
		ContentValues values = new ContentValues();
		values.put("finished", finished);
		// Only the finished column changes. If no row matches, nothing is written and no row is
		// inserted.
		mDb.update("thread_info", values, "url = ? and thread_id = ?",
				new String[] { url, String.valueOf(thread_id) });
	}

	@Override
	public List<ThreadInfo> getThreadInfos(String url, String fileName) {
		List<ThreadInfo> list = new ArrayList<ThreadInfo>();
		Cursor cursor = mDb.rawQuery("select thread_id, range_start, range_end, finished from thread_info "
				+ "where url = ? and file_name = ? order by thread_id", new String[] { url, fileName });
		try {
			while (cursor.moveToNext()) {
				list.add(new ThreadInfo(cursor.getInt(0), url, fileName, cursor.getLong(1),
						cursor.getLong(2), cursor.getLong(3)));
			}
		} finally {
			// The cursor is closed in finally, so it is closed even if a getter throws.
			cursor.close();
		}
		return list;
	}

	@Override
	public boolean isExists(String url, int thread_id) {
		Cursor cursor = mDb.rawQuery("select 1 from thread_info where url = ? and thread_id = ?",
				new String[] { url, String.valueOf(thread_id) });
		try {
			// moveToFirst is true when at least one row matches.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}
}
