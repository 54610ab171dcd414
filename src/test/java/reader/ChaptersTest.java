/*
 * Checks that chapter lists are built with byte offsets for GBK and UTF-8 copies of the same
 * novel. It then drives one reading screen through its menu: the catalog screen is started for a
 * result, a picked chapter's offset is fed back, next and last chapter are used, and the book is
 * reopened. expected() computes the reference list from the text on its own, while chapters() from
 * ReaderSupport waits for the real one. The steps share one FBReader and one menu view, so each
 * step starts where the previous one left the reader.
 */
package reader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static reader.ReaderSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.normeren.xxreader.ChaptersActivity;
import com.normeren.xxreader.R;
import com.prilevo.chapter.builder.ChapterBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Book;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Chapter lists of GBK and UTF-8 books, the menu's catalog, last and next chapter. */
@RunWith(RobolectricTestRunner.class)
public class ChaptersTest {
	/** "offset\ttitle" of each chapter line, offsets in the file's bytes. */
	static List<String> expected(String charset) throws Exception {
		// Each offset is the byte length of the text before the title in the given charset, so the
		// same title has different offsets in GBK and UTF-8. The first title is at index 0, so its
		// entry is "0\t第一章 风起之一" in both charsets.
		List<String> list = new ArrayList<>();
		String text = novel(true);
		for (String n : NUM) {
			String title = "第" + n + "章 风起之" + n;
			list.add(text.substring(0, text.indexOf(title)).getBytes(charset).length + "\t" + title);
		}
		return list;
	}

	@Test
	public void chaptersFoundAndVisited() throws Exception {
		Book utf8 = shelve("风起utf8.txt", novel(true), "UTF-8");
		// Right after shelving there is no list yet; chapters() then polls until ChapterBuilder
		// has one.
		assertNull(ChapterBuilder.getBookChapters((int) utf8.myId, null));
		assertEquals(expected("UTF-8"), chapters(utf8));
		// a build on the caller's thread has the list ready and tells its callback when it returns
		Book sync = shelve("风起sync.txt", novel(true), "GBK");
		List<String> told = new ArrayList<>();
		// The callback records its two arguments; the type it reports is the charset in lower
		// case, "gbk" for this file.
		ChapterBuilder.startBuild(true, sync.File.getPath(), (int) sync.myId, (ok, type) -> told.add(ok + " " + type));
		assertEquals(Arrays.asList("true gbk"), told);
		assertEquals(expected("GBK"), ChapterBuilder.getBookChapters((int) sync.myId, null));

		Book book = shelve("风起.txt", novel(true), "GBK");
		ActivityController<FBReader> c = open(book);
		FBReader reader = c.get();
		List<String> gbk = chapters(book);
		assertEquals(expected("GBK"), gbk);

		// the menu's catalog lists the chapters, the current one marked
		tap(reader, 0.5f);
		View menu = popup().getContentView();
		menu.findViewById(R.id.book_catalog).performClick();
		ShadowActivity.IntentForResult request = shadowOf(reader).getNextStartedActivityForResult();
		// The catalog is started for a result, so the chapter picked in it comes back through
		// receiveResult further down.
		assertEquals(1010, request.requestCode);
		assertEquals(ChaptersActivity.class.getName(), request.intent.getComponent().getClassName());
		ChaptersActivity list = Robolectric.buildActivity(ChaptersActivity.class, request.intent).setup().get();
		// Lets the catalog fill its list before its rows are counted.
		idle();
		ListView lv = (ListView) list.findViewById(R.id.listview);
		assertEquals(5, lv.getAdapter().getCount());
		TextView first = (TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.info);
		assertEquals("第一章 风起之一", first.getText().toString());
		// The first row is in light_blue because the reader is still in chapter one.
		assertEquals(list.getResources().getColor(R.color.light_blue), first.getCurrentTextColor());

		// picking the third shows its page
		lv.performItemClick(null, 2, 2);
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(Long.parseLong(gbk.get(2).split("\t")[0]), result.getLongExtra("chapteroffset", -1));
		shadowOf(reader).receiveResult(request.intent, Activity.RESULT_OK, result);
		idle();
		// Indented pages begin with two U+3000 spaces before the title row, and the footer begins
		// with the chapter's title.
		assertTrue(page(reader).startsWith("\u3000\u3000第三章 风起之三\n"));
		assertTrue(footer(reader).startsWith("第三章 风起之三 "));

		// next and last chapter
		tap(reader, 0.5f);
		// The menu view from the first tap is reused; the middle tap just above shows it again.
		menu.findViewById(R.id.nextchapter).performClick();
		assertTrue(page(reader).startsWith("\u3000\u3000第四章 风起之四\n"));
		menu.findViewById(R.id.lastchapter).performClick();
		assertTrue(page(reader).startsWith("\u3000\u3000第三章 风起之三\n"));
		assertTrue(footer(reader).startsWith("第三章 风起之三 "));

		// reopened there, the first chapter still starts with its title line
		c.pause().stop().destroy();
		reader = open(book).get();
		tap(reader, 0.5f);
		popup().getContentView().findViewById(R.id.book_catalog).performClick();
		request = shadowOf(reader).getNextStartedActivityForResult();
		// Index 2 is the third chapter, where the reader was when it was destroyed, so the reading
		// position outlived the activity.
		assertEquals(2, request.intent.getIntExtra("currentChapter", -1));
		// Offset 0 is the start of the file, so the page has to begin with the first title row.
		shadowOf(reader).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("chapteroffset", 0L));
		assertTrue(page(reader).startsWith("\u3000\u3000第一章 风起之一\n"));
	}
}
