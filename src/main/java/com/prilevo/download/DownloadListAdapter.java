/*
 * Backs the selection list with the FileInfo list it is given, so flag changes are seen by the
 * activity holding that list. Rows show the name in 《》 and a checkbox mirroring the selected flag.
 */
package com.prilevo.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prilevo.download.entities.FileInfo;
import com.normeren.xxreader.R;

import java.util.List;

public class DownloadListAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<FileInfo> mFileList = null;

	public DownloadListAdapter(Context context, List<FileInfo> fileList) {
		this.mContext = context;
		this.mFileList = fileList;
	}

	public void selectAll() {
		for (FileInfo info : mFileList) {
			info.setSelected(true);
		}
		notifyDataSetChanged();
	}

	/**
	 * Inverts every flag, so right after selectAll() it clears them all.
	 */
	public void selectReverse() {
		for (FileInfo temp : mFileList) {
			temp.setSelected(! temp.getSelected());
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFileList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row is inflated only when convertView is null and its views are cached in a ViewHolder
	 * tag; text and checkbox are always rebound because a reused row may have shown another item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FileInfo fileInfo = mFileList.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.shared_list_item, parent, false);
			holder = new ViewHolder();

			holder.tvFile = (TextView) convertView.findViewById(R.id.tvFileName);
			holder.cbSelected = (CheckBox) convertView.findViewById(R.id.cbSelected);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = fileInfo.getFileName();
		holder.tvFile.setText(String.format("《%s》", name));
		holder.cbSelected.setChecked(fileInfo.getSelected());

		return convertView;
	}

	/**
	 * Sets finished on the first entry whose id matches, then redraws.
	 */
	public void updateProgress(String id, int grogress) {
		FileInfo fileInfo = null;
		for (FileInfo temp : mFileList) {
			if (temp.getId().equals(id)) {
				fileInfo = temp;
				break;
			}
		}
		fileInfo.setFinished(grogress);
		notifyDataSetChanged();
	}

	/**
	 * Positions past the end are ignored; no redraw is requested because the caller has already
	 * toggled the checkbox.
	 */
	public void toggleChecked(int position) {
		if ((mFileList.size() > position)) {
			FileInfo temp = mFileList.get(position);
			temp.setSelected(! temp.getSelected());
		}
	}

	public static class ViewHolder {
		TextView tvFile;
		CheckBox cbSelected;
	}
}
