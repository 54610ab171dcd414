/*
 * Robolectric tests of the routes into the shelf. They cover a file opened from another app
 * through OpenFileActivity and the result lists FunctionActivity gets back from its download and
 * PC-upload screens. They also cover Detector writing the book files it finds into
 * ResultStorage_Sqlite.
 */
package books;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;

import com.normeren.xxreader.R;
import com.prilevo.happyreader.FunctionActivity;
import com.prilevo.happyreader.OpenFileActivity;
import com.solroria.reader.diskfiledetect.Detector;
import com.solroria.reader.diskfiledetect.ResultStorage_Sqlite;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Books that reach the shelf from other screens, and the disk detector's storage. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
	@Test
	public void openFileAddsAndOpens() throws Exception {
		BookCollection books = Shelf.open();
		File f = Shelf.file("Download/tale.txt", 1);
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(f));
		// The same file is opened twice, and both times FBReader starts with that file as the
		// intent book. The shelf still holds it only once, and the intent book carries the stored
		// id.
		for (int i = 0; i < 2; i++) {
			Activity act = Robolectric.buildActivity(OpenFileActivity.class, view).setup().get();
			assertEquals("org.geometerplus.android.fbreader.FBReader", Shelf.next(act));
			assertTrue(act.isFinishing());
			assertEquals(f.getPath(), FBReaderApp.Instance().getIntentBook().File.getPath());
		}
		assertEquals(1, books.recentlyOpenedBooks(9).size());
		assertEquals(books.getBookByFile(f.getPath()).getId(), FBReaderApp.Instance().getIntentBook().getId());
	}

	@Test
	public void functionResultsLandOnShelf() throws Exception {
		BookCollection books = Shelf.open();
		File url = Shelf.file("xxReader/url.txt", 1), pc1 = Shelf.file("xxReader/pc1.txt", 1), pc2 = Shelf.file("xxReader/pc2.txt", 1);
		FunctionActivity act = Robolectric.buildActivity(FunctionActivity.class).setup().get();
		act.findViewById(R.id.addbookurl).performClick();
		Intent started = shadowOf(act).getNextStartedActivity();
		Intent result = new Intent().putStringArrayListExtra("downloadfile", new ArrayList<>(List.of(url.getPath())));
		// receiveResult delivers a result as if the sub-screen had returned. One path in
		// "downloadfile" puts url on top of the recent list.
		shadowOf(act).receiveResult(started, Activity.RESULT_OK, result);
		assertEquals("url", books.recentlyOpenedBooks(9).get(0).getTitle());

		// the PC upload screen (request 1001), over a connected Wi-Fi
		ConnectivityManager cm = act.getSystemService(ConnectivityManager.class);
		// Wi-Fi is marked connected before the tap, and the screen started must be
		// HttpServerActivity. Its finish returns paths under "uploadfile", the same form as the
		// result built here.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		act.findViewById(R.id.addbookpc).performClick();
		started = shadowOf(act).getNextStartedActivity();
		assertEquals("teaonly.droideye.HttpServerActivity", started.getComponent().getClassName());
		result = new Intent().putStringArrayListExtra("uploadfile", new ArrayList<>(List.of(pc1.getPath(), pc2.getPath())));
		shadowOf(act).receiveResult(started, Activity.RESULT_OK, result);
		// pc2, the last of the two paths, is on top, and with url the shelf holds 3 books.
		assertEquals("pc2", books.recentlyOpenedBooks(9).get(0).getTitle());
		assertEquals(3, books.recentlyOpenedBooks(9).size());
	}

	@Test
	public void detectorStoresBookFiles() throws Exception {
		Shelf.open();
		File txt = Shelf.file("Books/a.txt", 1), epub = Shelf.file("Books/sub/b.epub", 1);
		Shelf.file("Books/c.pdf", 1);
		Shelf.file("Android/data/d.txt", 1);
		ResultStorage_Sqlite storage = new ResultStorage_Sqlite(RuntimeEnvironment.getApplication());
		// Detect(0, storage) must report success. The expected result keeps the .txt and the .epub
		// in a subfolder, and leaves out c.pdf and the .txt under Android.
		assertTrue(new Detector().Detect(0, storage));
		ArrayList<String> dirs = new ArrayList<>(), names = new ArrayList<>();
		storage.getFiles(dirs, names);
		List<String> found = new ArrayList<>();
		for (int i = 0; i < names.size(); i++) {
			found.add(new File(dirs.get(i), names.get(i)).getPath());
		}
		// dirs and names are parallel lists. Joining and sorting them fixes the order, e.g.
		// ".../Books/a.txt" sorts before ".../Books/sub/b.epub" because "a" comes before "s".
		found.sort(null);
		assertEquals(List.of(txt.getPath(), epub.getPath()), found);
	}
}
