/*
 * Flat list adapter over a list of files that keeps a selection flag and a cached FileInfo for
 * each position, and hands each row's drawing to FileItemViewRender. Callers fill files and then
 * call notifyDataSetChanged, which sizes the cache to the list and clears every flag. getView must
 * not run before that, since file_infos starts null. SelectAll refreshes through the superclass so
 * that the flags it sets survive.
 */
package com.solroria.reader.ui.adapter.itemview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.normeren.xxreader.R;

import java.io.File;
import java.util.ArrayList;

public class FileItemViewAdapter extends BaseAdapter {
    /**
     * The capacity of 30 only presizes the list; select_flags also starts at 30 entries and only
     * grows.
     */
    public ArrayList<File> files=new ArrayList<File>(30);
    public boolean[]       select_flags=new boolean[30];
    
    private LayoutInflater	inflater=null;
    
    public FileItemViewRender.FileInfo[] file_infos;
    private FileItemViewRender  item_view_render;
    
    public FileItemViewAdapter(Activity act, FileItemViewRender item_render) {
        super();
        inflater=act.getLayoutInflater();
        item_view_render=item_render;
    }
    
    public void SelectAll(boolean select_flag) {
        
        for (int i = files.size() - 1; i >= 0; i--) {
            select_flags[i] = select_flag;
        }
        // Calling the base class directly skips the override, which would clear the flags just
        // set.
        super.notifyDataSetChanged();
    }

    public void SelectItem(int id, boolean select_flag) {
        select_flags[id] = select_flag;
    }
    
    public boolean isItemChecked(int pos) {
        return select_flags[pos];
    }
    
    public boolean isItemInShelf(int pos) {
        // Falls back to a book-collection lookup when the row has not been rendered yet and so has
        // no cached info.
        return (file_infos[pos]==null) ? 
                      item_view_render.isFileInShelf(files.get(pos).getPath()) 
                    : file_infos[pos].in_shelf;
    }
    
    public boolean removeItem( int idx) {
        // Only the list shrinks; flags and cached info keep their old positions until
        // notifyDataSetChanged rebuilds them.
        files.remove(idx);
        return true;
    }
    
    @Override
    public void notifyDataSetChanged() {
        file_infos=new FileItemViewRender.FileInfo[files.size()];
        // The array never shrinks, so after a shorter list the tail holds unused entries.
        if (select_flags.length < files.size())
            select_flags=new boolean[files.size()];
        for (int i = 0; i < files.size(); i++)
            select_flags[i] = false;
        super.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_file_item, null);
        }
        // Keeping the returned info lets later renders skip the file queries; a null return
        // (directories, paths without a dot) leaves the slot empty, so that row is recomputed each
        // time.
        file_infos[position]=item_view_render.renderItem(convertView, 
                files.get(position), file_infos[position],
                select_flags[position], getItemId(position));
        return convertView;
    }
}
