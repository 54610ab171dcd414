package download;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.normeren.xxreader.R;
import com.prilevo.download.*;
import com.prilevo.download.db.ThreadDAOImpl;
import com.prilevo.download.entities.FileInfo;
import com.prilevo.download.services.DownloadService;

import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import fi.iki.elonen.NanoHTTPD;
import teaonly.droideye.HttpServerActivity;
import wifi.WifiTest;


/** Receiving a shared shelf from a server on 127.0.0.1:8080. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	Application app = RuntimeEnvironment.getApplication();
	DownloadService service;
	ActivityController<HttpServerActivity> sharer;
	/**
	 * At most one per test; tearDown releases its latch before stopping it so that no serving
	 * thread stays blocked.
	 */
	SlowServer slow;
	List<ActivityController<?>> opened = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		new FBReaderApp(app);
		WifiTest.wifi(true, true);
		// The download folder must exist before the service or any activity writes into it.
		new File(DownloadService.DOWNLOAD_PATH).mkdirs();
		// A single created service receives every start command that until delivers.
		service = Robolectric.buildService(DownloadService.class).create().get();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
		if (sharer != null)
			sharer.pause().stop().destroy();
		if (slow != null) {
			// Counting down first lets reads blocked in the latch return before the server stops.
			slow.release.countDown();
			slow.stop();
		}
	}

	/** Runs the main looper and hands started service intents to the service, as Android would. */
	void until(BooleanSupplier done) throws Exception {
		// 20 s deadline with 20 ms sleeps. Each round delivers pending service intents, then idles
		// the looper, then checks the condition, so the last service start is handled before the
		// check. On timeout it fails with "timed out".
		for (long end = System.currentTimeMillis() + 20000;; Thread.sleep(20)) {
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null)
				service.onStartCommand(intent, 0, 1);
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
		}
	}

	<T extends Activity> T open(Class<T> type, Intent intent) {
		// Every controller is remembered so tearDown can pause, stop and destroy it.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	/** The sharing phone's server with the shelf's books. */
	void share() {
		sharer = Robolectric.buildActivity(HttpServerActivity.class, new Intent(app, HttpServerActivity.class)
				.putExtra("booksJson", DownloadService.getBooksJsonString("127.0.0.1"))).setup();
	}

	DownloadActivity list(int count) throws Exception {
		// The URL has no port; the activity adds :8080 itself, as the download intent's URL shows.
		DownloadActivity activity = open(DownloadActivity.class, new Intent().putExtra("url", "http://127.0.0.1"));
		ListView lv = activity.findViewById(R.id.lvDownload);
		// Waits for an adapter with exactly count rows; for count 0 an empty adapter is enough.
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count);
		// Lays out the list's children so getChildAt and row clicks work.
		shadowOf(lv).populateItems();
		return activity;
	}

	/**
	 * Reads the FileInfo objects straight from the adapter; they are the same objects whose state
	 * the download updates.
	 */
	static List<FileInfo> items(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.lvDownload)).getAdapter();
		List<FileInfo> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			items.add((FileInfo) adapter.getItem(i));
		return items;
	}

	static long selected(Activity activity) {
		return items(activity).stream().filter(FileInfo::getSelected).count();
	}

	/** All the listed books, selected and opened in DownloadingActivity. */
	DownloadingActivity downloadAll(DownloadActivity list) {
		list.findViewById(R.id.tv_select_all).performClick();
		list.findViewById(R.id.tv_ok).performClick();
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(DownloadingActivity.class.getName(), intent.getComponent().getClassName());
		return open(DownloadingActivity.class, intent);
	}

	View row(Activity activity, FileInfo info) {
		ListView lv = activity.findViewById(R.id.lvDownload);
		shadowOf(lv).populateItems();
		// The adapter index is used as the child index, which holds only because populateItems
		// laid out every row.
		return lv.getChildAt(items(activity).indexOf(info));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	boolean allDone(Activity activity) {
		// A finished run is recognised only by the tips text equal to the downdoad_finished
		// string.
		return text(activity.getWindow().getDecorView(), R.id.tvDownloadTips).equals(app.getString(R.string.downdoad_finished));
	}

	@Test
	public void listsTheSharedBooksAndSelects() throws Exception {
		// Three books are shared; pressing ok with nothing selected toasts select_none. Select-all
		// followed by reverse leaves none selected, and a click on row 1 selects only that row. ok
		// then passes the download URL with port and path, and the selected FileInfo.
		for (String name : new String[] { "一.txt", "二.txt", "三.txt" })
			WifiTest.shelve(name, "text of " + name);
		share();
		DownloadActivity activity = list(3);
		activity.findViewById(R.id.tv_ok).performClick();
		assertEquals(app.getString(R.string.select_none), ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.tv_select_all).performClick();
		assertEquals(3, selected(activity));
		activity.findViewById(R.id.tv_select_reverse).performClick();
		assertEquals(0, selected(activity));
		ListView lv = activity.findViewById(R.id.lvDownload);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertTrue(items(activity).get(1).getSelected() && selected(activity) == 1);
		activity.findViewById(R.id.tv_ok).performClick();
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("http://127.0.0.1:8080/download", next.getStringExtra("url"));
		assertEquals(items(activity).get(1).getId(), ((FileInfo) next.getParcelableArrayExtra("books")[0]).getId());
	}

	@Test
	public void emptyShelfAndNoServer() throws Exception {
		// With an empty shelf the list is empty and share_none is toasted. Once the sharer is
		// destroyed nothing listens on 8080, and the same call gives connect_error.
		share();
		list(0);
		assertEquals(app.getString(R.string.share_none), ShadowToast.getTextOfLatestToast());
		sharer.pause().stop().destroy();
		sharer = null;
		list(0);
		assertEquals(app.getString(R.string.connect_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downloadsTwoAtATimeOntoTheShelf() throws Exception {
		for (String name : new String[] { "甲.txt", "乙.txt", "丙.txt" })
			WifiTest.shelve(name, name.repeat(40000));
		// A file already has this name in the download folder, so the new copy must be saved under
		// the numbered name checked below.
		Files.write(new File(DownloadService.DOWNLOAD_PATH, "甲.txt").toPath(), "an older file".getBytes());
		share();
		DownloadActivity list = list(3);
		DownloadingActivity activity = downloadAll(list);
		List<FileInfo> rows = items(activity);
		// Of three books exactly one waits at first, since two download at a time.
		assertEquals(1, rows.stream().filter(i -> i.getDownloadState() == FileInfo.DownloadState.Waiting).count());

		until(() -> allDone(activity));
		for (FileInfo info : rows) {
			File saved = new File(info.getSavedPath());
			assertEquals(DownloadService.DOWNLOAD_PATH, saved.getParent());
			// Each saved copy must match its source file byte for byte, read as text.
			assertEquals(Files.readString(Path.of(info.getPath())), Files.readString(saved.toPath()));
			assertNotNull(BookCollection.getInstance().getBookByFile(saved.getPath()));
			assertEquals("100%", text(row(activity, info), R.id.tvPercent));
		}
		assertTrue(new File(DownloadService.DOWNLOAD_PATH, "甲(1).txt").exists());

		activity.findViewById(R.id.ib_back).performClick();
		// DownloadingActivity's result is handed back to the list screen, which must mark every
		// book Finished.
		shadowOf(list).receiveResult(activity.getIntent(), Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		for (FileInfo info : items(list))
			assertEquals(FileInfo.DownloadState.Finished, info.getDownloadState());
	}

	@Test
	public void pauseResumesCancelDropsBackAsksFirst() throws Exception {
		// Two books of 256 KB each; every response stalls at its halfway point until release.
		slow = new SlowServer("a.txt", "b.txt");
		DownloadActivity list = list(2);
		DownloadingActivity activity = downloadAll(list);
		FileInfo a = items(activity).get(0), b = items(activity).get(1);
		// Both downloads are held at the halfway stall, so the pause and cancel below hit
		// transfers still in progress.
		until(() -> a.getFinished() >= 45 && b.getFinished() >= 45);

		// ib_start on a running row pauses it, and ib_cancle on b cancels that download.
		row(activity, a).findViewById(R.id.ib_start).performClick();
		row(activity, b).findViewById(R.id.ib_cancle).performClick();
		// One round delivers the pause and cancel service intents and idles once, before the
		// stalled reads are let go.
		until(() -> true);
		// Releasing only now makes the blocked reads continue after the pause and cancel have
		// arrived.
		slow.release.countDown();
		ThreadDAOImpl dao = new ThreadDAOImpl(app);
		// Cancelling must delete b's partial file and its thread records, while pausing keeps a's
		// record with some bytes finished.
		until(() -> !new File(b.getSavedPath()).exists() && dao.getThreadInfos(b.getUrl(), b.getSavedPath()).isEmpty()
				&& dao.getThreadInfos(a.getUrl(), a.getSavedPath()).get(0).getFinished() > 0);
		assertEquals(Collections.singletonList(a), items(activity));
		assertEquals(FileInfo.DownloadState.Pause, a.getDownloadState());

		activity.findViewById(R.id.ib_back).performClick();
		// Back while a download is paused shows the leave warning popup, and its cancel keeps the
		// screen open.
		View ask = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(app.getString(R.string.bookshelf_leave_warning), text(ask, R.id.popupprompt_text));
		ask.findViewById(R.id.popupprompt_cancel).performClick();
		assertFalse(activity.isFinishing());

		row(activity, a).findViewById(R.id.ib_start).performClick();
		until(() -> allDone(activity));
		// a's last request must carry a Range from a nonzero byte, which shows it resumed instead
		// of restarting; on failure all requests are printed.
		assertTrue(slow.requests.toString(), slow.requests.get(slow.requests.size() - 1).matches("a.txt bytes=[1-9]\\d*-.*"));
		assertTrue(Arrays.equals(slow.books.get("a.txt"), Files.readAllBytes(new File(a.getSavedPath()).toPath())));

		activity.findViewById(R.id.ib_back).performClick();
		shadowOf(list).receiveResult(activity.getIntent(), Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		assertTrue(items(list).get(0).isFinished());
	}

	@Test
	public void serverGoingAwayShowsThePopup() throws Exception {
		slow = new SlowServer("a.txt");
		DownloadingActivity activity = downloadAll(list(1));
		until(() -> items(activity).get(0).getFinished() >= 45);
		// Setting die before the release makes the blocked read throw, breaking the transfer
		// mid-body.
		slow.die = true;
		slow.release.countDown();
		until(() -> shadowOf(app).getLatestPopupWindow() != null);
		assertEquals(app.getString(R.string.connect_share_book_error),
				text(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.popupprompt_text));
	}

	@Test
	public void tapsBeforeTheListArrives() throws Exception {
		// A socket bound on 8080 that never accepts keeps the list request pending. The three taps
		// then run with no list, must not throw, and ok still toasts select_none.
		try (java.net.ServerSocket mute = new java.net.ServerSocket(8080, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			DownloadActivity activity = open(DownloadActivity.class, new Intent().putExtra("url", "http://127.0.0.1"));
			for (int id : new int[] { R.id.tv_select_all, R.id.tv_select_reverse, R.id.tv_ok })
				activity.findViewById(id).performClick();
			assertEquals(app.getString(R.string.select_none), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void serverDroppingTheLengthProbeShowsThePopup() throws Exception {
		slow = new SlowServer("a.txt");
		DownloadActivity list = list(1);
		// die is set after the list was served, because the list branch returns before the die
		// check, so the very first file request fails.
		slow.die = true;
		downloadAll(list);
		until(() -> shadowOf(app).getLatestPopupWindow() != null);
		assertEquals(app.getString(R.string.connect_share_book_error),
				text(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.popupprompt_text));
	}

	/** Serves books of 256 KB on 127.0.0.1:8080 (with Range); each answer holds at half until release. */
	static class SlowServer extends NanoHTTPD {
		/**
		 * Insertion order keeps the listed order equal to the constructor's names.
		 */
		final Map<String, byte[]> books = new LinkedHashMap<>();
		/**
		 * Synchronized because NanoHTTPD serves each request on its own thread.
		 */
		final List<String> requests = Collections.synchronizedList(new ArrayList<>());
		final CountDownLatch release = new CountDownLatch(1);
		/**
		 * Volatile so serving threads see the flag the test thread sets.
		 */
		volatile boolean die;

		SlowServer(String... names) throws IOException {
			super("127.0.0.1", 8080);
			for (String name : names) {
				byte[] data = new byte[262144];
				// Seeded with the name's hash, so each book's bytes are the same in every run.
				new java.util.Random(name.hashCode()).nextBytes(data);
				books.put(name, data);
			}
			start();
		}

		@Override
		public Response serve(IHTTPSession session) {
			// Whatever follows the /download prefix is the book name; nothing after it means a
			// list request.
			String path = session.getUri().substring("/download".length());
			if (path.isEmpty()) {
				StringBuilder list = new StringBuilder();
				for (String name : books.keySet())
					list.append(",{id:'").append(name).append("',fileName:'").append(name, 0, 1).append("',length:262144,path:'")
							.append(name).append("'}");
				// substring(1) drops the comma written before the first entry.
				return newFixedLengthResponse("[" + list.substring(1) + "]");
			}
			if (die)
				throw new IllegalStateException("gone");
			String range = session.getHeaders().get("range");
			requests.add(path + " " + range);
			byte[] data = books.get(path);
			// Takes N from a header like "bytes=N-": "bytes=131072-" starts at 131072, and no
			// header starts at 0.
			int start = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			InputStream in = new ByteArrayInputStream(data, start, data.length - start) {
				@Override
				public synchronized int read(byte[] b, int off, int len) {
					// Below half (131072) reads are capped to end exactly at half. Every read
					// after that first waits on release, then throws if die is set. A resumed
					// request starting past half waits at its first read, which passes at once
					// once the latch is down.
					if (pos < data.length / 2)
						return super.read(b, off, Math.min(len, data.length / 2 - pos));
					try {
						release.await();
					} catch (InterruptedException e) {
						// An interrupted wait ends the stream early.
						return -1;
					}
					if (die)
						throw new IllegalStateException("gone");
					return super.read(b, off, len);
				}
			};
			// The status is 206 when a Range was sent, and the length is the bytes left from
			// start.
			return newFixedLengthResponse(range == null ? Response.Status.OK : Response.Status.PARTIAL_CONTENT,
					"application/octet-stream", in, data.length - start);
		}
	}
}
