/*
 * Lets the user pick book files from storage and either add them to the shelf or delete them,
 * using a two-page ViewPager: page 0 lists files found by scanning, and page 1 browses one
 * directory at a time. Each page loads on its first selection. The scan page downloads a
 * whitelist, stores it in ReaderOptions and searches the whitelisted locations, while a whole scan
 * runs through BookFileSuckerEx with a handler; the browser page starts at external storage.
 * Select-all, delete, add-to-shelf and row checks act on whichever page is current, so each of
 * these first reads view_viewpager.getCurrentItem(). Deletion waits for a confirmation popup whose
 * answer returns in onDialogDone, and a successful add finishes the activity.
 */
package com.solroria.reader.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.solroria.reader.diskfiledetect.BookFileSuckHandler;
import com.solroria.reader.diskfiledetect.BookFileSucker;
import com.solroria.reader.diskfiledetect.BookFileSuckerEx;
import com.solroria.reader.model.FileKit;
import com.solroria.reader.ui.adapter.itemview.FileItemViewAdapter;
import com.solroria.reader.ui.adapter.itemview.FileItemViewRender;
import com.solroria.reader.ui.adapter.itemview.GroupedFileItemViewAdapter;
import com.solroria.reader.ui.adapter.itemview.TabPageAdapter;
import com.prilevo.happyreader.Dialog4DeleteConfirm;
import com.prilevo.happyreader.OnDialogDoneListener;
import com.normeren.xxreader.R;

import java.io.File;
import java.util.ArrayList;

import org.geometerplus.android.fbreader.ReaderOptions;
import org.geometerplus.android.util.AndroidInfoUtils;
import org.geometerplus.android.util.MyHttpClient;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

@SuppressWarnings("deprecation")
public class FileActivity extends Activity implements OnDialogDoneListener {

	/**
	 * 获取白名单
	 */
	AsyncTask<String, Integer, String> task_download_whitelist = new AsyncTask<String, Integer, String>() {

		// Runs off the UI thread and posts to the address stored in the activity meta-data under
		// URL_DISKSCAN_WHITELIST. Any exception from the post is swallowed, so a failed request
		// returns null.
		@Override
		protected String doInBackground(String... params) {
			String res = null;
			String url = AndroidInfoUtils.getActivityMetaData(FileActivity.this, "URL_DISKSCAN_WHITELIST");
			try {
				res = MyHttpClient.post(url, null);
			} catch (Exception e) {
			}
			return res;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty reply leaves the stored whitelist unchanged, so the scan below uses
			// the last saved value.
			if (result != null && !result.isEmpty()) {
				ReaderOptions.Instance.disk_scan_white_list.set(result);
			}
			// 当前在scan Tab，则开始扫描
			FileActivity act = FileActivity.this;
			// The whitelist scan starts only if page 0 is still current. If the user has moved to
			// the browser page by then, it is not started here, and this is the only place that
			// executes it.
			if (act.view_viewpager.getCurrentItem() == 0)
				act.task_disk_scan_whitelist.execute();
		}
	};

	/**
	 * 搜索白名单文件
	 */
	AsyncTask<String, Integer, Boolean> task_disk_scan_whitelist = new AsyncTask<String, Integer, Boolean>() {
		// Filled in the background; the list's adapter changes on the UI thread only.
		final ArrayList<File> found = new ArrayList<File>();

		@Override
		protected Boolean doInBackground(String... params) {

			// 添加白名单
			String white_list = ReaderOptions.Instance.disk_scan_white_list.get();

			final FileActivity act = FileActivity.this;
			// Merges the downloaded whitelist into the shared book_file_sucker before searching.
			// getBookFileFromWhiteList fills found, and a false result becomes the error tip in
			// onPostExecute.
			act.book_file_sucker.AddCustomWhiteList(white_list);
			if (!act.book_file_sucker.getBookFileFromWhiteList(found)) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			final FileActivity act = FileActivity.this;
			// On success the tip is hidden. On failure the tip text becomes scan_err and the list
			// is left as it is.
			if (result) {
				act.view_scan_tip.setVisibility(View.GONE);
				// Once the whole-disk scan shows its files, they hold these.
				if (act.list_scan_item_view_adapter.files.isEmpty()) {
					act.list_scan_item_view_adapter.files.addAll(found);
					act.list_scan_item_view_adapter.notifyDataSetChanged();
				}
			} else {
				act.view_scan_tip.setText(R.string.scan_err);
			}

		}
	};

	/**
	 * 全盘搜索
	 */
	AsyncTask<String, Integer, Boolean> task_disk_scan_whole = new AsyncTask<String, Integer, Boolean>() {

		@Override
		protected Boolean doInBackground(String... params) {
			// 先清空，防止里面有白名单搜索的结果，因为白名单搜索的结果本身就在全盘搜索里面
			FileActivity act = FileActivity.this;
			act.list_scan_item_view_adapter.files.clear();
			// The handler built in onCreate is handed to Init before suckConcomitantly runs. The
			// executor_service that onDestroy shuts down belongs to this same object. The task
			// always returns true, and its onPostExecute does nothing.
			act.book_file_sucker_ex.Init(book_file_suck_handler);
			act.book_file_sucker_ex.suckConcomitantly();

			return true;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}

	};

	/**
	 * 文件搜索结果显示列表
	 */
	ListView view_list_scan;

	/**
	 * 浏览模式显示列表
	 */
	ExpandableListView view_list_browser;

	/**
	 * 扫描模式的提示文字
	 */
	public TextView view_scan_tip;

	/**
	 * 当前浏览目录
	 */
	TextView view_current_dir;

	/**
	 * 包含扫描和浏览两个page的ViewPager
	 */
	ViewPager view_viewpager;

	/**
	 * 2个page
	 */
	View view_page_scan;
	View view_page_browser;

	/**
	 * Backs page 0. Its files list is added to by the whitelist scan, cleared by the whole scan,
	 * and read by every page-0 action.
	 */
	public FileItemViewAdapter list_scan_item_view_adapter;

	/**
	 * Backs page 1 with two lists, dirs and files, which BrowserDirectory refills for each
	 * directory it opens.
	 */
	public GroupedFileItemViewAdapter list_browser_item_view_adapter;

	/**
	 * One render shared by both adapters; its check listener routes row checks back to
	 * OnSelectItem.
	 */
	FileItemViewRender item_view_render;

	/**
	 * book_file_sucker serves both the whitelist scan and directory browsing; book_file_sucker_ex
	 * serves only the whole scan.
	 */
	BookFileSucker book_file_sucker;
	public BookFileSuckerEx book_file_sucker_ex;

	Handler book_file_suck_handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapters are built before setContentView and InitViewPager, because InitViewPager
		// attaches them to the lists.
		item_view_render = new FileItemViewRender(new OnFielItemCheckListener(this));
		list_browser_item_view_adapter = new GroupedFileItemViewAdapter(this, item_view_render);
		list_scan_item_view_adapter = new FileItemViewAdapter(this, item_view_render);

		book_file_sucker = new BookFileSucker();
		book_file_sucker_ex = new BookFileSuckerEx();
		book_file_suck_handler = new BookFileSuckHandler(this);

		setContentView(R.layout.activity_file);

		InitViewPager();

		findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToggleButton check_box = ((ToggleButton) v);
				onSelectAll(check_box.isChecked());
			}
		});

		findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteSelectedItem();
			}
		});

		findViewById(R.id.addtoshelf).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addSelectedItemToShelf();
			}
		});
		// The last call leaves the browser page current. InitContent_TabScan runs the first time a
		// selection of page 0 reaches onPageSelected.
		view_viewpager.setCurrentItem(0);
		view_viewpager.setCurrentItem(1);
	}

	/**
	 * Only counts here; nothing is deleted. An item counts when it is checked and not already in
	 * the shelf, so shelf books are never offered for deletion. Files are removed only after the
	 * popup confirms, in onDialogDone, which repeats the same filter.
	 */
	protected void deleteSelectedItem() {
		int delete_count = 0;
		if (view_viewpager.getCurrentItem() == 0) {
			for (int i = list_scan_item_view_adapter.getCount() - 1; i >= 0; i--) {
				if (list_scan_item_view_adapter.isItemChecked(i) && !list_scan_item_view_adapter.isItemInShelf(i))
					delete_count++;
			}
		} else {
			for (int group_idx = list_browser_item_view_adapter.getGroupCount() - 1; group_idx >= 0; group_idx--) {
				for (int item_idx = list_browser_item_view_adapter.getChildrenCount(group_idx)
						- 1; item_idx >= 0; item_idx--) {
					if (list_browser_item_view_adapter.isItemChecked(group_idx, item_idx) && !list_browser_item_view_adapter.isItemInShelf(group_idx,
							item_idx))
						delete_count++;
				}
			}
		}

		if (delete_count <= 0) {

			Toast toast = Toast.makeText(this, R.string.delete_without_file, Toast.LENGTH_SHORT);
			// A vertical margin of 0.2f lifts the toast by a fifth of the screen height.
			toast.setMargin(toast.getHorizontalMargin(), 0.2f);
			toast.show();
		} else {
			// The popup is built once and reused; onDestroy dismisses it and clears this field.
			if (dialog_delete_confirm == null) {
				dialog_delete_confirm = new Dialog4DeleteConfirm(
						FileActivity.this, R.string.delete_file,
						R.layout.dialog_delete_confirm);
			}
			// Anchored to the first child of the content frame, at the bottom of the window.
			dialog_delete_confirm.showAtLocation(
					((ViewGroup) findViewById(android.R.id.content))
							.getChildAt(0), Gravity.BOTTOM, 0, 0);
		}
	}

	public PopupWindow dialog_delete_confirm = null;

	@Override
	public void onDialogDone(int id, String result) {
		// Acts only when id equals the layout id passed when the delete popup was built; the
		// result string is not read.
		if (id == R.layout.dialog_delete_confirm) {
			int count = 0;
			if (view_viewpager.getCurrentItem() == 0) {
				// Walks indices downward because removeItem(i) shifts later rows. Going downward
				// keeps every index still to be visited valid. The same applies per group below.
				for (int i = list_scan_item_view_adapter.getCount() - 1; i >= 0; i--) {
					if (list_scan_item_view_adapter.isItemChecked(i) && !list_scan_item_view_adapter.isItemInShelf(i)) {
						// Each file is removed from disk first and then from the adapter. The list
						// is refreshed once after the loop, and only if something was removed.
						File file = (File) list_scan_item_view_adapter.getItem(i);
						FileKit.deleteFile(file.getPath());
						list_scan_item_view_adapter.removeItem(i);
						count++;
					}
				}
				if (count > 0) list_scan_item_view_adapter.notifyDataSetChanged();
			} else {
				for (int group_idx = list_browser_item_view_adapter.getGroupCount() - 1; group_idx >= 0; group_idx--) {
					for (int item_idx = list_browser_item_view_adapter.getChildrenCount(group_idx)
							- 1; item_idx >= 0; item_idx--) {
						if (list_browser_item_view_adapter.isItemChecked(group_idx, item_idx) && !list_browser_item_view_adapter.isItemInShelf(group_idx,
								item_idx)) {
							File file = (File) list_browser_item_view_adapter.getChild(group_idx, item_idx);
							FileKit.deleteFile(file.getPath());
							list_browser_item_view_adapter.removeItem(group_idx, item_idx);
							count++;
						}
					}
				}
				if (count > 0) list_browser_item_view_adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * add_count counts each checked item that is outside the shelf, whatever addFileToShelf
	 * returns. Any count above zero finishes the activity; zero shows a toast instead.
	 */
	protected void addSelectedItemToShelf() {
		int add_count = 0;
		if (view_viewpager.getCurrentItem() == 0) {
			for (int i = list_scan_item_view_adapter.getCount() - 1; i >= 0; i--) {
				if (list_scan_item_view_adapter.isItemChecked(i) && !list_scan_item_view_adapter.isItemInShelf(i)) {
					addFileToShelf((File) list_scan_item_view_adapter.getItem(i));
					add_count++;
				}
			}
		} else {
			for (int group_idx = list_browser_item_view_adapter.getGroupCount() - 1; group_idx >= 0; group_idx--) {
				for (int item_idx = list_browser_item_view_adapter.getChildrenCount(group_idx)
						- 1; item_idx >= 0; item_idx--) {
					if (list_browser_item_view_adapter.isItemChecked(group_idx, item_idx) && !list_browser_item_view_adapter.isItemInShelf(group_idx,
							item_idx)) {
						addFileToShelf((File) list_browser_item_view_adapter.getChild(group_idx, item_idx));
						add_count++;
					}
				}
			}
		}

		if (add_count <= 0) {

			Toast toast = Toast.makeText(this, R.string.addshelf_without_file, Toast.LENGTH_SHORT);
			toast.setMargin(toast.getHorizontalMargin(), 0.2f);
			toast.show();
		} else {
			// 添加成功，退出文件浏览
			finish();
		}
	}

	/**
	 * Taken once, when the activity is constructed, from the shared BookCollection instance.
	 */
	private final IBookCollection myCollection = BookCollection.getInstance();

	protected boolean addFileToShelf(File file) {
		boolean result = false;

		if (file != null && file.isFile()) {
			Book book = myCollection.createBookByFile(ZLFile.createFileByUrl("file://" + file.getPath()));
			result = myCollection.saveBook(book);
		}

		return result;
	}

	/**
	 * Routes to the adapter of the current page, so the select-all toggle affects only the visible
	 * page.
	 */
	protected void onSelectAll(boolean select_flag) {
		if (view_viewpager.getCurrentItem() == 0)
			list_scan_item_view_adapter.SelectAll(select_flag);
		else
			list_browser_item_view_adapter.SelectAll(select_flag);
	}

	/**
	 * item_id is the id of the checked row's view, as OnFielItemCheckListener passes it. How it is
	 * read is left to each adapter's SelectItem.
	 */
	protected void OnSelectItem(int item_id, boolean select_flag) {
		if (view_viewpager.getCurrentItem() == 0)
			list_scan_item_view_adapter.SelectItem(item_id, select_flag);
		else
			list_browser_item_view_adapter.SelectItem(item_id, select_flag);
	}

	/**
	 * 初始化选项卡
	 */
	public void InitTabHost() {
	}

	/**
	 * 初始化PageView，使其可以左右拖动
	 */
	private void InitViewPager() {
		// Views are stored in fields here, so this must run after setContentView and before any
		// listener or task uses them.
		ViewPager view_pager = (ViewPager) findViewById(R.id.pages);
		view_viewpager = view_pager;

		LayoutInflater mLi = getLayoutInflater();
		view_page_scan = mLi.inflate(R.layout.activity_file_scan, null);
		view_page_browser = mLi.inflate(R.layout.activity_file_browser, null);

		// The order added here defines the page indices, 0 for scan and 1 for browser.
		// onPageSelected and every getCurrentItem() check rely on it.
		ArrayList<View> listViews = new ArrayList<>();
		listViews.add(view_page_scan);
		listViews.add(view_page_browser);
		view_pager.setAdapter(new TabPageAdapter(listViews));

		// 页面上额外显示的扫描和浏览的当前高亮显示
		findViewById(R.id.tabtitle_scan).setOnClickListener(new OnPageIndicatorClickListener(view_pager, 0));
		// Tab titles scroll the pager smoothly to their page; onPageSelected then checks the
		// matching RadioButton.
		findViewById(R.id.tabtitle_browser).setOnClickListener(new OnPageIndicatorClickListener(view_pager, 1));

		view_current_dir = (TextView) view_page_browser.findViewById(R.id.path);
		view_scan_tip = (TextView) view_page_scan.findViewById(R.id.tip);
		view_list_scan = (ListView) view_page_scan.findViewById(R.id.list_scan);
		view_list_browser = (ExpandableListView) view_page_browser.findViewById(R.id.list_browser);
		view_list_scan.setAdapter(list_scan_item_view_adapter);
		view_list_browser.setAdapter(list_browser_item_view_adapter);
		// With the group arrow hidden, collapsing has no visible control, and BrowserDirectory
		// expands every group after each load.
		view_list_browser.setGroupIndicator(null);

		// 当ViewPager内容改变的时候，调用这个方法，尤其在左右滑动，切换页面的时候。
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Index order must match the page order added in InitViewPager: 0 is scan, 1 is browser.
				// With only two pages, arg0 stays in range.
				int[] titleId = {R.id.tabtitle_scan, R.id.tabtitle_browser};
				((RadioButton) findViewById(titleId[arg0])).setChecked(true);
				switch (titleId[arg0]) {

					case R.id.tabtitle_scan:
						// Each initializer does its work only on the first selection; later
						// selections only update the checked title.
						InitContent_TabScan();
						break;
					case R.id.tabtitle_browser:
						InitContent_TabBrowser();
						break;
				}
			}
		});

		view_page_browser.findViewById(R.id.go_parent).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BrowserParentDirectory();
			}
		});

		view_list_browser.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				onListBrowserItemClicked(groupPosition, childPosition, v);
				// Returning true marks the child click as handled.
				return true;
			}
		});
		view_list_scan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListScanItemClicked(position, view);
			}
		});
	}

	/**
	 * Adds the tapped file and finishes without checking whether the add succeeded.
	 */
	protected void onListScanItemClicked(int position, View view) {
		File file = (File) list_scan_item_view_adapter.getItem(position);
		addFileToShelf(file);
		finish();
	}

	protected void onListBrowserItemClicked(int groupPosition, int childPosition, View view) {
		File file = (File) list_browser_item_view_adapter.getChild(groupPosition, childPosition);
		// Directories open in place and keep the activity open; files are added and close it.
		if (file.isDirectory()) {
			BrowserDirectory(file);
		} else {
			addFileToShelf(file);
			// 添加成功，退出文件浏览
			finish();
		}
	}

	/**
	 * These flags limit each page's first load to one run per activity instance. That also keeps
	 * the scan AsyncTasks from being executed twice, which AsyncTask refuses with an exception.
	 */
	boolean tab_scan_content_init_flag = false;

	protected void InitContent_TabScan() {
		if (!tab_scan_content_init_flag) {
			tab_scan_content_init_flag = true;
			// Both tasks are queued here. With AsyncTask's default serial executor their
			// background work runs in this order, and the whitelist scan is queued later from the
			// download's onPostExecute.
			task_download_whitelist.execute();
			task_disk_scan_whole.execute();
		}
	}

	boolean tab_browser_content_init_flag = false;

	protected void InitContent_TabBrowser() {
		if (!tab_browser_content_init_flag) {
			tab_browser_content_init_flag = true;
			// Browsing starts at the root of external storage.
			BrowserDirectory(Environment.getExternalStorageDirectory());
		}
	}

	/**
	 * 返回选项卡指定的View
	 */
	public View createTabIndicatorView(int resid, TabWidget tabWidget) {
		// Inflated with tabWidget for its layout params but not attached; the view is returned
		// unattached.
		TextView view = (TextView) getLayoutInflater().inflate(R.layout.activity_file_tab, tabWidget, false);
		view.setText(resid);
		return view;
	}

	/**
	 * The path text set here is the only record of the current directory, and
	 * BrowserParentDirectory reads it back. A null path returns before any change, which is how
	 * moving above the root is ignored.
	 */
	public void BrowserDirectory(File path) {
		if (path == null) {
			return;
		}
		view_current_dir.setText(path.getPath());
		list_browser_item_view_adapter.files.clear();
		list_browser_item_view_adapter.dirs.clear();
		// Both lists are cleared first so that getBookFileAndSubDir fills them with only this
		// path's subdirectories and files.
		book_file_sucker.getBookFileAndSubDir(path, list_browser_item_view_adapter.dirs, list_browser_item_view_adapter.files);
		list_browser_item_view_adapter.notifyDataSetChanged();

		// 展开所有组
		for (int i = 0; i < list_browser_item_view_adapter.getGroupCount(); i++) {
			view_list_browser.expandGroup(i);
		}

	}

	public void BrowserParentDirectory() {
		// Rebuilds the path from the displayed text. For example, /storage/emulated/0 goes to
		// /storage/emulated, while at / getParentFile gives null and the view stays.
		File path = new File(view_current_dir.getText().toString());
		BrowserDirectory(path.getParentFile());
	}

	/**
	 * Holds one fixed page index for each tab title.
	 */
	private class OnPageIndicatorClickListener implements View.OnClickListener {

		private int page_index;
		private ViewPager view_pager;

		public OnPageIndicatorClickListener(ViewPager view_pager, int page_idx) {
			this.page_index = page_idx;
			this.view_pager = view_pager;
		}

		@Override
		public void onClick(View v) {
			view_pager.setCurrentItem(page_index, true);
		}
	}

	/**
	 * Reports a row check using the parent view's id as the item id.
	 */
	private class OnFielItemCheckListener implements CompoundButton.OnCheckedChangeListener {

		private FileActivity activity;

		public OnFielItemCheckListener(FileActivity act) {
			activity = act;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// 用户点击行作为点击行，而在CheckBox点击前，涉及到点击行选择状态的变更
			// 这里直接把CheckBox所在行（CheckBox占据item整个背景层）
			View v = (View) buttonView.getParent();
			activity.OnSelectItem(v.getId(), isChecked);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// cancel(true) interrupts running background work, and cancelling a task that never
		// started just marks it cancelled. The popup is dismissed before super.onDestroy so its
		// window does not outlive the activity, and shutdownNow then interrupts the whole scan's
		// executor threads.
		task_disk_scan_whitelist.cancel(true);
		task_download_whitelist.cancel(true);
		task_disk_scan_whole.cancel(true);
		if (dialog_delete_confirm != null) {
			dialog_delete_confirm.dismiss();
			dialog_delete_confirm = null;
		}
		book_file_sucker_ex.executor_service.shutdownNow();
		super.onDestroy();
	}

}
