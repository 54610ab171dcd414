/*
 * Expandable-list version of the file adapter that splits entries into a directory group and a
 * book-file group. Callers fill dirs and files, then call notifyDataSetChanged, which rebuilds
 * nonnull_groups with directories first and empty groups left out, and resets each group's cache
 * and selection flags. Every group index in the public methods refers to that list, so index 0 is
 * the file group when there are no directories. Child ids pack the group and child index into one
 * int, and SelectItem unpacks them.
 */
package com.solroria.reader.ui.adapter.itemview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.normeren.xxreader.R;

import java.io.File;
import java.util.ArrayList;

//此类是为了分组
public class GroupedFileItemViewAdapter extends BaseExpandableListAdapter {
    public ArrayList<File> files=new ArrayList<File>(30);
    public ArrayList<File> dirs =new ArrayList<File>(30);
    /**
     * The groups hold the same list objects as files and dirs, so edits to those lists show in the
     * groups without copying.
     */
    private GroupInfo      group_info_file=new GroupInfo(R.string.bookfile, files);
    private GroupInfo      group_info_dir =new GroupInfo(R.string.directory, dirs);
    private ArrayList<GroupInfo> nonnull_groups=new ArrayList<GroupInfo>(2);

    private LayoutInflater	inflater=null;
    
    private FileItemViewRender  item_view_render;
    
    public GroupedFileItemViewAdapter(Activity act, FileItemViewRender item_render) {
        super();
        inflater=act.getLayoutInflater();
        item_view_render=item_render;
    }
    
    public void SelectAll(boolean select_flag) {
        
        for (int i = 0; i < nonnull_groups.size(); i++) {
            GroupInfo group=nonnull_groups.get(i);
            for (int j = group.items.size() - 1; j >= 0; j--) {
                group.select_flags[j] = select_flag;
            }
        }
        // The base call keeps the flags just set; the override would clear them.
        super.notifyDataSetChanged();
    }

    public void SelectItem(int child_id, boolean select_flag) {
        // Reverses getChildId: id 65541 gives group 1, child 5.
        int group_idx=child_id / 65536;
        int child_idx=child_id % 65536;
        GroupInfo group=nonnull_groups.get(group_idx);
        group.select_flags[child_idx]=select_flag;
    }

    public boolean isItemChecked(int group_idx, int child_idx) {
        return nonnull_groups.get(group_idx).select_flags[child_idx];
    }
    
    public boolean isItemInShelf(int group_idx, int child_idx) {
        GroupInfo group=nonnull_groups.get(group_idx);
        return (group.file_infos[child_idx]==null) ? 
                      item_view_render.isFileInShelf(group.items.get(child_idx).getPath()) 
                    : group.file_infos[child_idx].in_shelf;
    }
    
    public boolean removeItem(int group_idx, int child_idx) {
        GroupInfo group=nonnull_groups.get(group_idx);
        // Removal goes through the group's list, which is files or dirs itself; flags and cache
        // realign only on the next notifyDataSetChanged.
        group.items.remove(child_idx);
        return true;
    }
    
    @Override
    public void notifyDataSetChanged() {
        nonnull_groups.clear();
        // This order fixes the group order, with directories at index 0 when present.
        if( !dirs.isEmpty() )  nonnull_groups.add(group_info_dir);
        if( !files.isEmpty() ) nonnull_groups.add(group_info_file);
        for(int i=0; i<nonnull_groups.size(); i++) {
            GroupInfo group=nonnull_groups.get(i);
            group.file_infos=new FileItemViewRender.FileInfo[group.items.size()];
            // Flag arrays start at 30 entries and only grow, keeping their size across refreshes.
            if (group.select_flags.length < group.items.size())
                group.select_flags=new boolean[group.items.size()];
            for (int j = 0; j < group.items.size(); j++)
                group.select_flags[j] = false;
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return nonnull_groups.size();
    }
    
    @Override
    public int getChildrenCount(int groupPosition) {
        return nonnull_groups.get(groupPosition).items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return nonnull_groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return nonnull_groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Group 1, child 5 gives 65541; the packing holds only while a group has fewer than 65536
        // children.
        return groupPosition*65536+childPosition;
    }
    
    @Override
    public boolean hasStableIds() {
        // Ids depend on positions, which shift when groups are added or dropped or items are
        // removed.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_file_group, null);
        }
        ((TextView)convertView).setText(nonnull_groups.get(groupPosition).title_text_id);
        return convertView;
    }
    
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_file_item, null);
        }
        GroupInfo group=nonnull_groups.get(groupPosition);
        // Same caching as the flat adapter: the returned info is kept per child, and null results
        // for directories are recomputed on each render.
        group.file_infos[childPosition]=item_view_render.renderItem(convertView, 
                group.items.get(childPosition), group.file_infos[childPosition],
                group.select_flags[childPosition], getChildId(groupPosition, childPosition));
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    
    private class GroupInfo {
        int     title_text_id;
        ArrayList<File> items;
        FileItemViewRender.FileInfo[]   file_infos;
        /**
         * Initial capacity only; notifyDataSetChanged replaces the array when a group outgrows it.
         */
        boolean[]              select_flags=new boolean[30];
        
        public GroupInfo(int title_text_id, ArrayList<File>items) {
            super();
            this.title_text_id = title_text_id;
            this.items = items;
        }
    }
}
