/*
 * Sets three ReaderOptions before opening the reader and checks what the screen does with them: an
 * eye-protect toast every few minutes, the screen kept on for a while after the last tap, and the
 * footer hidden. Time moves only on the main looper's clock through minutes(). The second half
 * sets all three to off and reopens the book. The toast count carries over from the first half, so
 * the assertions there depend on the first half's numbers.
 */
package reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static reader.ReaderSupport.*;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.normeren.xxreader.R;

import java.time.Duration;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.ReaderOptions;
import org.geometerplus.fbreader.book.Book;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** FunctionActivity's reading settings, as the reading screen applies them. */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsTest {
	private static boolean screenKeptOn(FBReader reader) {
		// Checks the FLAG_KEEP_SCREEN_ON bit in the window's attributes.
		return (reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	private static void minutes(int n) {
		// Moves the main looper's clock forward so that posted timers fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(n));
	}

	@Test
	public void settingsWhileReading() throws Exception {
		Book book = shelve("风起.txt", novel(true), "GBK");
		ReaderOptions.Instance.minutes_for_eye_protect.set(3);
		ReaderOptions.Instance.minutes_for_close_screen.set(5);
		ReaderOptions.Instance.read_no_footer.set(true);
		ActivityController<FBReader> c = open(book);
		FBReader reader = c.get();
		// the guide shows on the first reading only
		assertTrue(popup().isShowing());
		// The on_click button dismisses the guide.
		popup().getContentView().findViewById(R.id.on_click).performClick();
		assertFalse(popup().isShowing());
		assertEquals(View.GONE, reader.findViewById(R.id.reader_footer).getVisibility());

		// a toast every 3 minutes; the screen stays on 5 minutes after the last tap
		assertTrue(screenKeptOn(reader));
		// No toast at 2 minutes. The tap at 2 minutes restarts only the screen timeout: the toast
		// still comes at 3, and the screen goes off at 2+5=7, which is 4 more minutes. The toasts
		// at 3 and 6 make the count of 2.
		minutes(2);
		assertNull(ShadowToast.getLatestToast());
		tap(reader, 0.9f);
		minutes(1);
		// the minutes in it come from the wall clock, which the test does not move
		assertEquals(reader.getString(R.string.eye_protect_prompt, 0).replaceAll("\\d+", "N"),
				ShadowToast.getTextOfLatestToast().replaceAll("\\d+", "N"));
		assertTrue(screenKeptOn(reader));
		minutes(4);
		assertFalse(screenKeptOn(reader));
		assertEquals(2, ShadowToast.shownToastCount());
		c.pause().stop().destroy();

		// 0 turns the prompt off and keeps the screen on; the footer is back
		ReaderOptions.Instance.minutes_for_eye_protect.set(0);
		ReaderOptions.Instance.minutes_for_close_screen.set(0);
		ReaderOptions.Instance.read_no_footer.set(false);
		// The guide from the first opening is still the latest popup. assertSame then shows that
		// the second opening showed no new popup.
		View guide = popup().getContentView();
		reader = open(book).get();
		assertSame(guide, popup().getContentView());
		// With both options at 0, two hours pass with no new toast and the screen kept on.
		minutes(120);
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(screenKeptOn(reader));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.reader_footer).getVisibility());
	}
}
