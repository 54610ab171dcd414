/*
 * Robolectric tests of launch routing. Each test starts from fresh app state, so the first
 * StartViewPagerActivity built is a first launch that shows the guide. Building it a second time
 * in the same test makes a later launch, which goes to AdvertisementActivity. nextActivity reads
 * the next Intent an activity started, from its shadow.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.normeren.xxreader.AdvertisementActivity;
import com.normeren.xxreader.CirclePageIndicator;
import com.normeren.xxreader.R;
import com.normeren.xxreader.StartViewPagerActivity;
import com.solroria.reader.ui.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First and later launches, and the empty shelf. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static String nextActivity(android.app.Activity a) {
		// getNextStartedActivity also removes that Intent from the queue, so each call sees the
		// next start.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstLaunchShowsGuideAndStartButtonOpensShelf() {
		StartViewPagerActivity start = Robolectric.buildActivity(StartViewPagerActivity.class).setup().get();
		ImageView lead = (ImageView) start.findViewById(R.id.iv_ad);
		assertEquals(R.drawable.lead, shadowOf(lead.getDrawable()).getCreatedFromResId());
		assertNotNull((CirclePageIndicator) start.findViewById(R.id.viewflowindic));
		start.findViewById(R.id.startbtn).performClick();
		assertEquals(MainActivity.class.getName(), nextActivity(start));
	}

	@Test
	public void firstLaunchTouchOpensShelf() {
		StartViewPagerActivity start = Robolectric.buildActivity(StartViewPagerActivity.class).setup().get();
		long now = SystemClock.uptimeMillis();
		// The test expects a single ACTION_DOWN at (10, 10) on the pager to be enough to open the
		// shelf.
		start.findViewById(R.id.pager_splash_ad).dispatchTouchEvent(
				MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(MainActivity.class.getName(), nextActivity(start));
	}

	@Test
	public void laterLaunchWithoutNetworkGoesThroughAdToShelf() {
		// This first build only uses up the first launch, so the next build is a later one.
		Robolectric.buildActivity(StartViewPagerActivity.class).setup();
		StartViewPagerActivity again = Robolectric.buildActivity(StartViewPagerActivity.class).setup().get();
		assertEquals(AdvertisementActivity.class.getName(), nextActivity(again));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the ad screen is expected to move on to the shelf within 300 ms
		// of main looper time.
		shadowOf(cm).setActiveNetworkInfo(null);
		AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(MainActivity.class.getName(), nextActivity(ad));
	}

	@Test
	public void emptyShelfHasIntroduceAndAddTiles() {
		// The same first-launch build as above comes before the shelf opens; with no books, the
		// grid adapter then holds exactly two items.
		Robolectric.buildActivity(StartViewPagerActivity.class).setup();
		MainActivity shelf = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) shelf.findViewById(R.id.gv);
		assertEquals(2, grid.getAdapter().getCount());
	}
}
