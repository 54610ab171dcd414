/*
 * Runs the launch screen. On the first run recorded in the "userInfo" preferences, it shows a
 * one-page guide in a ViewPager and opens MainActivity when the user touches, swipes or uses the
 * start control on the last page. On later runs it forwards straight to AdvertisementActivity and
 * finishes. MypageChangeListener keeps currentIndex up to date, and onTouch and viewstart compare
 * it with size - 1 before calling gotoMain. InstallBooks copies a bundled asset into the download
 * folder through copyFdToFile and registers it in the FBReader book collection.
 */
package com.normeren.xxreader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solroria.reader.BaseActivity;
import com.solroria.reader.statistics.MyStatistics;
import com.solroria.reader.ui.MainActivity;
import com.prilevo.download.services.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;

public class StartViewPagerActivity extends BaseActivity implements
		OnTouchListener {

	private ViewPager pager_splash_ad;
	private ADPagerAdapter adapter;// 适配器
	private CirclePageIndicator indicator;
	private LinearLayout touchLayout;
	private Button startBtn;
	/**
	 * Number of guide pages, set once from views.size(). With the single entry added in onCreate
	 * it is 1, so page index 0 is already the last page.
	 */
	private int size = 0;
	/**
	 * Minimum leftward drag in pixels that counts as a swipe off the last page. It is a quarter of
	 * the screen width.
	 */
	private int flaggingWidth;
	/**
	 * X coordinate of the latest ACTION_DOWN, used as the start point for measuring a drag in
	 * onTouch.
	 */
	private int lastX = 0;
	private int currentIndex = 0;
	/**
	 * Cleared by the first gotoMain call from onTouch, so later events in the same gesture do not
	 * start MainActivity a second time.
	 */
	private boolean locker = true;
	private boolean showbtn = true;
	
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fullscreen flag and the no-title feature are set before setContentView, because
		// requestWindowFeature must come before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_splash_ad);
		MyStatistics.statBaohuo(this);

		// Creates the FBReaderApp singleton only when none exists, so a relaunch reuses the
		// existing instance.
		if (null == FBReaderApp.Instance()) {
			new FBReaderApp(this);
		}

		SharedPreferences mSharedPreferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// A missing key defaults to true, so a fresh install shows the guide.
		boolean firstrun = mSharedPreferences.getBoolean("firstrun", true);

		if (firstrun) {

			touchLayout = (LinearLayout) findViewById(R.id.viewflowbtn);
			startBtn = (Button) findViewById(R.id.startbtn);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// For example, a 1080-pixel-wide display gives a threshold of 270.
			flaggingWidth = dm.widthPixels / 4;
			List<String> splash_ad = new ArrayList<String>();
			splash_ad.add("splash_ad");

			pager_splash_ad = (ViewPager) findViewById(R.id.pager_splash_ad);
			List<View> views = new ArrayList<View>();

			// One page is inflated per list entry, and each page shows the same lead drawable; the
			// string value itself is never read.
			for (java.lang.String s : splash_ad) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.view_splash_ad, null);
				ImageView iv_ad = (ImageView) view.findViewById(R.id.iv_ad);
				iv_ad.setImageResource(R.drawable.lead);

				views.add(view);

			}
			size = views.size();
			Log.i("aaaa", "size == " + size);
			adapter = new ADPagerAdapter(this, views);
			pager_splash_ad.setAdapter(adapter);
			indicator = (CirclePageIndicator) findViewById(R.id.viewflowindic);
			// currentIndex and the visibility of touchLayout change only through this listener,
			// which is registered via the indicator before the indicator is bound to the pager.
			indicator.setmListener(new MypageChangeListener());
			indicator.setViewPager(pager_splash_ad);
			// onTouch returns false, so the pager still receives every event and paging keeps
			// working.
			pager_splash_ad.setOnTouchListener(this);

			// The flag is cleared as soon as the guide is shown, so leaving the app mid-guide
			// still skips the guide on the next launch.
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putBoolean("firstrun", false);
			editor.commit();
		} else {
			// finish() removes this activity from the back stack, so back from the next screen
			// does not return here.
			Intent intent = new Intent(StartViewPagerActivity.this,
					AdvertisementActivity.class);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Copies asset assetname to DOWNLOAD_PATH/filename and adds it to the book collection. An
	 * IOException is printed and swallowed, which can leave a partly written file in place and the
	 * book unregistered.
	 */
	protected void InstallBooks(String assetname, String filename) {
		AssetManager am = getAssets();
		InputStream inputStream = null;
		try {
			inputStream = am.open(assetname);
			String absolutefilename = DownloadService.DOWNLOAD_PATH
					+ File.separator + filename;
			File newBookFile = new File(absolutefilename);
			// createNewFile has no effect if the file already exists; FileOutputStream then
			// truncates it, so the copy overwrites the old content.
			newBookFile.createNewFile();
			copyFdToFile(inputStream, newBookFile);

			final IBookCollection myCollection = BookCollection.getInstance();
			final Book selectedBook = myCollection.createBookByFile(ZLFile
					.createFileByUrl("file://" + absolutefilename));

			myCollection.saveBook(selectedBook);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Also closes the stream that copyFdToFile already closed on success. closeQuietly
			// ignores null and close errors, which covers a failed am.open.
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * Streams in into outFile in 1024-byte chunks until read returns -1. out is closed even when a
	 * read or write throws, while in is closed here only on success.
	 */
	private void copyFdToFile(InputStream in, File outFile) throws IOException {

		OutputStream out = new FileOutputStream(outFile);
		try {
			byte[] buffer = new byte[1024];
			int readsize = 0;
			while ((readsize = in.read(buffer)) != -1) {

				out.write(buffer, 0, readsize);
			}
			in.close();
			out.flush();
		} finally {
			out.close();
		}

	}

	
	private void  gotoMain(){
		Intent intent = new Intent(StartViewPagerActivity.this,
				MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Shows touchLayout only on the last page and hides it on every other page.
	 */
	private class MypageChangeListener implements OnPageChangeListener {

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			currentIndex = position;
			Log.i("aaaa", "currentIndex == " + currentIndex);
			if (currentIndex == size - 1) {
				touchLayout.setVisibility(View.VISIBLE);
			} else {
				touchLayout.setVisibility(View.GONE);
			}
		}

		public void onPageScrollStateChanged(int state) {

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getX();

			// On the last page a touch-down alone opens MainActivity; locker keeps the move below from
			// opening it again.
			if (currentIndex == size - 1 && locker) {
				locker = false;
				gotoMain();
			}

			break;
		case MotionEvent.ACTION_UP:

			break;
		case MotionEvent.ACTION_MOVE:
			int endX = (int) event.getX();
			// 左
			int dealtX1 = lastX - endX;
			// For example, a touch down at x=800 followed by a move to x=500 gives dealtX1 = 300.
			// That is above the 270 threshold of a 1080-pixel screen, so MainActivity opens once
			// while locker is still true.
			if (dealtX1 > flaggingWidth && currentIndex == size - 1 && locker) {
				locker = false;
				gotoMain();
			}
			break;
		}
		return false;
	}

	/**
	 * Has the public View-parameter signature of a layout click handler. It opens MainActivity
	 * only on the last page and, unlike onTouch, does not check locker.
	 */
	public void viewstart(View view) {
		if (currentIndex == size - 1) {
			Log.i("aaaa", "viewstart");
			gotoMain();
		}
	}

}
