/*
 * Drives FileActivity under Robolectric over a fixed tree: Books holds a.txt, b.txt, c.txt,
 * cover.png and a folder old with d.txt. row and tap reach the browse tab's ExpandableListView,
 * whose first group holds folders and last group holds files. The tests check what reaches the
 * shelf through BookCollection and what is left on disk.
 */
package books;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.normeren.xxreader.R;
import com.solroria.reader.ui.FileActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.ReaderOptions;
import org.geometerplus.fbreader.book.BookCollection;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Adding books from storage: the browse tab and the scan tab. */
@RunWith(RobolectricTestRunner.class)
public class FileActivityTest {
	private BookCollection books;
	private File a, b, c;

	@Before
	public void files() throws Exception {
		books = Shelf.open();
		a = Shelf.file("Books/a.txt", 12);
		b = Shelf.file("Books/b.txt", 1);
		c = Shelf.file("Books/c.txt", 1);
		Shelf.file("Books/cover.png", 1);
		Shelf.file("Books/old/d.txt", 1);
	}

	private FileActivity browse() {
		return Robolectric.buildActivity(FileActivity.class).setup().get();
	}

	/** The row of a file of the browse tab, after the tab drew it. */
	private View row(FileActivity act, File f) {
		ExpandableListView list = act.findViewById(R.id.list_browser);
		// Files sit in the last group, and a null convertView makes the adapter build a fresh row
		// for file f.
		int g = act.list_browser_item_view_adapter.getGroupCount() - 1;
		int i = act.list_browser_item_view_adapter.files.indexOf(f);
		return act.list_browser_item_view_adapter.getChildView(g, i, false, null, list);
	}

	private void tap(FileActivity act, File f) {
		ExpandableListView list = act.findViewById(R.id.list_browser);
		int g = f.isDirectory() ? 0 : act.list_browser_item_view_adapter.getGroupCount() - 1;
		List<File> items = f.isDirectory() ? act.list_browser_item_view_adapter.dirs : act.list_browser_item_view_adapter.files;
		// performItemClick needs the flat list position, so the group and child index are packed
		// and converted first.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, items.indexOf(f)));
		list.performItemClick(null, flat, 0);
	}

	@Test
	public void browseTab() throws Exception {
		FileActivity act = browse();
		File dir = a.getParentFile();
		tap(act, dir);
		assertEquals(dir.getPath(), ((TextView) act.findViewById(R.id.path)).getText().toString());
		assertEquals(List.of(new File(dir, "old")), act.list_browser_item_view_adapter.dirs);
		// The three files are a, b and c; cover.png is not listed.
		assertEquals(3, act.list_browser_item_view_adapter.files.size());
		act.findViewById(R.id.go_parent).performClick();
		assertTrue(act.list_browser_item_view_adapter.dirs.contains(dir));
		// Back inside Books for the button checks.
		tap(act, dir);

		// nothing checked: two toasts; a tap adds one file and closes
		act.findViewById(R.id.addtoshelf).performClick();
		assertEquals(act.getString(R.string.addshelf_without_file), ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.delete).performClick();
		assertEquals(act.getString(R.string.delete_without_file), ShadowToast.getTextOfLatestToast());
		tap(act, a);
		assertTrue(act.isFinishing());
		assertEquals("a", books.recentlyOpenedBooks(9).get(0).getTitle());

		// a is marked and cannot be checked; select all then add takes b and c only
		act = browse();
		tap(act, dir);
		View rowA = row(act, a);
		assertEquals(View.VISIBLE, rowA.findViewById(R.id.inshelf).getVisibility());
		assertEquals(View.GONE, rowA.findViewById(R.id.check).getVisibility());
		act.findViewById(R.id.select_all).performClick();
		act.findViewById(R.id.addtoshelf).performClick();
		assertTrue(act.isFinishing());
		// a from before, plus b and c, makes 3.
		assertEquals(3, books.recentlyOpenedBooks(9).size());

		// delete a checked file after the confirm popup
		File e = Shelf.file("Books/e.txt", 1);
		act = browse();
		tap(act, dir);
		((CompoundButton) row(act, e).findViewById(R.id.check)).performClick();
		act.findViewById(R.id.delete).performClick();
		// Deletion waits for the confirm popup's ok button. Only then is e removed from disk and
		// from the adapter, and the other files stay.
		act.dialog_delete_confirm.getContentView().findViewById(R.id.ok_button).performClick();
		assertFalse(e.exists());
		assertTrue(a.exists() && b.exists() && c.exists());
		assertFalse(act.list_browser_item_view_adapter.files.contains(e));
	}

	/** A folder gone from disk, drawn into the row that showed a file, keeps none of that file. */
	@Test
	public void goneFolderInARecycledRow() throws Exception {
		FileActivity act = browse();
		File dir = a.getParentFile();
		tap(act, dir);
		// A row built for file a is passed below as convertView for folder old (group 0, child 0)
		// after that folder is deleted.
		View recycled = row(act, a);
		org.apache.commons.io.FileUtils.deleteDirectory(new File(dir, "old"));
		View v = act.list_browser_item_view_adapter.getChildView(0, 0, false, recycled, act.findViewById(R.id.list_browser));
		assertEquals(View.GONE, v.findViewById(R.id.check).getVisibility());
		assertEquals("", ((TextView) v.findViewById(R.id.desc)).getText().toString());
	}

	@Test
	public void scanTab() throws Exception {
		// Only MyNovels is whitelisted; the last assertion checks that the scan leaves this option
		// unchanged.
		ReaderOptions.Instance.disk_scan_white_list.set("MyNovels|");
		File mine = Shelf.file("MyNovels/mine.txt", 1);
		File newer = Shelf.file("notes/new.txt", 20);
		// The timestamps set the final order, newest first: newer is a + 60 s, big is a + 30 s,
		// then a.
		newer.setLastModified(a.lastModified() + 60000);
		Shelf.file("notes/error_log.txt", 20);
		// the top of storage is level 0: Android/ is skipped, and its 200+ entries are still read
		Shelf.file("Android/data/some.app/cache.txt", 12);
		File big = Shelf.file("我的小说/大部头.txt", 18);
		big.setLastModified(a.lastModified() + 30000);
		// The 200 folders sit at the top of storage, next to Books, as the parent of a's parent.
		for (int i = 0; i < 200; i++) new File(a.getParentFile().getParentFile(), "dir" + i).mkdir();
		FileActivity act = browse();
		act.findViewById(R.id.tabtitle_scan).performClick();
		List<File> found = act.list_scan_item_view_adapter.files;

		// first the whitelist folders (no server: the stored list), then the whole disk
		Shelf.await(() -> act.list_scan_item_view_adapter.file_infos != null, 0);
		assertTrue(found.toString(), found.contains(mine) && found.contains(b));
		Shelf.await(() -> "搜索完成！".equals(ShadowToast.getTextOfLatestToast()), 500);
		// The whole-disk result must replace the whitelist one. Exactly newer, big and a remain,
		// in that order, and mine, b, c, error_log.txt and the file under Android are absent.
		Shelf.await(() -> found.size() == 3 && !found.contains(mine), 500);
		assertEquals(new ArrayList<File>(List.of(newer, big, a)), new ArrayList<File>(found));
		assertEquals("MyNovels|", ReaderOptions.Instance.disk_scan_white_list.get());
	}
}
