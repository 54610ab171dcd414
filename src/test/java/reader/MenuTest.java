/*
 * Walks one reading screen through its menu jobs in a fixed order: the progress slider, font size,
 * line spacing and indent, page turning, brightness, background colours and night mode, the
 * rotation lock, a configuration change, and leaving. The reader and menu fields are set once at
 * the start and used by click, touch, pageColor and rows, so each step starts from the state the
 * one before it left. For example, the line spacing rows are counted at the font size the held
 * button reached. Stored settings are read back through new ViewOptions and PageTurningOptions
 * objects. Native graphics let pageColor read real pixels.
 */
package reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static reader.ReaderSupport.*;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.normeren.xxreader.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.fbreader.options.PageTurningOptions;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The reader's menu, opened by a tap in the middle of the page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	private FBReader reader;
	private View menu;

	/**
	 * Idles after the click so the work it posts, such as a new layout, is done before the caller
	 * asserts.
	 */
	private View click(int id) {
		View v = menu.findViewById(id);
		v.performClick();
		idle();
		return v;
	}

	/**
	 * Sends one bare event at (1,1). Tests use it to hold a button down and to press a button
	 * before a click.
	 */
	private void touch(int id, int action) {
		long t = SystemClock.uptimeMillis();
		menu.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	/** The colour painted at the page's corner. */
	private int pageColor() {
		View w = reader.findViewById(R.id.reader_widget);
		// Draws the reader widget into a bitmap of its own size. The colour checks compare the
		// pixel two in from the top-left corner.
		Bitmap b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
		w.draw(new Canvas(b));
		return b.getPixel(2, 2);
	}

	private int rows() {
		// Counts the page's rows. Wider spacing fits fewer rows on a page, so the count moves
		// against the spacing.
		return page(reader).split("\n").length;
	}

	@Test
	public void menuJobs() throws Exception {
		Book book = shelve("风起.txt", novel(true), "GBK");
		chapters(book);
		ActivityController<FBReader> controller = open(book);
		reader = controller.get();
		String first = page(reader);
		tap(reader, 0.5f);
		assertTrue(popup().isShowing());
		menu = popup().getContentView();

		// progress: dragging previews, release goes there, go-back returns
		SeekBar nav = (SeekBar) menu.findViewById(R.id.navigation_slider);
		SeekBar.OnSeekBarChangeListener drag = shadowOf(nav).getOnSeekBarChangeListener();
		// The slider works in byte offsets, so the third chapter's GBK offset from
		// ChaptersTest.expected selects it.
		int third = Integer.parseInt(ChaptersTest.expected("GBK").get(2).split("\t")[0]);
		// Calls the listener the way a drag would: start, change with fromUser true, then stop.
		// While the drag lasts, the top text shows the chapter title and the bottom text a
		// percentage. The page moves only on stop.
		drag.onStartTrackingTouch(nav);
		nav.setProgress(third);
		drag.onProgressChanged(nav, third, true);
		assertEquals("第三章 风起之三", ((TextView) menu.findViewById(R.id.navigation_text_top)).getText().toString());
		assertTrue(((TextView) menu.findViewById(R.id.navigation_text_bottom)).getText().toString().endsWith("%"));
		drag.onStopTrackingTouch(nav);
		assertTrue(page(reader).startsWith("\u3000\u3000第三章 风起之三\n"));
		// Go-back returns to the page shown before the drag.
		click(R.id.slide_go_back);
		assertEquals(first, page(reader));

		// font size: taps and a held button; the page is laid out again
		ViewOptions options = new ViewOptions();
		click(R.id.book_setting);
		TextView size = (TextView) menu.findViewById(R.id.text_font_size);
		// The size starts at 20 and each tap moves it by 1. Narrowing after enlarging gives back
		// the first page exactly.
		assertEquals("20", size.getText().toString());
		click(R.id.btnSizeEnlarge);
		assertEquals("21", size.getText().toString());
		assertNotEquals(first, page(reader));
		click(R.id.btnSizeNarrow);
		assertEquals(first, page(reader));
		touch(R.id.btnSizeEnlarge, MotionEvent.ACTION_DOWN);
		// Starting from 20, a single step would give 21. Holding the button for 900 ms has to step
		// at least twice, to 22 or more.
		Thread.sleep(900);
		touch(R.id.btnSizeEnlarge, MotionEvent.ACTION_UP);
		idle();
		assertTrue(options.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue() >= 22);

		// line spacing and first-line indent
		int before = rows();
		// Broad spacing leaves fewer rows than before and narrow leaves more; narrow stores a line
		// space of 10.
		click(R.id.radioLineSpacingBroad);
		assertTrue(rows() < before);
		click(R.id.radioLineSpacingNarrow);
		assertTrue(rows() > before);
		assertEquals(10, options.getTextStyleCollection().getBaseStyle().LineSpaceOption.getValue());
		// Unchecking the indent stores SegmentIndent false and drops the leading U+3000 pair, so
		// the page starts straight with the title.
		click(R.id.checkFirstLineIndent);
		assertFalse(options.SegmentIndent.getValue());
		assertTrue(page(reader).startsWith("第一章"));

		// page turning: the pick is stored and shown selected next time
		touch(R.id.pt_2, MotionEvent.ACTION_DOWN);
		click(R.id.pt_2);
		assertEquals(ZLViewEnums.Animation.curl, new PageTurningOptions().Animation.getValue());
		// Cleared by hand, so the selection checked after reopening the panel can only come from
		// the stored curl choice.
		menu.findViewById(R.id.pt_2).setSelected(false);
		click(R.id.book_animate);
		assertTrue(menu.findViewById(R.id.pt_2).isSelected());

		// brightness slider and buttons
		click(R.id.book_brightness);
		SeekBar light = (SeekBar) menu.findViewById(R.id.brightness_slider);
		// The slider starts at 50 and the window brightness is progress/100, so 30 gives 0.30.
		// Each button moves by 5: brighten gives 0.35, and darken brings the slider back to 30.
		assertEquals(50, light.getProgress());
		shadowOf(light).getOnSeekBarChangeListener().onProgressChanged(light, 30, true);
		assertEquals(0.30f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		click(R.id.btn_brighten);
		assertEquals(0.35f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
		click(R.id.btn_darken);
		assertEquals(30, light.getProgress());

		// background colours, night mode
		int[][] colours = { { R.id.bg_gray, R.color.bg_gray }, { R.id.bg_green, R.color.bg_green },
				{ R.id.bg_black, R.color.bg_black }, { R.id.bg_paper, R.color.bg_paper }, { R.id.bg_blue, R.color.bg_blue } };
		// Each swatch must paint the page corner in its colour resource. The loop ends on blue,
		// the colour that leaving night mode brings back.
		for (int[] c : colours) {
			click(c[0]);
			int colour = reader.getResources().getColor(c[1]);
			assertEquals(colour, pageColor());
		}
		assertTrue(click(R.id.night_mode).isSelected());
		// Night mode paints opaque black. The second click deselects it and restores the last
		// background, bg_blue.
		assertEquals(0xFF000000, pageColor());
		assertFalse(click(R.id.night_mode).isSelected());
		assertEquals(reader.getResources().getColor(R.color.bg_blue), pageColor());

		// lock rotation pins the orientation, unlocking frees it
		click(R.id.lock_screen_rotation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
		click(R.id.lock_screen_rotation);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, reader.getRequestedOrientation());

		// a rotation shows the menu again as it was, and lays the page out for the new size
		tap(reader, 0.5f);
		click(R.id.book_setting);
		String portrait = page(reader);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		idle();
		assertTrue(popup().isShowing());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.setting_font_attributes).getVisibility());
		assertNotEquals(portrait, page(reader));

		// Go-back finishes the reading activity itself.
		click(R.id.goback);
		assertTrue(reader.isFinishing());
	}
}
