/*
 * Pages through a plain-text file without loading all of it. readfiletobuffer reads a 16 KB window
 * at some file offset, and convertbuffer2string splits that window at CR or LF into GBK-decoded
 * lines, kept in allString and sorted by file offset. Each page record in allPage names a run of
 * those lines, plus the character offsets where its first and last lines are cut. getBookContent
 * finds or builds a page and returns its lines; the renderer then reports, through modifynextPage
 * or modifylastPage, how many lines fit and where the cut fell, which fixes the bounds the
 * neighbouring page is built from. Page sizes measured this way feed a page-count estimate, and a
 * chapter list fetched by book id maps file offsets to chapter titles.
 */
package org.geometerplus.fbreader.formats.txt;

import android.util.Log;

import com.prilevo.chapter.builder.ChapterBuilder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

public class TxtPlugin extends FormatPlugin{
	/**
	 * The decoder must exist before cacheContent parses lines, since each line is decoded as it is
	 * created. The stored position gives the starting file offset (ElementIndex), the page number
	 * (ParagraphIndex, which initpage uses as PageIndex) and the char offset into the first line;
	 * with no stored position all three are 0.
	 */
	public TxtPlugin(Book book,ViewOptions viewoptions){
		super("plain text");
		myViewOptions=viewoptions;
		currentBook=book;
		maxpagecount=0x12345678;
		try {
			myByteDecoder=createDecoder("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final BookCollection collection = BookCollection.getInstance();
		final ZLTextFixedPosition storedPosition = collection.getStoredPosition(book.getId());
		cacheContent(currentBook.File.getPath(),storedPosition);
		initpage(storedPosition,0,false);
		getChapterList();
	}
	/**
	 * Returns the known last page number once modifynextPage has set maxpagecount below 0x10000,
	 * otherwise an estimate. Measured chars are doubled to approximate bytes: 3000 chars over 5
	 * pages give 1200 bytes per page, so a 120000-byte file gives 100 pages. With no measurement,
	 * 256 bytes per page is assumed, and the result is never below currentpageindex+1.
	 */
	public long calcpagecount() {
		long pagecount;
		if(maxpagecount<0x10000){
			pagecount=maxpagecount;
		}else{
			if(totalPages==0)totalPages=1;
			double avecharsperpage=((double)totalChars*2/(double)totalPages);
			if(avecharsperpage<1)avecharsperpage=256;
			pagecount = (long)((double)booksize/avecharsperpage);
			if(pagecount<=currentpageindex)pagecount=currentpageindex+1;
		}
		return pagecount;
	}
	/**
	 * File length in bytes, refreshed on every window read.
	 */
	public long booksize;
	/**
	 * Lines parsed from any window, sorted by stringoffsetinfile with no two at the same offset;
	 * pages refer to them by index, so inserts must shift those indices.
	 */
	private List<TxtPluginString> allString=new ArrayList<TxtPluginString>();
	/**
	 * Bytes read into cacheBuffer by the last read; -1 at end of file, which leaves the parser
	 * nothing to scan.
	 */
	private int cachelength;
	private final int CACHE_SIZE=0x4000;
	private final int PAGE_SIZE=0x4000;
	/**
	 * File offset of cacheBuffer[0], added to buffer positions to give each line's file offset.
	 */
	public long cacheoffsetinfile;
	/**
	 * Any value at or above 0x10000 makes calcpagecount estimate; modifynextPage sets it to the
	 * last page number when the end is reached.
	 */
	public int maxpagecount;
	/**
	 * The current window; needSoftEnter may overwrite bytes in it.
	 */
	private byte[] cacheBuffer=new byte[CACHE_SIZE];
	/**
	 * Line budget for a newly built page; getBookContent resets it from its lines argument and
	 * DeleteAllPageExceptCurrent may enlarge it.
	 */
	private int MAXLINES_PERPAGE=32;
	/**
	 * Highest page index requested through getBookContent; the page-count estimate is kept above
	 * it.
	 */
	public long currentpageindex;
	/**
	 * Page records in creation order, found by PageIndex with a linear search.
	 */
	private List<TxtPluginPage> allPage=new ArrayList<TxtPluginPage>();
	private Book currentBook;
	private ViewOptions myViewOptions=null;
	/**
	 * Shared decode target for every line; GBK yields at most one char per byte, so any line from
	 * the window fits.
	 */
	private char[] stringBuffer = new char[CACHE_SIZE * 2];
	/**
	 * Pages measured so far and their char total; reset by DeleteAllPageExceptCurrent.
	 */
	public long totalPages=0;
	public long totalChars=0;
	/**
	 * One parsed line: decoded text, file offset of its first byte, whether the next entry in
	 * allString follows it directly in the file, and how many chars stringaddindent last stripped
	 * from it.
	 */
	private class TxtPluginString{
		/**
		 * Bytes are decoded into the shared stringBuffer and copied out, so the buffer is free for
		 * the next line. A line at position 300 of a window read at 16384 gets offset 16684.
		 */
		TxtPluginString(byte[] data,int start,int len,String encoding,long cacheoffsetinfile){
			if(len>0){
		        final ByteBuffer bb = ByteBuffer.wrap(data,start, len);
				CharBuffer cb = CharBuffer.wrap(stringBuffer, 0, len);
				myByteDecoder.decode(bb,cb,false);		
				string4display=new String(cb.array(),0,cb.position());
			}else{
				string4display="";
			}
			stringoffsetinfile=start+cacheoffsetinfile;
			havenext=false;
			spacelength=0;
		}
		public String string4display;
		public long stringoffsetinfile;
		public int spacelength;
		public boolean havenext;
	}
	/**
	 * A page spans lines StringIndexStart..StringIndexFinish. LastPageStringOffset is the char in
	 * the first line where this page begins; NextPageStringOffset is the char in the last line
	 * where the next page begins.
	 */
	private class TxtPluginPage{
		TxtPluginPage(int pageindex,int liststart,int listfinish,int lastpagestringoffset,int nextpagestringoffset){
			PageIndex=pageindex;
			StringIndexStart=liststart<0?0:liststart;
			StringIndexFinish=listfinish;
			LastPageStringOffset=lastpagestringoffset;
			NextPageStringOffset=nextpagestringoffset;
			Verified=false;
			chaptertitle="";
		}
		public int PageIndex;
		public int StringIndexStart;
		public int StringIndexFinish;
		public int LastPageStringOffset;
		public int NextPageStringOffset;
		public boolean Verified;
		public String chaptertitle;
		/**
		 * Counts the page into the statistics at most once per record, so repeated reports for it
		 * do not inflate the estimate.
		 */
		public void Verify(){
			if(!Verified){
				Verified=true;
				CalculateCharsPerPage();
			}
		}
		/**
		 * Adds this page to the statistics with no once-only guard. Its chars are
		 * LastPageStringOffset minus NextPageStringOffset plus the full length of each line after
		 * the first up to StringIndexFinish; offsets 5 and 8 with later lines of 40 and 30 chars
		 * give 67.
		 */
		public void CalculateCharsPerPage(){
			totalPages++;
			int tempcharcount=LastPageStringOffset-NextPageStringOffset;
			for(int index=StringIndexStart+1;(index<=StringIndexFinish)&&(index<allString.size());index++){
				tempcharcount+=allString.get(index).string4display.length();
			}
			totalChars+=tempcharcount;
		}
	}
	/**
	 * Parses the current window, skipping to the first line break when findstart is set, then adds
	 * a page record. A stringindexstart of -1 looks the start line up by the position's file
	 * offset; the page spans MAXLINES_PERPAGE lines until a layout report trims it.
	 */
	private void initpage(ZLTextFixedPosition firstpageposition, int stringindexstart,boolean findstart){
		convertbuffer2string(findstart);
		int charindexstart=firstpageposition!=null?firstpageposition.CharIndex:0;
		int paragraphindexstart=firstpageposition!=null?firstpageposition.ParagraphIndex:0;
		if(stringindexstart==-1&&firstpageposition!=null)stringindexstart=findindex2insert(firstpageposition.ElementIndex);
		TxtPluginPage currentPage=new TxtPluginPage(paragraphindexstart,
				stringindexstart,stringindexstart+MAXLINES_PERPAGE,charindexstart,0);
		allPage.add(currentPage);
	}
	/**
	 * Logs the position, then reads the window at its file offset, or at 0 without one; the caller
	 * parses it.
	 */
	private void cacheContent(String filepath, ZLTextFixedPosition startposition) {
		String str=filepath+"[cacheContent]PageIndex=0, fileoffset=0, charoffset=0 \r\n";
		if(startposition != null)str=filepath+"[cacheContent]PageIndex="+String.valueOf(startposition.getPageIndex())+
				",fileoffset="+String.valueOf(startposition.getFileOffset())+
				",charoffset="+String.valueOf(startposition.getCharIndex())+"\r\n";
		LogUtil.writefile(str);
		readfiletobuffer(filepath,startposition!=null?startposition.ElementIndex:0,0);
	}
	private void readfiletobuffer(String filepath, long fileoffset,int startoffsetinbuffer){
		RandomAccessFile in = null;
		try {
			in = new RandomAccessFile(filepath, "r");
			booksize = in.length();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the file cannot be opened, the previous window, offset and length stay as they were.
		if(in==null)return;
		// createLastPage and initRandomPage can pass offsets before the file start; those are read
		// from 0.
		if(fileoffset<0)fileoffset=0;
		try {
			// Set before reading so lines parsed next get offsets relative to this window.
			cacheoffsetinfile=fileoffset;
			in.seek(fileoffset);
			cachelength=in.read(cacheBuffer,startoffsetinbuffer,cacheBuffer.length);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(in);
		}
	}
	private boolean addemptyString(List<TxtPluginString> plist){
		return false;
	}
	// Checks whether the cached lines starting at stringindex run contiguously up to bufferoffset
	private boolean findString(int stringindex, long stringoffset,long bufferoffset) {
		// True only if the entry at stringindex starts exactly at stringoffset and each entry
		// walked toward bufferoffset has havenext set until one lies beyond bufferoffset. A start
		// mismatch, an unlinked line or the list end gives false, and the caller then rereads the
		// file.
		boolean Sucess=stringindex<allString.size()&&allString.size()!=0;
		if(Sucess){
			int direction=1;
			if(bufferoffset<stringoffset)
				direction=-1;
			TxtPluginString currenttstring=allString.get(stringindex);
			if(currenttstring.stringoffsetinfile==stringoffset&&currenttstring.havenext){
				for(;(stringindex<allString.size())&&(stringindex>=0);stringindex+=direction){
					currenttstring=allString.get(stringindex);
					if(!currenttstring.havenext){
						return false;
					}else if((direction>0&&currenttstring.stringoffsetinfile>bufferoffset)||
							(direction<0&&currenttstring.stringoffsetinfile<bufferoffset)){
						return true;
					}
				}
				return false;
			}else
				return false;
		}else
			return false;
	}
	/**
	 * First record with that PageIndex, or null.
	 */
	private TxtPluginPage findPage(int pagenumber){
		for(int i=0;i<allPage.size();i++){
			if(allPage.get(i).PageIndex==pagenumber){
				return allPage.get(i);
			}
		}
		return null;
	}
	/**
	 * Page pagenumber-1 must already exist, otherwise null is returned.
	 */
	private TxtPluginPage createNextPage(int pagenumber, int lines,ZLViewEnums.PageIndex readermode) {
		TxtPluginPage currentPage=findPage(pagenumber-1);
		if(currentPage==null)return null;
		// The previous page ends beyond the parsed lines, so the window is reread from its first
		// line and parsed; this branch makes no new record.
		if(currentPage.StringIndexFinish>=allString.size()){
			readfiletobuffer(currentBook.File.getPath(), allString.get(currentPage.StringIndexStart).stringoffsetinfile, 0);
			convertbuffer2string(false);
			currentPage=findPage(pagenumber-1);
		}else{
			int stringindexstart=currentPage.StringIndexFinish;
			int stringindexfinish=stringindexstart+lines;
			long stringoffset=(currentPage.StringIndexFinish>=0&&currentPage.StringIndexFinish<allString.size())?
					allString.get(currentPage.StringIndexFinish).stringoffsetinfile:0;
			// Rereads from that line only when the parsed lines do not run unbroken for a whole
			// window length past it.
			if(!findString(currentPage.StringIndexFinish,stringoffset,stringoffset+cacheBuffer.length)){
				readfiletobuffer(currentBook.File.getPath(), stringoffset, 0);
				convertbuffer2string(false);
			}
			if(stringindexfinish>allString.size()-1)stringindexfinish=allString.size()-1;
			// NextPageStringOffset stays 0 until modifynextPage reports the layout.
			currentPage=new TxtPluginPage(pagenumber,stringindexstart,stringindexfinish,currentPage.NextPageStringOffset,0);
			allPage.add(currentPage);
		}
		return currentPage;
	}
	/**
	 * Reads from offset 0 unless entry 0 already starts there and is linked for a full window.
	 */
	private TxtPluginPage createFirstPage(int lines) {
		if(!findString(0,0,0+cacheBuffer.length)){
			readfiletobuffer(currentBook.File.getPath(), 0, 0);
			convertbuffer2string(false);
		}
		int stringindexstart=0;
		int stringindexfinish=stringindexstart+lines;
		int lastpagestringoffset=0;
		int nextpagestringoffset=0;
		// Page numbering restarts from the file start, so every other page and the statistics are
		// dropped.
		DeleteAllPageExceptCurrent(0,pagerefreshreason.createpage);
		TxtPluginPage currentPage=new TxtPluginPage(0,stringindexstart,stringindexfinish,lastpagestringoffset,nextpagestringoffset);
		// A surviving page-0 record is replaced in place; otherwise the new one is appended.
		if(allPage.size()==1){
			allPage.set(0, currentPage);
		}else{
			allPage.add(currentPage);
		}
		return currentPage;
	}
	/**
	 * Builds page pagenumber backward from page pagenumber+1, which must exist, otherwise null is
	 * returned.
	 */
	private TxtPluginPage createLastPage(int pagenumber, int lines,ZLViewEnums.PageIndex readermode) {
		TxtPluginPage currentPage=findPage(pagenumber+1);
		if(currentPage==null)return null;
		long stringoffset=allString.get(currentPage.StringIndexStart).stringoffsetinfile;
		// The window ending at that line may start mid-line, so the reparse skips up to the first
		// line break, unless the window starts at the file's start (readfiletobuffer clamps a
		// negative offset to 0).
		if(!findString(currentPage.StringIndexStart,stringoffset,stringoffset-cacheBuffer.length)){
			readfiletobuffer(currentBook.File.getPath(), stringoffset-cacheBuffer.length, 0);
			convertbuffer2string(stringoffset-cacheBuffer.length>0);
			currentPage=findPage(pagenumber+1);
		}
		int stringindexfinish=currentPage.StringIndexStart;
		int stringindexstart=stringindexfinish-lines;
		int lastpagestringoffset=0;
		int nextpagestringoffset=currentPage.LastPageStringOffset;
		currentPage=new TxtPluginPage(pagenumber,stringindexstart,stringindexfinish,lastpagestringoffset,nextpagestringoffset);
		allPage.add(currentPage);
		return currentPage;
	}
	/**
	 * Binary search on file offset. Returns the index of an exact match, or else the first entry
	 * past it (the insertion point), or -1 when the list is empty or every entry lies before it.
	 * With offsets 0, 120 and 300: 120 gives 1, 200 gives 2 and 400 gives -1.
	 */
	private int findindex2insert(long bufferoffset){
		if(allString.size()==0)
			return -1;
		int begin=0,end=allString.size(),mid;
		while(begin<end){
			mid=(begin+end)/2;
			if(allString.get(mid).stringoffsetinfile<bufferoffset){
				begin=mid+1;
			}else if(allString.get(mid).stringoffsetinfile>bufferoffset){
				end=mid;
			}else{
				return mid;
			}
		}
		// After the loop, begin is the first index whose offset exceeds bufferoffset; these checks
		// take the first of begin-1, begin and begin+1 lying past it.
		if(begin>0&&begin-1<allString.size()&&allString.get(begin-1).stringoffsetinfile>bufferoffset){
			LogUtil.tomodify("这不可能！");
			return begin-1;
		}else if(begin<allString.size()&&allString.get(begin).stringoffsetinfile>bufferoffset)
			return begin;
		else if(begin+1<allString.size()&&allString.get(begin+1).stringoffsetinfile>bufferoffset)
			return begin+1;
		else
			return -1;
	}
	/**
	 * Returns false when a line at that offset already exists, as happens whenever a reread window
	 * overlaps parsed text.
	 */
	private boolean insertnewstring(TxtPluginString string2insert){
		int stringindex=findindex2insert(string2insert.stringoffsetinfile);
		if(stringindex==-1){
			// The former last line is linked to the new one.
			allString.add(string2insert);
			modifylaststring(allString.size()-2);
			return true;
		}else if(allString.get(stringindex).stringoffsetinfile==string2insert.stringoffsetinfile){
			return false;
		}else{
			// A middle insert links the line before it and shifts page indices at or past the
			// insert point.
			allString.add(stringindex, string2insert);
			modifylaststring(stringindex-1);
			modifypagestring(stringindex);
			return true;
		}
	}
	/**
	 * Links line stringindex to the next one when their starts are at most (length+2)*2 bytes
	 * apart, allowing two bytes per char plus a line break. A 40-char line at 1000 is linked to a
	 * line at 1084 but not to one at 1090.
	 */
	private void modifylaststring(int stringindex){
		if((stringindex>=0)&&(stringindex+1<allString.size())){
			TxtPluginString laststring=allString.get(stringindex);
			TxtPluginString currentstring=allString.get(stringindex+1);
			if(currentstring.stringoffsetinfile-laststring.stringoffsetinfile<=(laststring.string4display.length()+2)*2)
				laststring.havenext=true;
			else
				Log.d("modifylaststring","false");
			allString.set(stringindex, laststring);
		}
	}
	/**
	 * Keeps each page on the same lines after an insert at stringindex: a page spanning 10..42
	 * becomes 11..43 for an insert at 10, while a page ending at 9 is untouched.
	 */
	private void modifypagestring(int stringindex){
		for(int pageindex=0;pageindex<allPage.size();pageindex++){
			boolean updatethispage=false;
			TxtPluginPage currentpage=allPage.get(pageindex);
			if(currentpage.StringIndexStart>=stringindex){
				currentpage.StringIndexStart++;
				updatethispage=true;
			}
			if(currentpage.StringIndexFinish>=stringindex){
				currentpage.StringIndexFinish++;
				updatethispage=true;
			}
			if(updatethispage)allPage.set(pageindex, currentpage);
		}
	}
	/**
	 * Returns 0 when the window has no line break, so parsing then starts at the window's first
	 * byte.
	 */
	private int findfirstblankchar(){
		for(int bufferoffset=0;bufferoffset<cachelength;bufferoffset++){
			if(cacheBuffer[bufferoffset]==0x0d||cacheBuffer[bufferoffset]==0x0a){
				return bufferoffset;
			}
		}
		return 0;
	}
	// Breaks overlong lines by turning a '*' or a space into a line end
	private boolean needSoftEnter(int bufferoffset,int linebegin){
		// The byte becomes CR in cacheBuffer, so the check that follows in convertbuffer2string
		// ends the line there. From 2049 to 4096 bytes past the line start only a space splits the
		// line; beyond 4096 only '*' does.
		if(bufferoffset-linebegin>(PAGE_SIZE/4)){
			if(cacheBuffer[bufferoffset]==0x2a){
				cacheBuffer[bufferoffset]=0x0d;
				return true;
			}
		}else if(bufferoffset-linebegin>(PAGE_SIZE/8)){
			if(cacheBuffer[bufferoffset]==0x20){
				cacheBuffer[bufferoffset]=0x0d;
				return true;
			}
		}
		return false;
	}
	/**
	 * Inserts each non-empty line; blank lines add nothing. With findstart, the bytes before the
	 * first break are dropped, as they may be the tail of a line that began before the window.
	 */
	private void convertbuffer2string(boolean findstart) {
		int bufferoffset = 0;
		if(findstart){
			bufferoffset=findfirstblankchar();
		}
		int linebegin=bufferoffset;
		for(;bufferoffset<cachelength;bufferoffset++){
			needSoftEnter(bufferoffset,linebegin);
			if(cacheBuffer[bufferoffset]==0x0d||cacheBuffer[bufferoffset]==0x0a){
				if(bufferoffset==linebegin){
					addemptyString(allString);
				}else{
						if(!insertnewstring(new TxtPluginString(cacheBuffer, linebegin, bufferoffset-linebegin, "GBK", cacheoffsetinfile))){
							LogUtil.tomodify("不能 break");
						}
				}
				// A CR LF or LF CR pair counts as one break; two equal bytes, such as CR CR, count
				// as two breaks with an empty line between.
				if((bufferoffset+1<cacheBuffer.length)&&(cacheBuffer[bufferoffset+1]==0x0d||cacheBuffer[bufferoffset+1]==0x0a)&&(cacheBuffer[bufferoffset+1]!=cacheBuffer[bufferoffset])) bufferoffset++;
				linebegin=bufferoffset+1;
			}
		}
		// The bytes after the last break become a line only after a short read, that is, when the
		// window reached the file end; otherwise the partial line waits for a window that starts
		// on it.
		if((cachelength<cacheBuffer.length)&&(bufferoffset>linebegin))
			insertnewstring(new TxtPluginString(cacheBuffer, linebegin, bufferoffset-linebegin, "GBK", cacheoffsetinfile));
	}
	/**
	 * File offset of the page's first line, or 0 for an unknown page; the cut inside that line is
	 * not included.
	 */
	public long getPageOffset(int PageNumber) {
		long bookoffset=0;
		TxtPluginPage currentPageinfo=findPage(PageNumber);
		if((currentPageinfo!=null)&&(currentPageinfo.StringIndexStart>=0)&&(currentPageinfo.StringIndexStart<allString.size())){
			TxtPluginString currentstring=allString.get(currentPageinfo.StringIndexStart);
			bookoffset=currentstring.stringoffsetinfile;
		}
		return bookoffset;
	}
	/**
	 * Called from modifylastPage to renumber every page one higher.
	 */
	private void increaseallpageindex(){
		for(int pageindex=0;pageindex<allPage.size();pageindex++){
			TxtPluginPage currentpage=allPage.get(pageindex);
			currentpage.PageIndex++;
			allPage.set(pageindex, currentpage);
		}
	}
	/**
	 * Why pages are rebuilt; DeleteAllPageExceptCurrent turns each reason into a widening ratio.
	 */
	public enum pagerefreshreason{
		Indent,LineSpace,configechanged,createpage,fontchanged
	}
	/**
	 * Called after page PageNumber is laid out forward: StringCount lines fit, and the last one
	 * was cut at display char StringOffset. This fixes StringIndexFinish and NextPageStringOffset,
	 * which createNextPage copies into the following page.
	 */
	public void modifynextPage(int PageNumber,int StringCount, int StringOffset,boolean haveenoughline) {
		TxtPluginPage lastPageinfo=null;
		boolean Finished=false;
		for(int i=0;i<allPage.size();i++){
			if(allPage.get(i).PageIndex==PageNumber){
				lastPageinfo=allPage.get(i);
				lastPageinfo.StringIndexFinish=lastPageinfo.StringIndexStart+StringCount-1;
				int laststringindex=lastPageinfo.StringIndexFinish;
				if(laststringindex>=allString.size())laststringindex=allString.size()-1;
				// With indent on, display text has two full-width spaces in place of spacelength
				// stripped chars. Example: cut at 12 with spacelength 0 maps back to source offset
				// 10. A line continued from the page before is shown without the indent, so a
				// one-line page that starts mid-line takes no correction.
				if((allString.size()>0)&&(allString.get(laststringindex)!=null)&&myViewOptions.SegmentIndent.getValue()&&(StringOffset+allString.get(laststringindex).spacelength>=2)&&(lastPageinfo.StringIndexFinish>lastPageinfo.StringIndexStart||lastPageinfo.LastPageStringOffset==0))
					StringOffset-=(2-allString.get(laststringindex).spacelength);
				lastPageinfo.NextPageStringOffset=StringOffset;
				// On a one-line page the display began at LastPageStringOffset, so the cut is made
				// absolute: a line shown from char 100 and cut at 80 hands char 180 to the next
				// page.
				if(lastPageinfo.StringIndexFinish==lastPageinfo.StringIndexStart){
					lastPageinfo.NextPageStringOffset+=lastPageinfo.LastPageStringOffset;
				}
				// A count past the parsed lines puts the end at the last line's full length.
				if(lastPageinfo.StringIndexFinish>=allString.size()){
					lastPageinfo.StringIndexFinish=allString.size()-1;
					if(allString.size()>0){
						lastPageinfo.NextPageStringOffset=allString.get(lastPageinfo.StringIndexFinish).string4display.length();
					}
				}
				// Reaching the end of the last parsed line marks the end of the book;
				// calcpagecount then returns this page number.
				if((allString.size()>0)&&(lastPageinfo.NextPageStringOffset>=allString.get(lastPageinfo.StringIndexFinish).string4display.length())&&(lastPageinfo.StringIndexFinish>=allString.size()-1)){
					Finished=true;
				}
				lastPageinfo.Verify();
				allPage.set(i, lastPageinfo);
				break;
			}
		}
		if(Finished) maxpagecount=PageNumber;
	}
	/**
	 * Called after page PageNumber is laid out backward from its last line: StringCount lines fit
	 * and the top line was cut at StringOffset. The start becomes finish-StringCount+1, so finish
	 * 50 with 32 lines gives 19.
	 */
	public int modifylastPage(int PageNumber,int StringCount, int StringOffset,int currentpageindex) {
		TxtPluginPage lastPageinfo=null;
		for(int i=0;i<allPage.size();i++){
			if(allPage.get(i).PageIndex==PageNumber){
				lastPageinfo=allPage.get(i);
				lastPageinfo.StringIndexStart=lastPageinfo.StringIndexFinish-StringCount+1;
				// The indent correction applies to a cut top line; one shown whole starts at 0.
				lastPageinfo.LastPageStringOffset=myViewOptions.SegmentIndent.getValue()&&StringOffset>0?StringOffset-(2-allString.get(lastPageinfo.StringIndexStart).spacelength):StringOffset;
				lastPageinfo.Verify();
				setPageChapterTitle(lastPageinfo);
				allPage.set(i, lastPageinfo);
				
				// When the page before current page 1 does not start at entry 0, every page moves
				// up one, leaving page 0 unused, and the caller receives the current page's new
				// number.
				if(currentpageindex==1&&lastPageinfo.StringIndexStart!=0){
					increaseallpageindex();
					currentpageindex++;
				}
				break;
			}
		}
		return currentpageindex;
	}
	/**
	 * readermode.get(0) says how the page is reached. When a current page is missing but the page
	 * after it exists, the page is built backward and readermode[0] becomes previous, so the
	 * caller reports through modifylastPage. stringaddindent records the spacelength that these
	 * reports use, so this call must precede the report for the same page.
	 */
	public List<String> getBookContent(int pageindex, int lines, int chars, List<ZLViewEnums.PageIndex> readermode) {
		MAXLINES_PERPAGE=lines;
		if(currentpageindex<pageindex)
			currentpageindex=pageindex;
		LogUtil.startTimeMillis("getBookContent");
		ZLViewEnums.PageIndex mode=readermode.get(0);
		LogUtil.writefile("Page="+String.valueOf(pageindex)+", mode="+mode.name()+"\r\n");
		List<String> resultarray= new ArrayList<String>();
		TxtPluginPage currentPage=null;
		if(mode==ZLViewEnums.PageIndex.first){
			currentPage=createFirstPage(lines);
		}else{
			currentPage=findPage(pageindex);
			if(currentPage==null){
				if((mode==ZLViewEnums.PageIndex.current)&&(findPage(pageindex+1)!=null)){
					currentPage=createLastPage(pageindex, lines, ZLViewEnums.PageIndex.previous);
					mode=ZLViewEnums.PageIndex.previous;
					readermode.set(0, mode);
				}else{
					if(mode==ZLViewEnums.PageIndex.next||mode==ZLViewEnums.PageIndex.current) currentPage=createNextPage(pageindex, lines,mode);
					else currentPage=createLastPage(pageindex, lines,mode);
				}
			}
		}
		if(currentPage==null){
			LogUtil.endTimeMillis("getBookContent");
			return resultarray;
		}
		// Forward pages show the first line from the cut onward; a continued line (offset above 0)
		// gets no indent.
		if((mode==ZLViewEnums.PageIndex.next||mode==ZLViewEnums.PageIndex.current||mode==ZLViewEnums.PageIndex.first)){
			if(currentPage.StringIndexStart>=0&&currentPage.StringIndexStart<allString.size()){
				String string2bemodified=allString.get(currentPage.StringIndexStart).string4display;
				if(currentPage.LastPageStringOffset<string2bemodified.length()){
					if(currentPage.LastPageStringOffset>0){
						String tobedisplay=string2bemodified.substring(currentPage.LastPageStringOffset, string2bemodified.length());		
						addstring2buffer(resultarray, tobedisplay, false);
					}else{
						addstring2buffer(resultarray,stringaddindent(string2bemodified,currentPage.StringIndexStart),true);
					}
				}else{
					LogUtil.tomodify("这里应该不操作！");
				}
			}else{
				Log.d("getBookContent", "出错了！");
			}
		}else{
			// A backward page shows its first line whole; the renderer decides how much of it
			// fits.
			if(currentPage.StringIndexStart>=0&&currentPage.StringIndexStart<allString.size()){
				addstring2buffer(resultarray,stringaddindent(allString.get(currentPage.StringIndexStart).string4display,currentPage.StringIndexStart),true);
			}
		}
		for(int i=currentPage.StringIndexStart+1;i<currentPage.StringIndexFinish&&(i<allString.size());i++){
			addstring2buffer(resultarray,stringaddindent(allString.get(i).string4display,i),true);
		}
		// The last line is whole on forward pages, where the renderer finds the cut. On backward
		// pages it is cut at NextPageStringOffset, which the next page already fixed; a negative
		// offset shows it whole.
		if((currentPage.StringIndexFinish<allString.size())&&(currentPage.StringIndexFinish>currentPage.StringIndexStart)){
			if((mode==ZLViewEnums.PageIndex.next||mode==ZLViewEnums.PageIndex.current||mode==ZLViewEnums.PageIndex.first)){
				addstring2buffer(resultarray,stringaddindent(allString.get(currentPage.StringIndexFinish).string4display,currentPage.StringIndexFinish),true);
			}else{
				String string2bemodified2=allString.get(currentPage.StringIndexFinish).string4display; 
				if(currentPage.NextPageStringOffset<0){
					addstring2buffer(resultarray,stringaddindent(string2bemodified2,currentPage.StringIndexFinish),true);
				}else if(currentPage.NextPageStringOffset<string2bemodified2.length()){
					String cutstring2=string2bemodified2.substring(0, currentPage.NextPageStringOffset);
					addstring2buffer(resultarray,stringaddindent(cutstring2,currentPage.StringIndexFinish),true);
				}else{
					addstring2buffer(resultarray, stringaddindent(string2bemodified2,currentPage.StringIndexFinish),true);
				}
			}
		}
		LogUtil.endTimeMillis("getBookContent");
		setPageChapterTitle(currentPage);
		return resultarray;
	}
	/**
	 * Takes the title of the chapter containing the page's first line, or "" when no chapter list
	 * is available.
	 */
	private void setPageChapterTitle(TxtPluginPage currentPage) {
		if((currentPage!=null))
			if(currentPage.StringIndexStart>=0&&currentPage.StringIndexStart<allString.size()){
				TxtPluginString currentstring=allString.get(currentPage.StringIndexStart);
				long bookoffset=currentstring.stringoffsetinfile;
				int chapterindex=getChapterIndexByOffset(bookoffset);
				if(chapterindex<0){
					currentPage.chaptertitle="";
				}else{
					currentPage.chaptertitle=chapterTitleArray.get(chapterindex);
				}
			}	
	}
	/**
	 * Trims whitespace at both ends and leading full-width spaces, records the count removed as
	 * spacelength, and prefixes two full-width spaces. Two full-width spaces, five letters and one
	 * trailing space give spacelength 3; the text in allString is left unchanged.
	 */
	private String stringaddindent(String displaystring,int stringindex){
		if(myViewOptions.SegmentIndent.getValue()){
			int lengthbefore=displaystring.length();
			displaystring = displaystring.trim();
			while((displaystring.length()>0)&&(displaystring.substring(0,1).equals("　"))){
				displaystring=displaystring.substring(1);
			}
			int lengthafter=displaystring.length();
			allString.get(stringindex).spacelength=lengthbefore-lengthafter;
			displaystring="　　"+displaystring;
		}
		return displaystring;
	}
	private void addstring2buffer(List<String> buffer, String tobedisplay, boolean addInputBuffer) {
		buffer.add(tobedisplay);
	}
	/**
	 * Builds a cursor from the page number, the file offset of the page's first line and the char
	 * offset into that line; returns null for an unknown page.
	 */
	public ZLTextWordCursor getCurrentPosition4Save(int pageindex) {
		ZLTextWordCursor result;
		TxtPluginPage currentPage=findPage(pageindex);
		if(currentPage==null)
			result=null;
		else{
			// A start beyond the parsed lines is pulled back to the last line.
			if(currentPage.StringIndexStart>=allString.size())currentPage.StringIndexStart=allString.size()-1;
			long stringoffsetinfile=0;
			if(allString.size()>0){
				TxtPluginString currentstring=allString.get(currentPage.StringIndexStart);
				stringoffsetinfile=currentstring.stringoffsetinfile;
			}
			result=new ZLTextWordCursor();
			result.setValue(pageindex, stringoffsetinfile,currentPage.LastPageStringOffset);
		}
		return result;
	}
	@Override
	public void readUids(Book book) throws BookReadingException {
	}
	@Override
	public String readAnnotation(ZLFile zlfile) {
		LogUtil.warning("readAnnotation");
		return null;
	}

	@Override
	public ZLImage readCover(ZLFile zlfile) {
		LogUtil.warning("readCover");
		return null;
	}

	@Override
	public void readMetainfo(Book book) throws BookReadingException {
	}

	@Override
	public Type type() {
		return null;
	}

	public final void addByteData(byte[] data, int offset, int length) {
    }

	CharsetDecoder myByteDecoder=null;
	/**
	 * Malformed or unmappable bytes are replaced rather than ending the decode with an error
	 * result.
	 */
	protected final CharsetDecoder createDecoder(String encoding)
			throws UnsupportedEncodingException {
		        return Charset
		                .forName(encoding)
		                .newDecoder()
		                .onMalformedInput(CodingErrorAction.REPLACE)
		                .onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	@Override
	public void detectLanguageAndEncoding(Book book) throws BookReadingException {
	}

	/**
	 * Opens page pagenumber at an arbitrary file offset. An offset within 1024 bytes of the end is
	 * moved back so at least 1024 bytes get read; a file shorter than that is read from 0.
	 */
	public void initRandomPage(int pagenumber, long offset,int LINESPERPAGE,
			int LINELEN) {
		LogUtil.startTime("preparePage");
		if(offset+1024>booksize)offset=booksize-1024;
		int firststringindex=findindex2insert(offset);
		// Past the file's start the offset may fall mid-line, so parsing skips to the first line break.
		boolean findstart=offset>0;
		if(firststringindex!=-1){
			TxtPluginString firststring=allString.get(firststringindex);
			if((offset>firststring.stringoffsetinfile)&&(offset-firststring.stringoffsetinfile<256)){
				offset=firststring.stringoffsetinfile;
				findstart=false;
			}
		}
		LogUtil.tomodify("preparePage");
		final ZLTextFixedPosition storedPosition =new ZLTextFixedPosition(pagenumber, offset, 0);
		cacheContent(currentBook.File.getPath(),storedPosition);
		initpage(storedPosition,firststringindex,findstart);
		// Other pages and the statistics are discarded, so neighbouring pages are rebuilt from
		// this one.
		DeleteAllPageExceptCurrent(pagenumber,pagerefreshreason.createpage);
		LogUtil.endTime("preparePage");		
	}
	/**
	 * Keeps only pages numbered currentpageindex and resets the statistics and maxpagecount. A
	 * ratio below 100 widens the line budget, so 32 lines at 75 become 42, and extends the kept
	 * page's finish to match; the page is then counted again.
	 */
	public void DeleteAllPageExceptCurrent(int currentpageindex, int scaleratio) {
		totalChars=0;
		totalPages=0;
		maxpagecount=0x12345678;
		for(int i=allPage.size()-1;i>=0;i--){
			if(allPage.get(i).PageIndex!=currentpageindex)
				allPage.remove(i);
			else{
				if(scaleratio<100){
					MAXLINES_PERPAGE=(MAXLINES_PERPAGE*100/scaleratio);
					allPage.get(i).StringIndexFinish=allPage.get(i).StringIndexStart+MAXLINES_PERPAGE;
				}
				allPage.get(i).CalculateCharsPerPage();
			}
		}
	}
	/**
	 * createpage keeps the budget (100); Indent and LineSpace use 90, configechanged 50 and
	 * fontchanged 75.
	 */
	public void DeleteAllPageExceptCurrent(int currentpageindex, pagerefreshreason reason) {
		int scaleratio=100;
		if(pagerefreshreason.createpage!=reason){
			if(pagerefreshreason.Indent==reason||pagerefreshreason.LineSpace==reason){
				scaleratio=90;
			}else if(pagerefreshreason.configechanged==reason){
				scaleratio=50;
			}else if(pagerefreshreason.fontchanged==reason){
				scaleratio=75;
			}
		}
		DeleteAllPageExceptCurrent(currentpageindex,scaleratio);
	}

	/**
	 * Chapter start offsets and titles as parallel lists; they are only ever appended together.
	 */
	private ArrayList<Integer> chapterOffsetArray=new ArrayList<Integer>();
	private ArrayList<String> chapterTitleArray=new ArrayList<String>();
	/**
	 * Raw chapter entries; null until fetched, or when the builder has none.
	 */
	private List<String> bookChapterList;
	
	/**
	 * 解析章节列表，得到章节及章节对应的offset
	 */
	public void analyseChapterContext() {
		if(bookChapterList!=null){
			// Entries have the form offset, tab, title; an entry without a tab is skipped, and a
			// non-numeric offset throws NumberFormatException. A repeated offset is skipped, so
			// repeated fetches add only new chapters. Leading full-width and ASCII spaces are
			// stripped from titles.
			for(int i = 0; i<bookChapterList.size(); i++){
				String strLine = bookChapterList.get(i);
				String[] lineStr = strLine.split("\t");
				if(lineStr.length<2){
					continue;
				}
				int chapterOffset=Integer.valueOf(lineStr[0]);
				if(!chapterOffsetArray.contains(chapterOffset)){
					chapterOffsetArray.add(Integer.valueOf(chapterOffset));
					String chaptertitle=lineStr[1];
					while(chaptertitle.length()>0&&(chaptertitle.substring(0, 1).equals("　")||chaptertitle.substring(0, 1).equals(" "))){
						chaptertitle=chaptertitle.substring(1);
					}
					chapterTitleArray.add(chaptertitle);
				}
			}
		}
	}
	
	/**
	 * 通过offset定位章节索引
	 * @param offset
	 */
	public int getChapterIndexByOffset(long offset){
		// Fetches the list on first use. Returns the last chapter whose start is not after offset,
		// assuming ascending starts: with starts 0, 5000 and 12000, offset 7000 gives 1. Anything
		// before the second start gives 0, and an empty list gives -1.
		if(bookChapterList!=null||getChapterList()){
			for(int i = 1; i < chapterOffsetArray.size(); i++){
				if(offset < chapterOffsetArray.get(i)){
					return i - 1;
				}
			}
			return chapterOffsetArray.size() - 1;
		}
		return -1;
	}
	
	/**
	 * 获取上一个章节的offset
	 */
	public int getLastChapterOffset(){
		// In the first chapter this returns that chapter's own start; with no chapters it returns
		// the saved offset.
		int chapterNO = calcCurrentChapter();
		final BookCollection collection = BookCollection.getInstance();
		final ZLTextFixedPosition storedPosition = collection.getStoredPosition(currentBook.getId());
		int offset=(int)(storedPosition!=null?storedPosition.getElementIndex():0);
		if(chapterOffsetArray.size()!=0){
			if(chapterNO==0){
				offset = chapterOffsetArray.get(chapterNO);
			}else{
				offset = chapterOffsetArray.get(chapterNO-1);
			}
		}
		return offset;
	}
	
	/**
	 * 获取下一个章节的offset
	 */
	public int getNextChapterOffset(){
		// In the last chapter this returns that chapter's own start; with no chapters it returns
		// the saved offset.
		int chapterNO = calcCurrentChapter();
		final BookCollection collection = BookCollection.getInstance();
		final ZLTextFixedPosition storedPosition = collection.getStoredPosition(currentBook.getId());
		int offset=(int)(storedPosition!=null?storedPosition.getElementIndex():0);
		if(chapterOffsetArray.size()!=0){
			if(chapterNO==chapterOffsetArray.size()-1){
				offset = chapterOffsetArray.get(chapterNO);
			}else{
				offset = chapterOffsetArray.get(chapterNO+1);
			}
		}
		return offset;
		
	}
	public boolean getChapterList(){
		// Returns false when the builder has no list for this book id.
		bookChapterList=ChapterBuilder.getBookChapters((int)currentBook.myId, null);
		if(bookChapterList==null){
			return false;
		}else{
			analyseChapterContext();
		}
		return true;
	}	
	
	/**
	 * 计算当前章节的顺序号
	 */
	public int calcCurrentChapter(){
		// Uses the saved reading position's file offset, not the page currently shown.
		final BookCollection collection = BookCollection.getInstance();
		final ZLTextFixedPosition storedPosition = collection.getStoredPosition(currentBook.getId());
		long offset = (int)(storedPosition!=null?storedPosition.getElementIndex():0);
		return getChapterIndexByOffset(offset);
	}
	
	/**
	 * The title is set on the page by getBookContent or modifylastPage; an unknown page gives "".
	 */
	public String getChapterTitle(int pagenumber){
		String result="";
		TxtPluginPage currentPage=findPage(pagenumber);
		if(currentPage!=null){
			result=currentPage.chaptertitle;
		}
		return result;
	}
	public String getChapterByOffset(int currentPageOffset){
		// Bounds-checked, so an offset with no chapter gives "".
		int chapterindex=getChapterIndexByOffset(currentPageOffset);
		if(chapterindex>=0&&chapterindex<chapterTitleArray.size()){
			return chapterTitleArray.get(chapterindex);
		}else{
			return "";
		}
	}	
}
