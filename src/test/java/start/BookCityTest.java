/*
 * Drives the book city under Robolectric: it is opened from the shelf's nav button, addresses are
 * typed into the bar, and each check reads the URL the shadow WebView last loaded. Each load is
 * pushed onto the shadow's history by hand, so back and forward have entries to move through.
 * Typed addresses are read back from history.txt after destroy and listed again on the next visit.
 * A second test waits for an ad address without a scheme to leave the ad hidden.
 */
package start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.normeren.xxreader.AdvertisementActivity;
import com.normeren.xxreader.R;
import com.prilevo.download.services.DownloadService;
import com.prilevo.happyreader.BookCityActivity;
import com.solroria.reader.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.geometerplus.android.util.ADConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The book city (shelf's nav_bookcity): address bar, history.txt, the tool buttons, back. */
@RunWith(RobolectricTestRunner.class)
public class BookCityTest {
	private static final String HOME = "http://m.hao123.com/a/xiaoshuo";

	/** Types the address, taps search; the page joins the WebView's history as it loads. */
	private static String go(Activity city, String address) {
		((EditText) city.findViewById(R.id.url)).setText(address);
		city.findViewById(R.id.searchbtn).performClick();
		// The activity, not this helper, turns the typed text into the URL; the test below shows
		// abc coming back as a full http address with a .com suffix.
		String url = shadowOf((WebView) city.findViewById(R.id.bookcityView)).getLastLoadedUrl();
		shadowOf((WebView) city.findViewById(R.id.bookcityView)).pushEntryToHistory(url);
		return url;
	}

	@Test
	public void addressBarButtonsAndHistory() throws Exception {
		// ADConfigs is a static list, so entries added by another test, such as the ad test below,
		// would otherwise change what this one sees.
		AdvertisementActivity.ADConfigs.clear(); // no configuration: built-in home page, no ad
		Activity shelf = Robolectric.buildActivity(MainActivity.class).setup().get();
		shelf.findViewById(R.id.nav_bookcity).performClick();
		// The tap only starts an intent; next waits for it and checks that it targets the city,
		// and the city is then built from that same intent.
		Intent intent = StartSupport.next(shelf, BookCityActivity.class);
		ActivityController<BookCityActivity> c = Robolectric.buildActivity(BookCityActivity.class, intent).setup();
		BookCityActivity city = c.get();
		WebView web = city.findViewById(R.id.bookcityView);
		EditText bar = city.findViewById(R.id.url);
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory(HOME);
		assertEquals(View.GONE, city.findViewById(R.id.bookcity_adwebview).getVisibility());

		// A bare word gains a scheme and .com, a dotted host gains only the scheme, and full http
		// and https addresses stay as typed; the bar is rewritten to the loaded URL.
		assertEquals("http://abc.com", go(city, "abc"));
		assertEquals("http://abc.com", bar.getText().toString());
		assertEquals("http://www.qq.com", go(city, "www.qq.com"));
		assertEquals("http://example.org/a", go(city, "http://example.org/a"));
		assertEquals("https://example.org/b", go(city, "https://example.org/b"));
		assertEquals(HOME, go(city, "")); // an empty bar loads the home page
		// History is now home, abc, qq, a, b, home, so back lands on b and forward returns to
		// home.
		city.findViewById(R.id.go_back).performClick();
		assertEquals("https://example.org/b", web.getOriginalUrl());
		city.findViewById(R.id.go_forward).performClick();
		assertEquals(HOME, web.getOriginalUrl());
		bar.setText("abc");
		// Refresh loads the bar's text, abc, not the current page, which is the home page.
		city.findViewById(R.id.refresh).performClick();
		assertEquals("http://abc.com", shadowOf(web).getLastLoadedUrl());
		city.findViewById(R.id.homepage).performClick();
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		city.findViewById(R.id.deletebtn).performClick();
		assertEquals("", bar.getText().toString());
		c.pause().stop().destroy();
		List<String> saved = Files.readAllLines(new File(DownloadService.DOWNLOAD_PATH, "history.txt").toPath());
		// The file keeps the text as typed, abc rather than its expanded URL.
		assertTrue(saved.toString(), saved.contains("abc") && saved.contains("www.qq.com"));

		// A new visit offers the kept addresses when the bar is tapped.
		city = Robolectric.buildActivity(BookCityActivity.class).setup().get();
		city.findViewById(R.id.url).performClick();
		ListView list = city.findViewById(R.id.list_view_search);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(4, list.getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		city.onBackPressed(); // folds the widened bar only
		assertFalse(city.isFinishing());
		assertEquals(View.GONE, list.getVisibility());
		city.findViewById(R.id.url).performClick(); // the folded bar offers the history again
		assertEquals(View.VISIBLE, list.getVisibility());
		// The first back folds the bar widened by the tap above; the second, after the looper
		// runs, finds no history in this fresh WebView.
		city.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		city.onBackPressed(); // no page to go back to: closes the city
		assertTrue(city.isFinishing());

		city = Robolectric.buildActivity(BookCityActivity.class).setup().get();
		city.findViewById(R.id.stop).performClick(); // stops loading only
		assertFalse(city.isFinishing());
		city.findViewById(R.id.close).performClick();
		assertTrue(city.isFinishing());
	}

	@Test
	public void malformedAdAddressHidesAd() throws Exception {
		AdvertisementActivity.ADConfigs.clear();
		AdvertisementActivity.ADConfigs.add(new ADConfig("start_ad", false, ""));
		AdvertisementActivity.ADConfigs.add(new ADConfig("homepage", false, ""));
		AdvertisementActivity.ADConfigs.add(new ADConfig("bookcity_ad", true, "127.0.0.1/ad")); // no scheme
		BookCityActivity city = Robolectric.buildActivity(BookCityActivity.class).setup().get();
		// waitFor idles the looper for up to 15 s until the ad view is GONE, so an address without
		// a scheme must leave the ad hidden.
		StartSupport.waitFor(() -> city.findViewById(R.id.bookcity_adwebview).getVisibility() == View.GONE);
	}
}
