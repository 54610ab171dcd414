/*
 * Tests the phone's HTTP server on port 8080, which the function screen opens for adding books
 * from a computer or for sharing the shelf. wifi() sets the Wi-Fi state through Robolectric
 * shadows so the server screen shows the loopback address, and fetch() talks to the live socket.
 * The upload test follows the result back to the shelf, and the share test checks the QR payload,
 * the JSON list, ranged downloads and refusals. Without usable Wi-Fi, both buttons lead to
 * ErrorActivity.
 */
package wifi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.*;
import android.net.wifi.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.RGBLuminanceSource;
import com.normeren.xxreader.ErrorActivity;
import com.normeren.xxreader.R;
import com.prilevo.download.services.DownloadService;
import com.prilevo.happyreader.FunctionActivity;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import org.geometerplus.fbreader.book.*;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import teaonly.droideye.HttpServerActivity;

/** The phone's server on port 8080, fetched over loopback. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
	static final String HOST = "http://127.0.0.1:8080";
	Context app = RuntimeEnvironment.getApplication();
	/**
	 * functions is built before each test; server is set only by open, so tearDown destroys it
	 * only when a test opened one.
	 */
	ActivityController<FunctionActivity> functions;
	ActivityController<HttpServerActivity> server;

	@Before
	public void setUp() {
		new FBReaderApp(app);
		new File(DownloadService.DOWNLOAD_PATH).mkdirs();
		functions = Robolectric.buildActivity(FunctionActivity.class).setup();
	}

	@After
	public void tearDown() {
		if (server != null)
			server.pause().stop().destroy();
	}

	/** Wi-Fi switched on or off, joined to a network or not; the phone's address is 127.0.0.1. */
	public static void wifi(boolean enabled, boolean connected) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(enabled);
		// The connection info carries the loopback address, which the server screen turns into the
		// URL it shows.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
		shadowOf(wm).setConnectionInfo(info);
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// The detailed state is looked up by the simple state's name, so CONNECTED gives
		// DetailedState.CONNECTED; the true marks the network as available.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()),
						ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	/** A book file put on the shelf. */
	public static File shelve(String name, String text) throws Exception {
		// The file is written under books/ in the files dir, then saved to BookCollection from a
		// file URL; saveBook must return true.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "books/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		BookCollection books = BookCollection.getInstance();
		assertTrue(books.saveBook(books.createBookByFile(ZLFile.createFileByUrl("file://" + file.getPath()))));
		return file;
	}

	/** The body of a GET (or of a POST of a multipart body), after checking the status. */
	static String fetch(String url, String range, byte[] multipart, int status) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// A five-second read limit makes a stalled server fail the test instead of hanging it.
		conn.setReadTimeout(5000);
		if (range != null)
			conn.setRequestProperty("Range", range);
		if (multipart != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=BOUNDARY");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(multipart);
			}
		}
		assertEquals(status, conn.getResponseCode());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Statuses of 400 and above put the body on the error stream, which can be null when there
		// is no body.
		try (InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			if (in != null)
				in.transferTo(body);
		}
		return body.toString("UTF-8");
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private HttpServerActivity open(int button, int requestCode) {
		functions.get().findViewById(button).performClick();
		// The button starts the server screen for a result; the request code marks the mode, 1001
		// for upload and 1003 for sharing.
		IntentForResult started = shadowOf(functions.get()).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		server = Robolectric.buildActivity(HttpServerActivity.class, started.intent).setup();
		return server.get();
	}

	@Test
	public void computerUploadsBooksToTheShelf() throws Exception {
		wifi(true, true);
		HttpServerActivity activity = open(R.id.addbookpc, 1001);
		String address = text(activity, R.id.wifi_address);
		assertEquals(HOST, address);
		assertTrue(fetch(address + "/", null, null, 200).contains("multipart/form-data"));

		StringBuilder body = new StringBuilder();
		// Two txt files and a pdf are sent: the reply counts 2, so the pdf is not kept.
		String[][] files = { { "围城.txt", "第一章 方鸿渐" }, { "b.txt", "second book" }, { "c.pdf", "%PDF" } };
		for (String[] f : files)
			body.append("--BOUNDARY\r\nContent-Disposition: form-data; name=\"file\"; filename=\"").append(f[0])
					.append("\"\r\nContent-Type: text/plain\r\n\r\n").append(f[1]).append("\r\n");
		body.append("--BOUNDARY--\r\n");
		String reply = fetch(address + "/", null, body.toString().getBytes("UTF-8"), 200);
		assertTrue(reply, reply.contains("已上传 2 本") && reply.contains("围城.txt"));
		// The file list is updated through the main looper, so the looper is idled before reading.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(activity, R.id.wifi_files).contains("《围城.txt》"));

		activity.findViewById(R.id.wifi_back).performClick();
		Intent result = shadowOf(activity).getResultIntent();
		// wifi_back sets the result: the saved paths go under uploadfile in upload order, since
		// the first path holds the first file's text.
		ArrayList<String> saved = result.getStringArrayListExtra("uploadfile");
		assertEquals(2, saved.size());
		assertEquals("第一章 方鸿渐", Files.readString(new File(saved.get(0)).toPath()));
		// The files are looked up in BookCollection only after the result is handed back to the
		// function screen.
		shadowOf(functions.get()).receiveResult(activity.getIntent(), Activity.RESULT_OK, result);
		for (String path : saved)
			assertNotNull(BookCollection.getInstance().getBookByFile(path));
	}

	@Test
	public void shelfIsSharedByQrCodeAndDownload() throws Exception {
		wifi(true, true);
		// A space in the name checks the URL encoding of download links.
		File a = shelve("红楼 梦.txt", "满纸荒唐言，一把辛酸泪。"), b = shelve("b.txt", "0123456789");
		// A file beside the books but never shelved, which must be neither listed nor served.
		File other = new File(a.getParent(), "not shared.txt");
		Files.write(other.toPath(), "secret".getBytes());
		HttpServerActivity activity = open(R.id.sharemybook, 1003);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.wifi_qr).getVisibility());
		String qrFile = activity.getIntent().getStringExtra("qrfilename");
		// The QR image is read from the file the intent names and decoded with ZXing; it carries
		// the reader scheme and the phone's address.
		assertEquals("reader://127.0.0.1", new MultiFormatReader().decode(
				new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qrFile)))).getText());

		JSONArray list = new JSONArray(fetch(HOST + "/download", null, null, 200));
		assertEquals(2, list.length());
		for (File book : new File[] { a, b }) {
			// A download link is /download followed by the whole file path, URL-encoded with its
			// slashes.
			String url = HOST + "/download" + URLEncoder.encode(book.getPath(), "UTF-8");
			assertTrue(list.toString(), list.toString().contains(book.getName()));
			assertEquals(Files.readString(book.toPath()), fetch(url, null, null, 200));
		}
		String urlB = HOST + "/download" + URLEncoder.encode(b.getPath(), "UTF-8");
		// b holds ten bytes, 0 to 9: bytes=3- gives 3456789, bytes=3-4 counts both ends and gives
		// 34, and bytes=10- starts past the end, so it gets 416.
		assertEquals("3456789", fetch(urlB, "bytes=3-", null, 206));
		assertEquals("34", fetch(urlB, "bytes=3-4", null, 206));
		fetch(urlB, "bytes=10-", null, 416);
		fetch(HOST + "/download" + URLEncoder.encode(other.getPath(), "UTF-8"), null, null, 404);
		fetch(HOST + "/", null, null, 404);
	}

	@Test
	public void withoutUsableWifiBothButtonsShowTheErrorScreen() throws Exception {
		int[] buttons = { R.id.addbookpc, R.id.sharemybook };
		for (boolean enabled : new boolean[] { false, true }) {
			// Wi-Fi off gives the wifi_off tip; on but not joined gives wifi_disable.
			wifi(enabled, false);
			String tip = app.getString(enabled ? com.zbar.lib.R.string.wifi_disable : com.zbar.lib.R.string.wifi_off);
			for (int button : buttons) {
				functions.get().findViewById(button).performClick();
				Intent intent = shadowOf(functions.get()).getNextStartedActivity();
				// The intent is resolved through the package manager, so an implicit intent still
				// shows which activity it reaches.
				assertEquals(ErrorActivity.class.getName(),
						app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
				ErrorActivity error = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
				assertEquals(tip, text(error, R.id.err_tips));
				assertEquals(app.getString(button == R.id.addbookpc ? R.string.ip_book_title : R.string.share_my_book),
						text(error, R.id.err_title));
			}
		}
	}
}
