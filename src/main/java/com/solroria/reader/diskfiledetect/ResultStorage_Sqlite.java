/*
 * Stores detected book files as dir/name rows of a DiskBookFiles table in the app-private books.db
 * database. Insert and per-directory delete use two precompiled statements. The table must already
 * exist when this is constructed, because compiling the statements fails otherwise.
 */
package com.solroria.reader.diskfiledetect;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class ResultStorage_Sqlite
 implements IResultStorage
{
	private SQLiteDatabase db;
	private SQLiteStatement stat_insert, stat_remove;

	public ResultStorage_Sqlite(Context ctx)
	{
		db = ctx.openOrCreateDatabase("books.db", Context.MODE_PRIVATE, null);
		stat_remove = db.compileStatement("DELETE FROM DiskBookFiles WHERE dir=?");
		stat_insert = db.compileStatement("INSERT INTO DiskBookFiles (dir,name) VALUES (?,?)");
	}

	/**
	 * The database is closed only when the object is garbage-collected.
	 */
	public void finalize()
	{
		db.close();
		db = null;
	}

	public void remove(String dir)
	{
		stat_remove.bindString(1, dir);
		stat_remove.executeUpdateDelete();
	}

	public void insert(String dir, String file_name)
	{
		stat_insert.bindString(1, dir);
		stat_insert.bindString(2, file_name);
		stat_insert.executeInsert();
	}

	public boolean getFiles(ArrayList<String> file_dirs, ArrayList<String> file_names)
	{
		// Both lists are cleared and filled in parallel, so index i of file_dirs and file_names
		// describes the same file.
		file_dirs.clear();
		file_names.clear();
		Cursor cursor = db.rawQuery("SELECT * FROM DiskBookFiles", null);
		int colidx_dir = cursor.getColumnIndex("dir");
		int colidx_name = cursor.getColumnIndex("name");
		while (cursor.moveToNext())
		{
			file_dirs.add(cursor.getString(colidx_dir));
			file_names.add(cursor.getString(colidx_name));
		}
		cursor.close();
		return true;
	}
}
