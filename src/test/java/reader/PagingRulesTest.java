package reader;

import static org.junit.Assert.*;
import static reader.ReaderSupport.*;

import com.normeren.xxreader.R;

import java.util.Arrays;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Book;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the paging and chapter code, and a book without chapter lines. */
@RunWith(RobolectricTestRunner.class)
public class PagingRulesTest {
	@Test
	public void bookWithoutChapters() throws Exception {
		Book book = shelve("无章.txt", novel(false), "GBK");
		assertEquals(Arrays.asList(), chapters(book));
		FBReader reader = open(book).get();
		assertTrue(footer(reader).startsWith(" 1/"));
		tap(reader, 0.9f);
		String second = page(reader);
		// next chapter stays at the stored place; back to the start, forward to the end
		tap(reader, 0.5f);
		popup().getContentView().findViewById(R.id.nextchapter).performClick();
		assertTrue(page(reader).contains(second.split("\n")[0]));
		turnAll(reader, 0.1f);
		assertEquals(flat(novel(false)), flat(String.join("", turnAll(reader, 0.9f))));
	}

	@Test
	public void chapterLinesTooCloseOrLongAreNotChapters() throws Exception {
		String body = "\u3000\u3000" + "山高水长云卷云舒。".repeat(30) + "\r\n";
		String text = "第一章 甲\r\n第二章 乙\r\n" + body + "这一行很长很长很长很长很长提到第三章，却是正文而不是章节的标题行\r\n"
				+ body + "第四章 丁\r\n" + body;
		Book book = shelve("近.txt", text, "GBK");
		assertEquals(Arrays.asList("0\t第一章 甲", text.substring(0, text.indexOf("第四章")).getBytes("GBK").length + "\t第四章 丁"), chapters(book));
	}
}
