/*
 * Lists the chapters of the book FBReaderApp currently holds and returns the chosen chapter's
 * offset to the caller. onCreate fetches chapters from ChapterBuilder and reads the
 * "currentChapter" extra, then initListViewHandler builds the list. If chapters are not built yet,
 * it shows a toast and registers a ChapterBuilder callback that fetches again and posts to
 * updateChapterAdapter to rebind. Each entry is tab-separated, with the offset first and the title
 * last. A tap sets RESULT_OK with "chapteroffset" and finishes, and onDestroy unregisters the
 * callback.
 */
package com.normeren.xxreader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solroria.reader.BaseActivity;
import com.prilevo.chapter.builder.BuilderCallback;
import com.prilevo.chapter.builder.ChapterBuilder;

import java.util.Collections;
import java.util.List;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.fbreader.FBReaderApp;

public class ChaptersActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listview;
	private ImageButton btn_back;
	private boolean firstscroll = true;
	private ChapterItemAdapter adapter;

	/**
	 * Null means ChapterBuilder has not built the chapters yet.
	 */
	List<String> chapterList = null;
	/**
	 * Rebinds a fresh adapter after the callback, so the list is changed on the main thread; it
	 * does nothing to the view while listview is unset.
	 */
	private Handler updateChapterAdapter = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter = new ChapterItemAdapter(chapterList == null ? Collections
					.<String> emptyList() : chapterList);
			if (listview != null) {
				listview.setAdapter(adapter);
				jumpCurrentChaper();
			}
		}
	};

	/**
	 * Runs from a message rather than inline, so view setup happens after onCreate returns.
	 */
	private Handler initListViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			btn_back = (ImageButton) findViewById(R.id.btn_back);
			btn_back.setOnClickListener(ChaptersActivity.this);

			listview = (ListView) findViewById(R.id.listview);
			adapter = new ChapterItemAdapter(chapterList == null ? Collections
					.<String> emptyList() : chapterList);
			listview.setAdapter(adapter);

			listview.setOnItemClickListener(ChaptersActivity.this);
			// Posting waits for layout, so the first and last visible positions that
			// jumpCurrentChaper needs are known.
			listview.post(new Runnable() {
				// 将点击的章节定位在可视区域内
				public void run() {
					if (chapterList != null) {

						jumpCurrentChaper();
					} else {
						Toast.makeText(ChaptersActivity.this,
								"xxReader正在努力为亲分析目录,请耐心等候几秒...",
								Toast.LENGTH_LONG).show();
						final Book book = ((FBReaderApp) FBReaderApp
								.Instance()).getIntentBook();
						// Fetches again in case the build finished after onCreate looked.
						chapterList = ChapterBuilder.getBookChapters((int) book.myId,
								null);
						if (chapterList == null) {
							// The callback is keyed by book id; it ignores result and message and
							// simply fetches the list again.
							ChapterBuilder.registEveWhenBuildOver((int) book.myId,
									new BuilderCallback() {

										@Override
										public void callback(boolean result,
												String message) {
											chapterList = ChapterBuilder.getBookChapters(
													(int) book.myId, null);
											updateChapterAdapter
													.sendEmptyMessage(0);
										}
									});
						} else {
							updateChapterAdapter.sendEmptyMessage(0);
						}
					}
				}
			});
		}
	};

	/**
	 * Centres the current chapter: if positions 0 to 9 are visible, visibleitemcount is 9 and half
	 * is 4, so currentChapter 30 selects row 26. A chapter at -1, one too near the top or one past
	 * the end causes no scroll.
	 */
	private void jumpCurrentChaper() {
		if (chapterList != null && !chapterList.isEmpty()) {
			int totalitemcount = chapterList.size();
			int visibleitemcount = listview.getLastVisiblePosition()
					- listview.getFirstVisiblePosition();
			if (currentChapter < totalitemcount
					&& currentChapter >= (visibleitemcount / 2)) {
				listview.setSelection(currentChapter - (visibleitemcount / 2));
			}
		}
	}

	private int currentChapter;
	private int param = 1;
	String TAG = "Activity living";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate called.");

		// Set the layout
		setContentView(R.layout.activity_chapters);
		final Book book = ((FBReaderApp) FBReaderApp.Instance())
				.getIntentBook();
        chapterList = ChapterBuilder.getBookChapters((int) book.myId,
				null);
		// A default of -1 means no row is highlighted and no jump happens.
		currentChapter = getIntent().getIntExtra("currentChapter", -1);
		initListViewHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart called.");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart called.");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume called.");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause called.");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop called.");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		final Book book = ((FBReaderApp) FBReaderApp.Instance())
				.getIntentBook();
		// Stops ChapterBuilder from calling back into this finished activity.
		ChapterBuilder.unregistEveWhenBuildOver((int) book.myId);
		Log.i(TAG, "onDestory called.");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("param", param);
		Log.i(TAG, "onSaveInstanceState called. put param: " + param);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		param = savedInstanceState.getInt("param");
		Log.i(TAG, "onRestoreInstanceState called. get param: " + param);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press finishes; auto-repeats of a held key go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class ChapterItemAdapter extends BaseAdapter {
		private List<String> data;

		public ChapterItemAdapter(List<String> chapterList) {
			this.data = chapterList;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(ChaptersActivity.this,
						R.layout.adapter_chapter_item, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Full-width spaces are removed, then the last tab field becomes the title:
			// "1024\tChapter 1" shows "Chapter 1", cut to 20 characters.
			String book_chapter = data.get(position).replace("\u3000", "");
			String arr[] = book_chapter.split("\t");
			// A string of only tabs splits into an empty array, so the whole text is kept.
			if(arr.length > 0){
				book_chapter = arr[arr.length - 1];
			}
			book_chapter = book_chapter.trim();
			if (book_chapter.length() > 20) {
				book_chapter = book_chapter.substring(0, 20);
			}
			holder.text.setText(book_chapter);
			Resources res = getResources();
			// Recycled rows keep the old colour, so both branches must set it.
			if (position == currentChapter) {
				holder.text.setTextColor(res.getColor(R.color.light_blue));
			} else {
				holder.text.setTextColor(res.getColor(R.color.balcktv));
			}
			return convertView;
		}

	}

	static class ViewHolder {
		TextView text;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String arr[] = chapterList.get(position).split("\t");
		// Entries without a tab do nothing when tapped; arr[0] is read as the offset.
		if(arr.length >= 2){
			long offset = Long.valueOf(arr[0]);
			Intent intent = new Intent();
			intent.putExtra("chapteroffset", offset);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
}
