/*
 * Backs a list of book downloads and keeps at most maxDownloadNum of them running by moving each
 * FileInfo between three queues: active (downloadingList), waiting (leftDownloadingList) and
 * paused (pauseDownloadingList). The constructor sorts finished files to the end of the shown
 * list, queues the rest and starts the first downloads through updateDownloading. Row buttons and
 * outside callers (setDownloadingFinished, updateProgress, setSavedPath) change a FileInfo's state
 * and then refresh the list. Starting, pausing and stopping are sent to DownloadService as Intents
 * that carry the FileInfo under the key "fileInfo".
 */
package com.prilevo.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevo.download.entities.FileInfo;
import com.prilevo.download.entities.FileInfo.DownloadState;
import com.prilevo.download.services.DownloadService;
import com.normeren.xxreader.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Every row is rebuilt from mFileList, so changes to a FileInfo appear only after
 * notifyDataSetChanged.
 */
public class DownloadingListAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<FileInfo> mFileList = null;
	private List<FileInfo> downloadingList;
	private List<FileInfo> leftDownloadingList;
	private List<FileInfo> pauseDownloadingList;
	/**
	 * Upper bound on downloadingList; updateDownloading fills free slots up to this value from the
	 * front of leftDownloadingList.
	 */
	private int maxDownloadNum = 2;
	/**
	 * Base address; each file's download url is this value followed by its URL-encoded path.
	 */
	private String mUrl;
	
	static class ViewHolder {
        TextView tvFile;
        ProgressBar pbFile;
        ImageButton ibStart;
        ImageButton ibStop;
        TextView tvPercent;
        TextView tvFinished;
    }
	
	/**
	 * initFileList must run before updateDownloading, since updateDownloading reads all three
	 * queues.
	 */
	public DownloadingListAdapter(Context context, String url, List<FileInfo> fileList) {
		mContext = context;
		mFileList = fileList;
		mUrl = url;
		initFileList(fileList);
		updateDownloading();
	}
	
	private void initFileList(List<FileInfo> fileList) {
		downloadingList = new ArrayList<FileInfo>();
		leftDownloadingList = new ArrayList<FileInfo>();
		pauseDownloadingList = new ArrayList<FileInfo>();
		
		int firstFinishedIndex = sortFileListByFinished();
		
		// queue every unfinished file for download
		for (int i = 0; i < firstFinishedIndex; i++) {
			leftDownloadingList.add(fileList.get(i));
		}
	}
	
	// moves finished files to the end and returns the number of unfinished ones
	private int sortFileListByFinished() {
		int index = 0;
		for (int i = 0; i < mFileList.size(); i++) {
			FileInfo temp = mFileList.get(index);
			if (temp.getDownloadState() == DownloadState.Finished) {
				mFileList.remove(temp);
				mFileList.add(temp);
			}
			else {
				index++;
			}
		}
		return index;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FileInfo fileInfo = mFileList.get(position);
		// A new row is inflated on every call and convertView is not reused, so the listeners
		// below always belong to this row's FileInfo.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.download_book_item, parent, false);
		ViewHolder holder = new ViewHolder();
        holder.tvFile = (TextView)convertView.findViewById(R.id.tvFileName);
        holder.pbFile = (ProgressBar)convertView.findViewById(R.id.pbProgress);
        holder.ibStart = (ImageButton)convertView.findViewById(R.id.ib_start);
        holder.ibStop = (ImageButton)convertView.findViewById(R.id.ib_cancle);
        holder.tvPercent = (TextView)convertView.findViewById(R.id.tvPercent);
        holder.tvFinished = (TextView)convertView.findViewById(R.id.tvFinished);
        holder.ibStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A paused file goes back to the end of the waiting queue; any other state is
				// paused and the service is told to pause it.
				if (fileInfo.getDownloadState() == DownloadState.Pause) {
					fileInfo.setDownloadState(DownloadState.Waiting);
					leftDownloadingList.add(fileInfo);
					pauseDownloadingList.remove(fileInfo);
				}
				else {
					fileInfo.setDownloadState(DownloadState.Pause);
					pauseDownloadingList.add(fileInfo);
					leftDownloadingList.remove(fileInfo);
					stopDownload(fileInfo, DownloadService.ACTION_PAUSE);
				}
				// Refills free download slots and redraws after either branch.
				updateDownloading();
			}
		});
        holder.ibStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stop is sent twice: as an ACTION_STOP broadcast and as an ACTION_STOP
				// service command that cancels the task.
				deleteItem(fileInfo);
				Intent intent = new Intent(DownloadService.ACTION_STOP);
				mContext.sendBroadcast(intent);
				stopDownload(fileInfo, DownloadService.ACTION_STOP);
			}
		});
        
        if (fileInfo.isFinished()) {
        	holder.ibStart.setVisibility(View.GONE);
        	holder.ibStop.setVisibility(View.GONE);
        	holder.tvFinished.setVisibility(View.VISIBLE);
        	// With the buttons gone, the percent text drops its LEFT_OF anchor (0 clears the rule)
        	// and aligns to the parent's right edge instead.
        	RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) holder.tvPercent.getLayoutParams();
        	rLayoutParams.addRule(RelativeLayout.LEFT_OF, 0);
        	rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        	holder.tvPercent.setLayoutParams(rLayoutParams);
        }
        else {
        	holder.ibStart.setVisibility(View.VISIBLE);
        	holder.ibStop.setVisibility(View.VISIBLE);
        	holder.tvFinished.setVisibility(View.GONE);
        }
        
        // get title name
        String name = fileInfo.getFileName();
        holder.tvFile.setText(String.format("《%s》", name));
        // Downloading shows goon_btn, Waiting shows wait_btn, and every other state, including
        // Pause, shows play_btn.
        if (fileInfo.getDownloadState() == DownloadState.Downloading) {
        	holder.ibStart.setImageResource(R.drawable.goon_btn);
        }
        else if (fileInfo.getDownloadState() == DownloadState.Waiting) {
        	holder.ibStart.setImageResource(R.drawable.wait_btn);
        }
        else {
        	holder.ibStart.setImageResource(R.drawable.play_btn);
        }
        // The finished value is printed with a percent sign, so it is read as a percentage: 42
        // shows as "42%".
        int finished = fileInfo.getFinished();
        holder.pbFile.setProgress(finished);
        holder.tvPercent.setText(String.format("%d%%", finished));
		return convertView;
	}
	
	/**
	 * Looks only in downloadingList, so an id that is not active is ignored. The file is marked
	 * Finished and moved to the end of mFileList, but its slot is freed only when
	 * updateDownloading next runs.
	 */
	public void setDownloadingFinished(String id) {
		FileInfo finishedFileInfo = null;
		for (FileInfo temp : downloadingList) {
			if (temp.getId().equals(id)) {
				temp.setDownloadState(DownloadState.Finished);
				finishedFileInfo = temp;
				break;
			}
		}
		if (finishedFileInfo != null) {
			synchronized (mFileList) {
				mFileList.remove(finishedFileInfo);
				mFileList.add(mFileList.size(), finishedFileInfo);
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Items are matched by identity (==), not equals. Each list is searched from the end and only
	 * the first match found is removed. updateDownloading then fills any slot the item held.
	 */
	private void deleteItem(FileInfo fileInfo) {
		int i;
		FileInfo temp;
		for (i = mFileList.size() - 1; i >= 0; i--) {
			temp = mFileList.get(i);
			if (temp == fileInfo) {
				mFileList.remove(i);
				break;
			}
		}
		for (i = downloadingList.size() - 1; i >= 0; i--) {
			temp = downloadingList.get(i);
			if (temp == fileInfo) {
				downloadingList.remove(i);
				break;
			}
		}
		for (i = leftDownloadingList.size() - 1; i >= 0; i--) {
			temp = leftDownloadingList.get(i);
			if (temp == fileInfo) {
				leftDownloadingList.remove(i);
				break;
			}
		}
		for (i = pauseDownloadingList.size() - 1; i >= 0; i--) {
			temp = pauseDownloadingList.get(i);
			if (temp == fileInfo) {
				pauseDownloadingList.remove(i);
				break;
			}
		}
		updateDownloading();
	}
	
	public synchronized void updateDownloading() {
		FileInfo temp;
		// Walks backwards so that removing entry i does not shift entries still to be visited.
		// Finished files are dropped, and paused files move to the paused queue.
		for(int i = downloadingList.size() - 1; i >= 0; i--) {
			temp = downloadingList.get(i);
			if (temp.isFinished()) {
				downloadingList.remove(i);
			}
			else if (temp.getDownloadState() == DownloadState.Pause) {
				downloadingList.remove(i);
				pauseDownloadingList.add(temp);
			}
		}
		// Files are started in queue order, and each one is marked Downloading before its Intent
		// is sent.
		while(downloadingList.size() < maxDownloadNum && leftDownloadingList.size() > 0) {
			temp = leftDownloadingList.get(0);
			temp.setDownloadState(DownloadState.Downloading);
			leftDownloadingList.remove(0);
			downloadingList.add(temp);
			startDownload(temp);
		}
		notifyDataSetChanged();
	}
	
	private void startDownload(FileInfo fileInfo) {
		Intent intent = new Intent(mContext, DownloadService.class);
		// The action is chosen from progress: a finished file sends ACTION_FINISH, partial
		// progress sends ACTION_UPDATE (the service skips its length probe), and zero progress
		// sends ACTION_START.
		if (fileInfo.isFinished())
			intent.setAction(DownloadService.ACTION_FINISH);
		else if (fileInfo.getFinished() > 0) {
			intent.setAction(DownloadService.ACTION_UPDATE);
		} else {
			intent.setAction(DownloadService.ACTION_START);
		}
		
		try {
			// The url is rebuilt on each call. URLEncoder turns the path "a b/c.txt" into
			// "a+b%2Fc.txt", so the path becomes a single encoded segment after mUrl. On an
			// encoding error the old url is kept.
			fileInfo.setUrl(mUrl + URLEncoder.encode(fileInfo.getPath(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("fileInfo", fileInfo);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}

	/**
	 * Sends any service action for this file and rebuilds its url the same way as startDownload.
	 */
	public void stopDownload(FileInfo fileInfo, String action) {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.setAction(action);
		
		try {
			fileInfo.setUrl(mUrl + URLEncoder.encode(fileInfo.getPath(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("fileInfo", fileInfo);
		intent.putExtras(bundle);
		mContext.startService(intent);
	}
	
	/**
	 * Updates only the first file with a matching id. The list is redrawn even when no file
	 * matches.
	 */
	public void updateProgress(String id, int progress) {
		for (FileInfo temp : mFileList) {
			if (temp.getId().equals(id)) {
				temp.setFinished(progress);
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns true for an empty list.
	 */
	public boolean checkAllFinished() {
		boolean checkSucceed = true;
		for (FileInfo temp : mFileList) {
			if (!temp.isFinished()) {
				checkSucceed = false;
				break;
			}
		}
		return checkSucceed;
	}
	
	/**
	 * Sets the path on the first file with a matching id and does not redraw the list.
	 */
	public void setSavedPath(String id, String savedPath) {
		for (FileInfo temp : mFileList) {
			if (temp.getId().equals(id)) {
				temp.setSavedPath(savedPath);
				break;
			}
		}
	}
}
