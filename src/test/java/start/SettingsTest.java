/*
 * Checks the reader settings on the function screen. The set row shows and hides three rows, and
 * two of them open a minutes dialog whose OK stores the number in ReaderOptions and shows it in
 * the row. The no-footer row flips a toggle. A second FunctionActivity shows the same values, and
 * the rotation test answers a dialog that was restored after recreate.
 */
package start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.normeren.xxreader.R;
import com.prilevo.happyreader.FunctionActivity;

import org.geometerplus.android.fbreader.ReaderOptions;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** FunctionActivity's settings: the set row, the minutes dialogs, no-footer, after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void app() {
		new FBReaderApp(RuntimeEnvironment.getApplication());
	}

	private static String val(Activity a, int row) {
		// Each row keeps its value in a child tagged val: a TextView for the minutes rows and a
		// ToggleButton for the footer row.
		return ((TextView) a.findViewById(row).findViewWithTag("val")).getText().toString();
	}

	/** Taps the row, types text in the minutes dialog and taps OK (or cancel). */
	private static void type(Activity a, int row, String text, boolean ok) {
		if (row != 0) a.findViewById(row).performClick(); // 0: the dialog is open already
		// Lets the tap's fragment transaction commit, so the dialog is in the fragment manager.
		shadowOf(Looper.getMainLooper()).idle();
		java.util.List<android.app.Fragment> shown = a.getFragmentManager().getFragments();
		DialogFragment dlg = (DialogFragment) shown.get(shown.size() - 1);
		((EditText) dlg.getDialog().findViewById(R.id.minutes_edit)).setText(text);
		dlg.getDialog().findViewById(ok ? R.id.ok_button : R.id.cancel_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsAreStoredShownAndKept() {
		Activity a = Robolectric.buildActivity(FunctionActivity.class).setup().get();
		int[] rows = { R.id.set_minutes_eyeprotect, R.id.set_minutes_closescreen, R.id.set_no_readfooter };
		View set = a.findViewById(R.id.set);
		// The first tap shows the three rows and the second hides them; a third tap below shows
		// them for the rest of the test.
		for (int visible : new int[] { View.VISIBLE, View.GONE }) {
			set.performClick();
			for (int row : rows) assertEquals(visible, a.findViewById(row).getVisibility());
		}
		set.performClick();
		String nonuse = a.getString(R.string.nonuse), always = a.getString(R.string.shinealways), min = a.getString(R.string.minute);
		assertEquals(nonuse, val(a, R.id.set_minutes_eyeprotect));
		type(a, R.id.set_minutes_eyeprotect, "25", true);
		assertEquals("25" + min, val(a, R.id.set_minutes_eyeprotect));
		type(a, R.id.set_minutes_eyeprotect, "40", false); // cancelled: unchanged
		// The cancel is checked in ReaderOptions too: 25 stays stored.
		assertEquals(25, ReaderOptions.Instance.minutes_for_eye_protect.get().intValue());
		type(a, R.id.set_minutes_closescreen, "10", true);
		assertEquals("10" + min, val(a, R.id.set_minutes_closescreen));
		type(a, R.id.set_minutes_closescreen, "", true); // empty is 0
		// Close-screen 0 shows the always text, while eye-protect 0 shows nonuse.
		assertEquals(always, val(a, R.id.set_minutes_closescreen));
		// Leaves 5 stored for the second activity to find.
		type(a, R.id.set_minutes_closescreen, "5", true);
		a.findViewById(R.id.set_no_readfooter).performClick();
		assertTrue(((ToggleButton) a.findViewById(R.id.set_no_readfooter).findViewWithTag("val")).isChecked());

		Activity again = Robolectric.buildActivity(FunctionActivity.class).setup().get();
		assertEquals("25" + min, val(again, R.id.set_minutes_eyeprotect));
		assertEquals("5" + min, val(again, R.id.set_minutes_closescreen));
		assertTrue(((ToggleButton) again.findViewById(R.id.set_no_readfooter).findViewWithTag("val")).isChecked());
		type(again, R.id.set_minutes_eyeprotect, "0", true);
		assertEquals(nonuse, val(again, R.id.set_minutes_eyeprotect));
		again.findViewById(R.id.set_no_readfooter).performClick();
		assertFalse(ReaderOptions.Instance.read_no_footer.get());
	}

	@Test
	public void dialogKeepsItsRowAcrossRotation() {
		ActivityController<FunctionActivity> c = Robolectric.buildActivity(FunctionActivity.class).setup();
		c.get().findViewById(R.id.set_minutes_closescreen).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate rebuilds the activity with the dialog fragment restored, so type gets 0 and
		// answers that dialog.
		c.recreate();
		type(c.get(), 0, "7", true);
		// 7 landing in the close-screen option shows that the restored dialog still knows its row.
		assertEquals(7, ReaderOptions.Instance.minutes_for_close_screen.get().intValue());
	}
}
