/*
 * Shows the books chosen in DownloadActivity and follows their download through broadcasts:
 * ACTION_START stores a saved path, ACTION_UPDATE moves progress, ACTION_FINISH completes an entry
 * and adds the file to the book collection, and ACTION_STOP and ACTION_CONNECT_ERROR update the
 * tip or show an error dialog. listDownloadData is shared with DownloadingListAdapter and is what
 * checkAllFinished() inspects. Leaving by the back button or key asks for confirmation while
 * entries are unfinished, pauses them, and returns the list as the activity result.
 */
package com.prilevo.download;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solroria.reader.BaseActivity;
import com.solroria.reader.ui.MainActivity;
import com.prilevo.download.entities.FileInfo;
import com.normeren.xxreader.R;
import com.zbar.lib.PopupDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class DownloadingActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton ivBack,ibBookShelf;
	private TextView tvDownloadTips;
	private ListView lvDownloadBooks;

	private DownloadingListAdapter mAdapter;

	private List<FileInfo> listDownloadData;

	private String url;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.download_book_list);
		ivBack = (ImageButton) findViewById(R.id.ib_back);
		ibBookShelf = (ImageButton) findViewById(R.id.ib_bookshelf);
		tvDownloadTips = (TextView) findViewById(R.id.tvDownloadTips);
		lvDownloadBooks = (ListView) findViewById(R.id.lvDownload);

		Intent intent = getIntent();
		Parcelable[] pBooks = intent.getParcelableArrayExtra("books");
		// Copied element by element to recover the FileInfo type; listDownloadData wraps a copy so
		// it can be shared with and changed through the adapter.
		FileInfo[] books = new FileInfo[pBooks.length];
		System.arraycopy(pBooks, 0, books, 0, pBooks.length);

		url = intent.getStringExtra("url");
		listDownloadData = new ArrayList<>(Arrays.asList(books));

		mAdapter = new DownloadingListAdapter(this, url, listDownloadData);
		lvDownloadBooks.setAdapter(mAdapter);

		// Each action listed here is handled in mReceiver, which stays registered until
		// onDestroy().
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_START");
		intentFilter.addAction("ACTION_UPDATE");
		intentFilter.addAction("ACTION_FINISH");
		intentFilter.addAction("ACTION_STOP");
		intentFilter.addAction("ACTION_CONNECT_ERROR");
		// the broadcasts come from this app's own DownloadService only
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(mReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(mReceiver, intentFilter);



		ivBack.setOnClickListener(this);
		ibBookShelf.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mReceiver);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
           if ("ACTION_START".equals(intent.getAction())) {
				FileInfo fileInfo = intent.getParcelableExtra("fileInfo");
				mAdapter.setSavedPath(fileInfo.getId(), fileInfo.getSavedPath());
			} else if ("ACTION_UPDATE".equals(intent.getAction())) {//更新进度条
				// Progress arrives as a long, default 0, and is narrowed to int for the adapter.
				int finished = (int) intent.getLongExtra("finished", 0);//获得下载的文件进度，默认第一次进度为0
				String id = intent.getStringExtra("id");//获得下载文件的标识id
				mAdapter.updateProgress(id,finished);//更新
			} else if ("ACTION_FINISH".equals(intent.getAction())) {//下载完成
				FileInfo fileInfo = intent.getParcelableExtra("fileInfo");//获得下载文件信息
				// Progress is set to 100 and the entry marked finished in the adapter, the saved
				// file is added to the library, then the list is refreshed, and the tip changes
				// once every entry reports finished.
				mAdapter.updateProgress(fileInfo.getId(), 100);//文件下载进度100%
				mAdapter.setDownloadingFinished(fileInfo.getId());
				addBook(fileInfo.getSavedPath());
				mAdapter.updateDownloading();
				if (checkAllFinished()) {
					tvDownloadTips.setText(R.string.downdoad_finished);
					tvDownloadTips.setTextColor(getResources().getColor(R.color.font_black));
				}
			} else if ("ACTION_STOP".equals(intent.getAction())) {
				// Only the tip text changes here, not its color.
				if (checkAllFinished())
					tvDownloadTips.setText(R.string.downdoad_finished);
			} else if ("ACTION_CONNECT_ERROR".equals(intent.getAction())) {
				connectError();
			}
		}
	};

	/**
	 * Also true for an empty list.
	 */
	private boolean checkAllFinished() {
		for (FileInfo temp : listDownloadData) {
			if (! temp.isFinished()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Confirming opens the main screen and finishes without setResult(), so DownloadActivity
	 * receives null data, which its onActivityResult() skips.
	 */
	private void connectError() {
		PopupDialog dailog = PopupDialog.getInstance(this, R.layout.dialog_ok);
		dailog.setMessage(getString(R.string.connect_share_book_error),
				R.id.popupprompt_text);
		dailog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DownloadingActivity.this,
						MainActivity.class);
				startActivity(intent);
				finish();
			}
		}, R.id.popupprompt_delete);
		dailog.show();
	}

	private void addBook(String path) {
		IBookCollection myCollection = BookCollection.getInstance();
		final Book selectedBook = myCollection.createBookByFile(ZLFile.createFileByUrl("file://"+path));
		myCollection.saveBook(selectedBook);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_back:
				goBack();
				break;
			case R.id.ib_bookshelf:
				if (checkAllFinished()) {
					goBookShelf();
				} else {
					dialog(new DialogCallBack() {
						@Override
						public void positiveRun() {
							goBookShelf();
						}

						@Override
						public void negativeRun() {
						}
					});
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The back key is consumed and routed through goBack(), so leaving takes the same
			// confirmation and result path as the back button.
			case KeyEvent.KEYCODE_BACK:
				goBack();
				return true;

			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Opens the main screen without finishing this one or pausing downloads.
	 */
	private void goBookShelf() {
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
	}

	private void goBack() {
		if (checkAllFinished()) {
			finishedAndSetResult();
		} else {
			dialog(new DialogCallBack() {
				@Override
				public void positiveRun() {
					finishedAndSetResult();
				}

				@Override
				public void negativeRun() {
				}
			});
		}
	}

	/**
	 * Unfinished downloads are paused first; then the whole list, not only finished entries, is
	 * returned as downloadingList so DownloadActivity can copy each entry's progress, state and
	 * saved path.
	 */
	private void finishedAndSetResult() {
		pauseDownloading();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		FileInfo[] array = new FileInfo[listDownloadData.size()];
		listDownloadData.toArray(array);
		bundle.putParcelableArray("downloadingList", array);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void pauseDownloading() {
		for (FileInfo temp : listDownloadData) {
			// Entries already Finished are left alone; the rest get an ACTION_PAUSE stop request
			// through the adapter.
			if (temp.getDownloadState() != FileInfo.DownloadState.Finished) {
				mAdapter.stopDownload(temp, "ACTION_PAUSE");
			}
		}
	}

	/**
	 * Shows the leave warning; the positive button runs positiveRun() and the negative runs
	 * negativeRun(), which both callers leave empty, so cancelling does nothing further.
	 */
	private void dialog(final DialogCallBack callback) {
		PopupDialog dailog = PopupDialog.getInstance(this, R.layout.popupprompt);
		dailog.setMessage(getText(R.string.bookshelf_leave_warning).toString(),
				R.id.popupprompt_text);
		dailog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.positiveRun();
			}
		}, R.id.popupprompt_delete);
		dailog.setNegativeButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.negativeRun();
			}
		}, R.id.popupprompt_cancel);
		dailog.show();
	}

	interface DialogCallBack {
		void positiveRun();
		void negativeRun();
	}
}
