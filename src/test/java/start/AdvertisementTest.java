/*
 * Simulates a later launch, with firstrun false, going through StartViewPagerActivity into
 * AdvertisementActivity. The get_AD_URL meta-data points at a local StartSupport server. ADConfigs
 * is static, so it is cleared before each test, and the server is stopped after. The tests cover
 * an ad page followed by the shelf and the book city, a page that never finishes, a response with
 * no ad, and no server at all. Real sleeps give background fetches time to finish, while idleFor
 * moves the looper's timers.
 */
package start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.normeren.xxreader.AdvertisementActivity;
import com.normeren.xxreader.R;
import com.normeren.xxreader.StartViewPagerActivity;
import com.prilevo.happyreader.BookCityActivity;
import com.solroria.reader.ui.MainActivity;

import java.time.Duration;

import org.geometerplus.android.util.ADConfig;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Later launches: the ad configuration from the get_AD_URL server, then the shelf. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {
	private final StartSupport appServer = new StartSupport();

	@Before
	public void later() {
		// Static state outlives each launch, so it is emptied here.
		AdvertisementActivity.ADConfigs.clear();
		// With firstrun false, StartViewPagerActivity has to start AdvertisementActivity, which
		// launch() waits for.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
				.edit().putBoolean("firstrun", false).commit();
	}

	@After
	public void stop() throws Exception {
		appServer.stopServer();
	}

	/** A later launch through StartViewPagerActivity, with get_AD_URL pointing at adUrl. */
	private AdvertisementActivity launch(String adUrl) throws Exception {
		// Set before the start screen is built, so the ad screen reads the test server's address.
		StartSupport.metaData(AdvertisementActivity.class, "get_AD_URL", adUrl);
		Activity start = Robolectric.buildActivity(StartViewPagerActivity.class).setup().get();
		Intent intent = StartSupport.next(start, AdvertisementActivity.class);
		return Robolectric.buildActivity(AdvertisementActivity.class, intent).setup().get();
	}

	@Test
	public void adPageThenShelfAndBookCityConfig() throws Exception {
		// startServer returns the port, which appServer.port also holds; pages are served under
		// /page/.
		String base = "http://127.0.0.1:" + appServer.startServer() + "/page/";
		AdvertisementActivity ad = launch("http://127.0.0.1:" + appServer.port + "/ad");
		WebView web = ad.findViewById(R.id.webview);
		shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // pages load as a WebView would
		StartSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The ad page loaded is base + "start_ad".
		assertEquals(base + "start_ad", shadowOf(web).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		// Once the page has loaded, the web view is shown and the logo is hidden.
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, ad.findViewById(R.id.iv_logo).getVisibility());
		shadowOf(web).getWebViewClient().onPageStarted(web, base + "bookcity", null); // a tapped link's slow page
		StartSupport.next(ad, MainActivity.class); // 2 s after the page shows
		Thread.sleep(1500); // past the link's 3 s load timeout
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The shelf opens only once, even though the link's timeout has also passed.
		assertNull(shadowOf(ad).getNextStartedActivity()); // the shelf opens once

		// A book city opened afterwards takes its main page, its address field and its ad page
		// from the configuration the launch stored.
		BookCityActivity city = Robolectric.buildActivity(BookCityActivity.class).setup().get();
		assertEquals(base + "bookcity", shadowOf((WebView) city.findViewById(R.id.bookcityView)).getLastLoadedUrl());
		assertEquals(base + "bookcity", ((EditText) city.findViewById(R.id.url)).getText().toString());
		WebView cityAd = city.findViewById(R.id.bookcity_adwebview);
		StartSupport.waitFor(() -> shadowOf(cityAd).getLastLoadedUrl() != null);
		assertEquals(base + "bookcity_ad", shadowOf(cityAd).getLastLoadedUrl());
	}

	@Test
	public void slowAdPageOpensOneShelf() throws Exception {
		appServer.startServer();
		AdvertisementActivity ad = launch("http://127.0.0.1:" + appServer.port + "/ad");
		WebView web = ad.findViewById(R.id.webview);
		StartSupport.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The page starts but does not finish; after 3 s the shelf opens anyway.
		client.onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		StartSupport.next(ad, MainActivity.class); // 3 s without the page finishing
		// A late finish must not show the page or start a second shelf.
		client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, web.getVisibility());
		assertNull(shadowOf(ad).getNextStartedActivity());
	}

	@Test
	public void noAdOpensShelf() throws Exception {
		appServer.startServer("--no-ad");
		// A stale entry goes in first, so the size check below shows what the launch does with a
		// list that is not empty.
		AdvertisementActivity.ADConfigs.add(new ADConfig("start_ad", true, "http://old/ad")); // an earlier launch's
		AdvertisementActivity ad = launch("http://127.0.0.1:" + appServer.port + "/ad");
		StartSupport.next(ad, MainActivity.class);
		assertNull(shadowOf((WebView) ad.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(3, AdvertisementActivity.ADConfigs.size());
	}

	@Test
	public void noServerOpensShelf() throws Exception {
		// freePort gives a port with nothing listening. The shelf still opens, and no
		// configuration is stored.
		StartSupport.next(launch("http://127.0.0.1:" + StartSupport.freePort() + "/ad"), MainActivity.class);
		assertTrue(AdvertisementActivity.ADConfigs.isEmpty());
	}
}
