/*
 * Covers three rules. A book with no chapter lines gets an empty footer title, its next-chapter
 * button leaves the page where it is, and paging from start to end covers the whole text. A book
 * without indents pages through the same pages both ways and reopens on the stored page.
 * Title-like lines that are too close together or too long are not taken as chapters. flat strips
 * line breaks and U+3000 so that page text can be compared with the source.
 */
package reader;

import static org.junit.Assert.*;
import static reader.ReaderSupport.*;

import com.normeren.xxreader.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Book;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Rules of the paging and chapter code, and a book without chapter lines. */
@RunWith(RobolectricTestRunner.class)
public class PagingRulesTest {
	@Test
	public void bookWithoutChapters() throws Exception {
		Book book = shelve("无章.txt", novel(false), "GBK");
		assertEquals(Arrays.asList(), chapters(book));
		FBReader reader = open(book).get();
		// With no chapter title, the footer is the empty title, a space, then the page count
		// starting "1/".
		assertTrue(footer(reader).startsWith(" 1/"));
		tap(reader, 0.9f);
		String second = page(reader);
		// next chapter stays at the stored place; back to the start, forward to the end
		tap(reader, 0.5f);
		popup().getContentView().findViewById(R.id.nextchapter).performClick();
		// With no chapter list, next chapter stays put: the page still holds the first row of the
		// second page.
		assertTrue(page(reader).contains(second.split("\n")[0]));
		// Pages back to the start and then forward to the end. The joined forward pages,
		// flattened, must equal the whole text, so page breaks lose or repeat nothing.
		turnAll(reader, 0.1f);
		assertEquals(flat(novel(false)), flat(String.join("", turnAll(reader, 0.9f))));
	}

	@Test
	public void bookWithoutIndentPagesOnce() throws Exception {
		// The paragraphs have no U+3000 indent, and the first chapter is long enough for several
		// pages.
		String text = "第一章 秋\n" + "山中的夜格外清冷。".repeat(200) + "\n第二章 冬\n" + "雪落无声。".repeat(60) + "\n";
		Book book = shelve("无缩进.txt", text, "GBK");
		chapters(book);
		ActivityController<FBReader> c = open(book);
		FBReader reader = c.get();
		List<String> forward = turnAll(reader, 0.9f);
		assertEquals(flat(text), flat(String.join("", forward)));
		// After the last page the footer ends with "N/N", where N is the number of pages passed.
		assertTrue(footer(reader).endsWith(" " + forward.size() + "/" + forward.size()));
		List<String> back = turnAll(reader, 0.1f);
		Collections.reverse(back);
		// Reversed, the pages passed going back must equal the forward ones, so the page breaks do
		// not drift with direction.
		assertEquals(forward, back);
		// Three forward taps land on forward.get(3). After the reopen, paging back from there must
		// pass exactly the first four pages.
		for (int i = 0; i < 3; i++) tap(reader, 0.9f);
		c.pause().stop().destroy();
		reader = open(book).get();
		assertEquals(forward.get(3), page(reader));
		back = turnAll(reader, 0.1f);
		Collections.reverse(back);
		assertEquals(forward.subList(0, 4), back);
	}

	@Test
	public void chapterLinesTooCloseOrLongAreNotChapters() throws Exception {
		String body = "\u3000\u3000" + "山高水长云卷云舒。".repeat(30) + "\r\n";
		String text = "第一章 甲\r\n第二章 乙\r\n" + body + "这一行很长很长很长很长很长提到第三章，却是正文而不是章节的标题行\r\n"
				+ body + "第四章 丁\r\n" + body;
		Book book = shelve("近.txt", text, "GBK");
		// "第二章 乙" comes right after "第一章 甲" with no body between, and only the first of the two is
		// kept. The long line that mentions 第三章 is body text. That leaves chapter one at offset 0
		// and chapter four at its GBK byte offset.
		assertEquals(Arrays.asList("0\t第一章 甲", text.substring(0, text.indexOf("第四章")).getBytes("GBK").length + "\t第四章 丁"), chapters(book));
	}
}
