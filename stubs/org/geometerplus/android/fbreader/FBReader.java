// Stands in for FBReader's org.geometerplus.android.fbreader.FBReader (called members only): the
// reading screen of FBReaderApp.getIntentBook(). Taps at the left and right thirds turn pages, a tap
// in the middle opens the app's PopupMenu; the footer shows the chapter and page.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.normeren.xxreader.PopupMenu;
import com.normeren.xxreader.R;
import com.normeren.xxreader.UserGuideReadPage;
import com.prilevo.happyreader.EyeProtectPromptAction;

import java.util.Date;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.fbreader.formats.txt.TxtPlugin;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class FBReader extends Activity implements ZLTextView.PageListener {
	/** ChaptersActivity's request; its result carries "chapteroffset". */
	private static final int REQUEST_CHAPTER = 1010;

	private FBReaderApp myApp;
	private Book myBook;
	private ViewOptions myViewOptions;
	private ZLAndroidWidget myWidget;
	private View myMenuView;
	private PopupMenu myMenu;
	private UserGuideReadPage myGuide;
	private final Handler myHandler = new Handler(Looper.getMainLooper());
	private final Date myStartTime = new Date();
	private EyeProtectPromptAction myEyeProtectAction;
	private final Runnable myScreenOffAction = new Runnable() {
		public void run() {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = FBReaderApp.Instance();
		myBook = myApp.getIntentBook();
		if (myBook == null) {
			finish();
			return;
		}
		final BookCollection collection = BookCollection.getInstance();
		// Saving moves the book to the front of the shelf; it fails when the file is gone.
		if (!collection.saveBook(myBook)) {
			myBook = null;
			finish();
			return;
		}
		myViewOptions = new ViewOptions();
		myBook.bookcache = new TxtPlugin(myBook, myViewOptions);
		final ZLTextFixedPosition stored = collection.getStoredPosition(myBook.getId());
		myApp.BookTextView = new ZLTextView(myBook.bookcache, myViewOptions, myBook.File.getPath(),
				stored != null ? stored.getPageIndex() : 0);
		myApp.BookTextView.setListener(this);

		setContentView(R.layout.reader_main);
		myWidget = (ZLAndroidWidget)findViewById(R.id.reader_widget);
		myApp.setViewWidget(myWidget);
		myWidget.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					onTap(event.getX() / v.getWidth());
				}
				return true;
			}
		});
		myMenuView = getLayoutInflater().inflate(R.layout.popup_menu, null);

		final ZLAndroidLibrary library = (ZLAndroidLibrary)ZLibrary.Instance();
		library.setActivity(this);
		setOrientation(library.getOrientationOption().getValue());
		if (library.ScreenBrightnessLevelOption.isSet()) {
			library.setScreenBrightness(library.ScreenBrightnessLevelOption.getValue());
		}

		final SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		if (preferences.getBoolean("firstread", true)) {
			preferences.edit().putBoolean("firstread", false).apply();
			final View root = findViewById(R.id.root_view);
			root.post(new Runnable() {
				public void run() {
					if (!isFinishing()) {
						myGuide = new UserGuideReadPage(FBReader.this);
						myGuide.show(root);
					}
				}
			});
		}
	}

	/** x is the tap's place across the page, 0..1. */
	private void onTap(float x) {
		keepScreenOn();
		if (x < 1f / 3) {
			myApp.BookTextView.turnPage(false);
		} else if (x > 2f / 3) {
			myApp.BookTextView.turnPage(true);
		} else {
			myMenu = PopupMenu.getInstance(this, myMenuView, myViewOptions);
			myMenu.getCurrentPageOffset();
			myMenu.showAtLocation((View)findViewById(R.id.root_view), Gravity.TOP | Gravity.LEFT, 0, 0);
			return;
		}
		myWidget.repaint();
	}

	/** Called by ZLTextView after each page it lays out. */
	public void onPageChanged(ZLTextView view) {
		myApp.storePosition();
		final TxtPlugin plugin = myBook.bookcache;
		final int page = view.viewcurrentpageindex;
		final long count = plugin.maxpagecount < 0x10000 ? plugin.maxpagecount + 1 : plugin.calcpagecount();
		final ColorProfile profile = myApp.getColorProfile();
		final TextView title = (TextView)findViewById(R.id.reader_footer_title);
		final TextView number = (TextView)findViewById(R.id.reader_footer_page);
		title.setText(plugin.getChapterTitle(page));
		number.setText((page + 1) + "/" + Math.max(count, page + 1));
		title.setTextColor(profile.RegularTextOption.getValue().intValue());
		number.setTextColor(profile.RegularTextOption.getValue().intValue());
		findViewById(R.id.reader_footer).setBackgroundColor(profile.BackgroundOption.getValue().intValue());
		myWidget.setContentDescription(view.getPageText());
	}

	/** Takes a name of ZLAndroidLibrary's orientation option. */
	public void setOrientation(String name) {
		int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		if ("portrait".equals(name)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if ("landscape".equals(name)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if ("reversePortrait".equals(name)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		} else if ("reverseLandscape".equals(name)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		}
		setRequestedOrientation(orientation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHAPTER && resultCode == RESULT_OK && data != null) {
			gotoOffset(data.getLongExtra("chapteroffset", 0));
			if (myMenu != null && myMenu.isShowing()) {
				myMenu.dismiss();
			}
		}
	}

	/** Goes to the page holding the line at offset, numbered by its share of the file as PopupMenu does. */
	private void gotoOffset(long offset) {
		final TxtPlugin plugin = myBook.bookcache;
		// One byte back is the line break before the line, where TxtPlugin starts reading lines.
		final long start = offset > 0 ? offset - 1 : 0;
		myApp.BookTextView.gotoProgress((int)(plugin.calcpagecount() * start / (plugin.booksize + 1)), start);
		myWidget.reset();
		myWidget.repaint();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (myMenu != null && myMenu.isShowing()) {
			myMenu.showingChangedOrientation();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (myBook == null) {
			return;
		}
		final ReaderOptions options = ReaderOptions.Instance;
		findViewById(R.id.reader_footer).setVisibility(options.read_no_footer.get() ? View.GONE : View.VISIBLE);
		keepScreenOn();
		final int minutes = options.minutes_for_eye_protect.get().intValue();
		if (minutes > 0) {
			myEyeProtectAction = new EyeProtectPromptAction(this, myHandler, myStartTime);
			myHandler.postDelayed(myEyeProtectAction, minutes * 60 * 1000L);
		}
	}

	/** Keeps the screen on, for minutes_for_close_screen minutes from now when that is above 0. */
	private void keepScreenOn() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		myHandler.removeCallbacks(myScreenOffAction);
		final int minutes = ReaderOptions.Instance.minutes_for_close_screen.get().intValue();
		if (minutes > 0) {
			myHandler.postDelayed(myScreenOffAction, minutes * 60 * 1000L);
		}
	}

	@Override
	protected void onPause() {
		if (myEyeProtectAction != null) {
			myEyeProtectAction.cancel();
			myHandler.removeCallbacks(myEyeProtectAction);
			myEyeProtectAction = null;
		}
		myHandler.removeCallbacks(myScreenOffAction);
		if (myBook != null) {
			myApp.storePosition();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (myMenu != null && myMenu.isShowing()) {
			myMenu.dismiss();
		}
		if (myGuide != null && myGuide.isShowing()) {
			myGuide.dismiss();
		}
		if (myBook != null) {
			((ZLAndroidLibrary)ZLibrary.Instance()).setActivity(null);
		}
		super.onDestroy();
	}
}
