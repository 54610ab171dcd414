/*
 * Follows two chains of screens. The first goes from FunctionActivity's About button through
 * AboutUsActivity to ProtocolActivity; the second goes from the shelf's introduce tile to
 * IntroduceActivity. Each activity is built from the intent the one before it started, which
 * StartSupport.next returns after checking its class. Each chain ends by checking the text shown
 * and that the back button finishes the last screen.
 */
package start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.normeren.xxreader.IntroduceActivity;
import com.normeren.xxreader.R;
import com.prilevo.happyreader.AboutUsActivity;
import com.prilevo.happyreader.FunctionActivity;
import com.prilevo.happyreader.ProtocolActivity;
import com.solroria.reader.ui.MainActivity;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About -> AboutUsActivity -> ProtocolActivity; the shelf's introduce tile -> IntroduceActivity. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void aboutShowsProtocol() throws Exception {
		// Only this test creates the app instance, before FunctionActivity is built.
		new FBReaderApp(RuntimeEnvironment.getApplication());
		Activity func = Robolectric.buildActivity(FunctionActivity.class).setup().get();
		func.findViewById(R.id.about).performClick();
		Intent intent = StartSupport.next(func, AboutUsActivity.class);
		Activity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
		about.findViewById(R.id.about_protocol).performClick();
		intent = StartSupport.next(about, ProtocolActivity.class);
		Activity protocol = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
		String text = ((TextView) protocol.findViewById(R.id.tv_protocol)).getText().toString();
		// The text is the assertion's message, so a failure shows what the protocol screen held.
		assertTrue(text, text.contains("xxReader") && text.contains("协议"));
		protocol.findViewById(R.id.btn_back).performClick();
		assertTrue(protocol.isFinishing());
	}

	@Test
	public void introduceTileOpensIntroduce() throws Exception {
		MainActivity shelf = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView gv = shelf.findViewById(R.id.gv);
		// The introduce tile is second to last in the grid, so with 5 items it is at index 3.
		int tile = gv.getAdapter().getCount() - 2;
		// Clicks with the tile's own view, and with its index as both position and id.
		gv.performItemClick(gv.getAdapter().getView(tile, null, gv), tile, tile);
		Intent intent = StartSupport.next(shelf, IntroduceActivity.class);
		Activity intro = Robolectric.buildActivity(IntroduceActivity.class, intent).setup().get();
		assertTrue(((TextView) intro.findViewById(R.id.tv_introduce)).getText().toString().contains("书架"));
		intro.findViewById(R.id.btn_back).performClick();
		assertTrue(intro.isFinishing());
	}
}
