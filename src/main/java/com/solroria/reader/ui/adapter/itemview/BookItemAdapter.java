/*
 * Supplies the shelf grid with one tile per book plus up to two extra trailing tiles, and binds
 * each recycled tile's button and checkbox. getCount adds a tile when MainActivity reports the
 * help visible and another when the shelf is not in edit mode. getItem returns null for those
 * extra positions, and bind picks their cover from the position and the activity's edit flag. In
 * edit mode bind also copies the grid's checked state for the position into the tile's checkbox.
 */
package com.solroria.reader.ui.adapter.itemview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solroria.reader.ui.MainActivity;
import com.normeren.xxreader.R;

import java.util.List;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public final class BookItemAdapter extends BaseAdapter {

    public  List<Book> data;
    public  MainActivity activity;
    private LayoutInflater inflater; 
    private FBReaderApp myFBReaderApp;

	public BookItemAdapter(MainActivity context) {

        activity = context;
        inflater = LayoutInflater.from(context);

       }

    @Override
	public int getCount() {
		// Example: 3 books, help visible and not editing gives 5 tiles, with positions 3 and 4
		// holding no book.
		int count = (data == null) ? 0 : data.size();
		if( MainActivity.IsWhereHelpVisible()) count += 1;
		if(!activity.GetShelfEditFlag()) count += 1;
        return count;
	}

    @Override
	public Object getItem(int position) {
        return ((data==null) || (position>=data.size()) ) ? null : data.get(position);
	}

    @Override
	public long getItemId(int position) {
		return position;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = convertView;
		if (convertView == null) {
			layout = inflater.inflate(R.layout.gv_item, null);
		}
		// A null from getItem passes through the cast, and bind treats it as an extra tile.
		bind(layout, (Book) getItem(position), position);
		return layout;
	}

    public void bind(View view, Book target, int position) {
        Button btn=(Button)view.findViewById(R.id.gv_bt);
        CheckBox check_box=(CheckBox)view.findViewById(R.id.check);
        if (target != null) {
            btn.setBackgroundResource(target.getIconRes());
            btn.setText(target.getTitle());
        } else {
            // With 5 tiles, position 3 gets the introduce cover and position 4 the net cover; in
            // edit mode every bookless tile gets the introduce cover.
            if(position == getCount() - 2 || activity.GetShelfEditFlag()) {
                btn.setBackgroundResource(R.drawable.cover_introduce);
                btn.setText(null);
            } else {
                btn.setBackgroundResource(R.drawable.cover_net);
                btn.setText(null);
            }
        }
        if(activity.GetShelfEditFlag()){
            // The checked state comes from the activity's grid, not from this adapter.
            check_box.setChecked(activity.gv.isItemChecked(position));
            check_box.setVisibility(View.VISIBLE);
        }else{
            check_box.setVisibility(View.GONE);
        }
    }

    private class ViewHolder {
        TextView gv_tv;
        Button gv_bt;
	}
}
