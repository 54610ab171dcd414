/*
 * Tests the ways FunctionActivity adds books from the network: a typed URL, a QR code in a picked
 * image, a code seen by the camera, and the shelf-sharing code. A JDK HttpServer on a free local
 * port answers any /books/ path with "text of" plus the path, and 404 for anything else. Each
 * screen is opened from a function row for result. When a screen starts ResultActivity, download
 * runs that activity until it finishes and passes its result back. back returns the screen's
 * downloadfile list to FunctionActivity, and the tests then check that those files are on the
 * shelf.
 */
package qr;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.normeren.xxreader.R;
import com.prilevo.download.DownloadActivity;
import com.prilevo.happyreader.FunctionActivity;
import com.sun.net.httpserver.HttpServer;
import com.zbar.lib.AlbumQRcodeActivity;
import com.zbar.lib.CaptureActivity;
import com.zbar.lib.ResultActivity;
import com.zbar.lib.UrlDownloadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Books added from a URL, a QR image, the camera, and a shared shelf's code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrDownloadTest {
	private HttpServer server;
	private String base;
	private FunctionActivity function;
	/**
	 * The intent of the screen opened last; back needs it to route the screen's result to
	 * FunctionActivity.
	 */
	private Intent request;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which base reads after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = ("text of " + path).getBytes(UTF_8);
			boolean found = path.startsWith("/books/");
			// Length -1 sends the 404 with no body.
			ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			if (found)
				ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// FBReaderApp is created before FunctionActivity so the shelf collection exists for the
		// downloads.
		new FBReaderApp(RuntimeEnvironment.getApplication());
		function = Robolectric.buildActivity(FunctionActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Taps a row of the function list; returns the screen it opened for result. */
	private <T extends Activity> ActivityController<T> open(int row, Class<T> screen) {
		function.findViewById(row).performClick();
		// The started intent is removed here, so later checks on function see only newer starts.
		request = shadowOf(function).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(screen, request).setup();
	}

	/** Runs the ResultActivity the screen started and hands its result back; returns "localfile". */
	private String download(Activity screen) throws Exception {
		Intent start = shadowOf(screen).getNextStartedActivityForResult().intent;
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class, start).setup().get();
		// ResultActivity downloads off the main thread, so the looper is idled until it finishes,
		// for at most 15 s.
		waitFor(result::isFinishing);
		shadowOf(screen).receiveResult(start, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
		// null when the result carries no localfile, as after a failed download.
		return shadowOf(result).getResultIntent().getStringExtra("localfile");
	}

	/** The screen's back button; FunctionActivity gets its files. */
	private List<String> back(Activity screen) {
		screen.findViewById(R.id.ib_back).performClick();
		Intent data = shadowOf(screen).getResultIntent();
		shadowOf(function).receiveResult(request, shadowOf(screen).getResultCode(), data);
		// The list comes from the screen's own result intent, in download order.
		return data.getStringArrayListExtra("downloadfile");
	}

	private static List<String> shelf() {
		List<String> paths = new ArrayList<>();
		for (Book book : BookCollection.getInstance().recentlyOpenedBooks(20))
			paths.add(book.File.getPath());
		return paths;
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// The condition is checked before the deadline, then the looper is idled; between rounds
		// it sleeps 20 ms.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void urlJob() throws Exception {
		UrlDownloadActivity screen = open(R.id.addbookurl, UrlDownloadActivity.class).get();
		EditText url = screen.findViewById(R.id.et_url);
		screen.findViewById(R.id.btnDownload).performClick();
		// With the field empty, nothing is started.
		assertNull("empty URL", shadowOf(screen).getNextStartedActivityForResult());

		url.setText(base + "/books/a.txt");
		screen.findViewById(R.id.btnDownload).performClick();
		String first = download(screen);
		// Same file name with a query: the query is dropped, and the second copy is numbered
		// a(1).txt.
		url.setText(base + "/books/a.txt?again=1");
		screen.findViewById(R.id.btnDownload).performClick();
		String second = download(screen);
		url.setText(base + "/missing/b.txt");
		screen.findViewById(R.id.btnDownload).performClick();
		// A /missing/ path gets 404, so there is no localfile and a toast with the fixed prefix
		// checked next.
		assertNull(download(screen));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载失败"));

		assertTrue(first.endsWith("/xxReader/a.txt"));
		assertTrue(second.endsWith("/xxReader/a(1).txt"));
		assertEquals("text of /books/a.txt", new String(Files.readAllBytes(new File(second).toPath()), UTF_8));
		assertFalse(new File(first.replace("a.txt", "b.txt")).exists());
		assertEquals(List.of(first, second), back(screen));
		assertTrue(shelf().containsAll(List.of(first, second)));
	}

	/** The image MediaStore row 1 points at (the picker's answer). */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; pick sets it before each choice.
		 */
		static String path;
		public boolean onCreate() { return true; }
		/**
		 * Any query returns one row whose _data column is the chosen path.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri u) { return "image/png"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** Picks the image file in the album screen; returns the started download's "localfile". */
	private static String pick(AlbumQRcodeActivity screen, String image) throws Exception {
		Media.path = image;
		screen.findViewById(R.id.btn_choose_qrcode).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// Only peeked, so download can still take the started intent; null means nothing was
		// started.
		Intent started = shadowOf(screen).peekNextStartedActivityForResult() == null ? null
				: shadowOf(screen).peekNextStartedActivityForResult().intent;
		return started == null ? null : started.getStringExtra("url");
	}

	@Test
	public void albumJobReadsCreatedImages() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		AlbumQRcodeActivity screen = open(R.id.addbookcodeimg, AlbumQRcodeActivity.class).get();
		List<String> saved = new ArrayList<>();
		for (String name : new String[] { "c.txt", "d.epub" }) {
			// A URL whose 400 by 400 code zxing can read; the image made from it must decode back
			// to the same URL.
			String url = readable("/books/" + name, 400, 400);
			assertEquals(url, pick(screen, ResultActivity.createImage(url)));
			saved.add(download(screen));
		}
		File blank = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
		Bitmap white = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		white.eraseColor(Color.WHITE);
		try (FileOutputStream out = new FileOutputStream(blank)) {
			white.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// An all-white PNG holds no code, so no download starts and invalid_qrcode is toasted.
		assertNull(pick(screen, blank.getPath()));
		assertEquals(function.getString(R.string.invalid_qrcode), ShadowToast.getTextOfLatestToast());

		assertEquals(saved, back(screen));
		// An epub keeps its own name and extension when saved.
		assertTrue(saved.get(1).endsWith("/xxReader/d.epub"));
		assertTrue(shelf().containsAll(saved));
	}

	/** A camera preview frame (NV21) showing text as a QR code. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// NV21 holds width times height luma bytes, then half as many chroma bytes, all set to
		// 128. For example, 640 by 480 gives 307200 plus 153600, or 460800.
		byte[] data = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(data, (byte) 128);
		// A null text gives an all-false matrix, which is a blank frame with no code.
		BitMatrix code = text == null ? new BitMatrix(width, height)
				: new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				data[y * width + x] = (byte) (code.get(x, y) ? 20 : 235);
		return data;
	}

	/**
	 * The server's URL of path, with a query (which the saved file's name drops) where zxing's detector
	 * misses the plain URL's code at that size: it misses about one text in a hundred, and the port
	 * changes with each run.
	 */
	private String readable(String path, int width, int height) throws Exception {
		// Tries the plain URL first, then ?1, ?2 and so on, until zxing decodes the frame built
		// for that text. There is no upper bound on the tries.
		for (int i = 0; ; i++) {
			String text = base + path + (i == 0 ? "" : "?" + i);
			try {
				new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
						frame(text, width, height), width, height, 0, 0, width, height, false))));
				return text;
			} catch (ReaderException e) {
				// another query
			}
		}
	}

	@Test
	public void cameraJob() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ActivityController<CaptureActivity> capture = open(R.id.addbookcode, CaptureActivity.class);
		CaptureActivity screen = capture.get();
		ViewGroup content = screen.findViewById(android.R.id.content);
		// The preview surface is taken as the first child of the content view's first child.
		SurfaceView surface = (SurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// surfaceCreated is delivered by hand to the registered callbacks; the loop then asserts
		// that the camera is previewing.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
		List<String> saved = new ArrayList<>();
		// The first frame is blank, so the test waits until decoding is false and expects nothing
		// started.
		for (String name : new String[] { null, "e.txt", "f.txt" }) {
			Camera camera = ReflectionHelpers.getField(screen, "camera");
			assertTrue(shadowOf(camera).isPreviewing());
			// Frames are built at the camera's own preview size so the callback gets a buffer of
			// the expected length.
			Camera.Size size = camera.getParameters().getPreviewSize();
			shadowOf(camera).invokePreviewCallback(frame(name == null ? null : readable("/books/" + name, size.width, size.height), size.width, size.height));
			if (name == null) {
				waitFor(() -> !ReflectionHelpers.<Boolean>getField(screen, "decoding"));
				assertNull("no code, no download", shadowOf(screen).peekNextStartedActivityForResult());
				continue;
			}
			waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
			// The capture is paused while the download runs and resumed before the next frame,
			// whose previewing state is asserted again.
			capture.pause();
			saved.add(download(screen));
			capture.resume();
		}
		assertEquals(2, saved.size());
		assertTrue(saved.get(0).endsWith("/xxReader/e.txt"));
		assertEquals(saved, back(screen));
		assertTrue(shelf().containsAll(saved));
	}

	@Test
	public void sharedShelfCodeOpensDownloadList() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected wifi network is reported so that sharemybook goes ahead and makes its code
		// image.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		function.findViewById(R.id.sharemybook).performClick();
		Intent share = shadowOf(function).getNextStartedActivityForResult().intent;
		// qrfilename is the share code's image file, which is then picked in the album screen like
		// any other image.
		String image = share.getStringExtra("qrfilename");

		Robolectric.setupContentProvider(Media.class, "media");
		AlbumQRcodeActivity screen = open(R.id.addbookcodeimg, AlbumQRcodeActivity.class).get();
		String text = pick(screen, image);
		assertTrue(text.startsWith("reader://"));
		// This code downloads no file: ResultActivity gives no localfile.
		assertNull(download(screen));
		Intent list;
		// Other activities started on the application are skipped until the DownloadActivity
		// intent.
		do list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (!DownloadActivity.class.getName().equals(list.getComponent().getClassName()));
		assertEquals("http://" + text.substring("reader://".length()), list.getStringExtra("url"));
		assertEquals(List.of(), back(screen));
	}
}
