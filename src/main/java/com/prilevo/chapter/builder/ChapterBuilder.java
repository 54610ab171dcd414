/*
 * Detects chapter heading lines in a plain-text book file and stores them as a per-book index
 * file, tracking each build and caching the results in memory. startBuild refuses books that are
 * already built or being built, marks the book in buildingBooks, and runs parse either on the
 * caller's thread or on a single worker thread. When the build ends,
 * removeBuildingBookAndExeRegistCall removes the mark and fires the callback registered for that
 * book. parse collects candidate rows, narrows them with filters that flag rows as not real, and
 * retries with other settings; save then writes the surviving rows, records a status of 1 or 2 in
 * the book collection, and caches the list. getBookChapters serves the cache, then the file, and
 * starts a build when the status is not yet positive. Every public method except main is
 * synchronized on the class, so they all share one lock with the worker's completion call.
 */
package com.prilevo.chapter.builder;

import android.util.Log;
import android.util.SparseArray;

import com.prilevo.download.services.DownloadService;
import com.zbar.lib.download.BufferedRandomAccessFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.geometerplus.fbreader.book.BookCollection;
import org.geometerplus.fbreader.book.IBookCollection;

public class ChapterBuilder {
	/**
	 * When true, xxcFile uses a fixed local directory instead of the download path, and the worker
	 * prints its timing to standard output.
	 */
	private static boolean fortest = false;
	/**
	 * Enables the extra passes in parse that fill qidianList and zonghengList; while false, only
	 * normalList is used.
	 */
	private static boolean useSpecial = false;
	/**
	 * cacheBookChapters evicts only when the size exceeds this value before a put, so the cache
	 * can hold 7 entries: at 7 one is removed and the put brings it back to 7.
	 */
	private final static int MaxCacheSize = 6;
	
	/**
	 * Presence of a key is the in-progress flag checked by startBuild and getBookChapters, and its
	 * value is the callback to fire when the build ends. ConcurrentHashMap rejects null values, so
	 * the empty placeholder callback is stored instead.
	 */
	private final static Map<Integer, BuilderCallback> buildingBooks = new ConcurrentHashMap<Integer, BuilderCallback>();
	/**
	 * SparseArray keeps its keys sorted, so removeAt(0) in cacheBookChapters drops the entry with
	 * the smallest book id.
	 */
	private final static SparseArray<List<String>> cacheBooksChapter = new SparseArray<List<String>>();
	/**
	 * There is one worker thread, so asynchronous builds run one at a time in submission order.
	 */
	private final static ExecutorService service = Executors.newSingleThreadExecutor();

	public static void main(String args[]) throws UnsupportedEncodingException {
		String fileName1 = "/private/var/root/Downloads/novel/莽荒记.txt";
		startBuild(false, fileName1, 100004, new BuilderCallback() {
			@Override
			public void callback(boolean success, String fileType) {
				System.out.println("构建结果：" + success);
				System.out.println("文件格式：" + fileType);
			}
		});
	}

	/**
	 * Scans for a fixed two-byte pair written as signed bytes; stopping at length - 1 keeps the i
	 * + 1 read in bounds.
	 */
	private static boolean containsZhangGBK(byte[] s1) {
		for (int i = 0; i < s1.length - 1; i++) {// 章 213 194
			if (s1[i] == -43 && s1[i + 1] == -62) {
				return true;
			}
		}
		return false;
	}

	private static boolean containsHuiGBK(byte[] s1) {
		for (int i = 0; i < s1.length - 1; i++) {// 回 187 216
			if (s1[i] == -69 && s1[i + 1] == -40) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This is the same scan for a three-byte sequence, so the loop stops at length - 2.
	 */
	private static boolean containsZhangUTF8(byte[] s1) {
		for (int i = 0; i < s1.length - 2; i++) {// 章 231 171 160
			if (s1[i] == -25 && s1[i + 1] == -85 && s1[i + 2] == -96) {
				return true;
			}
		}
		return false;
	}

	private static boolean containsHuiUTF8(byte[] s1) {
		for (int i = 0; i < s1.length - 2; i++) {// 回 229 155 158
			if (s1[i] == -27 && s1[i + 1] == -101 && s1[i + 2] == -98) {
				return true;
			}
		}
		return false;
	}

	private static boolean isSubBytes(byte[] s1, byte[] s2) {// s1 in s2满足返回true
		if (s1 == null || s2 == null || s1.length == 0 || s2.length == 0)
			return false;
		int subCyc = 0;
		boolean firstedOn = false;
		for (byte c2 : s2) {
			if (firstedOn) {
				subCyc++;
				if (subCyc < s1.length
						&& s1[subCyc] != c2)
						return false;
				if(subCyc == s1.length - 1){
					return true;
				}
			} else if (s1[0] == c2) {
				firstedOn = true;
			}
		}
		return true;
	}

	/***
	 * 返回目录,看startBuild
	 * 
	 * @param bookid
	 * @return
	 */
	public synchronized static List<String> getBookChapters(int bookid,
			BuilderCallback callback) {
		Log.i("获取目录", ":" + bookid);
		IBookCollection bookDB = BookCollection.getInstance();

		// save writes status 1 when it found chapters and 2 when it found none, so any positive
		// value means a build has finished.
		int status = bookDB.getBookChapterStatus(bookid);
		// This is checked before the status, so an in-progress book never starts a second build;
		// the caller gets null and the callback passed here is not registered.
		if (buildingBooks.containsKey(bookid)){
			Log.i("书目录分析未完成，正在分析中：", "" + bookid);
			return null;
		}
		// With no finished build, this starts an asynchronous build that will fire callback, then
		// returns null at once. If the book or its file is unknown, nothing is started.
		if (status <= 0) {
			Log.i("书目录分析未完成，重新分析：", "" + bookid);
			if (bookDB.getBookById(bookid) != null &&  bookDB.getBookById(bookid).File != null){
				startBuild(false,
						bookDB.getBookById(bookid).File.getPath(), bookid,
						callback);
			}
			return null;
		}

		List<String> cacheCpts = null;
		try {
			// The cache is tried first. On a miss, the index file is read in gbk, the charset save
			// writes it in, and then cached. A book with status 2 yields an empty list rather than
			// null.
			cacheCpts = cacheBooksChapter.get(bookid);
			if (cacheCpts != null) {
				Log.i("getBookChapters:", "Cache 命中目录，书号：" + bookid);
				return cacheCpts;
			} else {
				Log.i("getBookChapters:", "Read file 目录：" + bookid);
				List<String> chapters = FileUtils.readLines(xxcFile(bookid),
						"gbk");
				cacheBookChapters(bookid, chapters);
				return chapters;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("ChapterBuilder.getBookChapters:", e.getMessage());
		}
		return null;
	}

	/**
	 * Stored while a build runs so there is always a callback to invoke; it does nothing.
	 */
	private final static BuilderCallback emptyBuildCallback(){
		return new BuilderCallback() {    
			@Override
			public void callback(boolean success, String fileType) {
				//needn't any...
			}
		};
	}
	/****
	 * 构建目录，目录已存在或正在分析中时忽略
	 * 参数：书目录文件名称
	 * 书id
	 * ************构建结束时执行注册的BuilderCallback
	 */
	synchronized public static void startBuild(boolean sync, final String fileName,
			final int bookid, BuilderCallback callback) {
		// Returns without marking the book or calling callback.
		if (fileName == null || fileName.length() == 0)
			return;
		
		IBookCollection bookDB = BookCollection.getInstance();
		int status = bookDB.getBookChapterStatus(bookid);
		// For a positive status nothing is done and callback is never invoked.
		if (status > 0) {
			Log.i("ChapterBuilder.startBuild", bookid + " 的目录已经存在！");
			return;
		}
		if(buildingBooks.containsKey(bookid)){
			Log.i("ChapterBuilder.startBuild", bookid + " 的目录正在分析中！");
			return;
		}
		
		// The mark must come first, because registEveWhenBuildOver only replaces an existing
		// entry; a null callback becomes the empty one.
		buildingBooks.put(bookid, emptyBuildCallback());
		registEveWhenBuildOver(bookid, callback);
		
		// Synchronous mode parses on the caller's thread while holding the class lock, so other
		// synchronized calls wait for the whole parse.
		if (sync) {
			String fileType = null;
			try {
				// The first pass uses gbk with the plain keyword filter on and the L1 filter off;
				// parse itself may retry with utf-8 or with the L1 filter.
				fileType = parse(true, fileName, bookid, "gbk", true, true, true, true,
						false);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A non-null encoding from parse means chapters were found; the mark is cleared and
			// the callback fired even after an exception.
			removeBuildingBookAndExeRegistCall(bookid, (fileType != null), fileType);
		} else {
			// The callback fires at most once. After a normal finish the task returns early;
			// otherwise it falls through to the failure call below, which finds the key already
			// gone if it was removed.
			service.submit(new Runnable() {
				@Override
				public void run() {
					try {
						long start = System.currentTimeMillis();
						String fileType = parse(true, fileName, bookid, "gbk",
								true, true, true, true, false);
						
						Log.i("removeBuildingBookAndExeRegistCall:", ""
								+ bookid);
						removeBuildingBookAndExeRegistCall(bookid,
								(fileType != null), fileType);
						
						long end = System.currentTimeMillis();
						Log.i("Chapter parse used ms:", "" + (end - start));
						if (fortest)
							System.out
									.println("Chapter Builder used ms:"
											+ (end - start));
						return;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}catch (Throwable e) {
						e.printStackTrace();
						Log.i("error where build chapters:", e.toString());
					}
					removeBuildingBookAndExeRegistCall(bookid,
							(false), null);
				}
			});
		}
	}

	/***
	 * 分析
	 * 
	 * @param first   失败后是否再用另一组过滤条件分析一次，防止无限递归
	 * @param fileName
	 *            文件路径
	 * @param coding
	 *            文件的编码
	 * @param bySame_2_3
	 *            按照每行数据全局比较
	 * @param byIndex
	 *            在过滤掉比较过的数据后，按照目录索引过滤,小于200字索引的全报false
	 * @param byLineNo
	 *            按照行号过滤
	 * @param byKeyword
	 *            关键字过滤
	 * @param byKeyword_L1
	 *            L1关键字过滤
	 * @return 使用的编码，没有分析到目录返回null
	 */
	private static String parse(boolean first, final String fileName,
			final int bookid, String coding, boolean bySame_2_3,
			boolean byIndex, boolean byLineNo, boolean byKeyword,
			boolean byKeyword_L1) throws UnsupportedEncodingException,
			FileNotFoundException {
		// Reads the file line by line and skips any line shorter than 2 or longer than 60 chars as
		// body text. A remaining line becomes a Cpt row in normalList if it holds the heading byte
		// pattern for the current encoding or starts with a digit. Each row keeps its 1-based line
		// number and the offset where its line begins.
		long start = System.currentTimeMillis();
		// 解析
		int lineNo = 0;
		// Updated after every line, skipped or not, so a row's index is the file offset at which
		// its own line starts.
		long index = 0;
		BufferedRandomAccessFile reader = null;
		List<Cpt> normalList = new ArrayList<Cpt>();
		List<Cpt> qidianList = new ArrayList<Cpt>();
		List<Cpt> zonghengList = new ArrayList<Cpt>();
		
		boolean isNormalBook = true;
		boolean isQidianBook = true;
		boolean isZonghengBook = true;
		boolean firstZongheng = true;
		
		String preLine = "";
		boolean zhNextRow = false;
		
		// The length check counts one char per raw byte, and a double-byte encoding such as gbk
		// uses two bytes per Chinese character, hence 30 * 2.
		int chapterMaxSize = 30, chapterMaxByteSize = chapterMaxSize * 2, mayChapterCounter = 0;
		try {
			reader = new BufferedRandomAccessFile(new File(fileName), "r");
			// 分行
			boolean isGBK = coding.equalsIgnoreCase("gbk");
			String rawLine = null;
			// Each line is turned back into raw bytes with ISO-8859-1, which maps one char to one
			// byte, and only then decoded with coding.
			while (null != (rawLine = reader.readLine())) {
				lineNo++;
				if (rawLine.length() > chapterMaxByteSize
						|| rawLine.length() < 2) {// GBK字节数大于30字当成正文跳过目录的识别
					index = reader.getFilePointer();
					continue;
				}
				mayChapterCounter++;
				String line = "";
				if (isGBK ? containsZhangGBK(rawLine.getBytes("8859_1"))
						: containsZhangUTF8(rawLine.getBytes("8859_1"))) { // 保留可能包含章
					line = new String(rawLine.getBytes("8859_1"), coding);
					normalList.add(Cpt.of(line, lineNo, index));
				} else if (firstCharIsNumber(rawLine)) {
					line = new String(rawLine.getBytes("8859_1"), coding);
					normalList.add(Cpt.ofNumeric(line, lineNo, index));
				}

				// 前1000行没有可能的目录行就停止读取
				if (lineNo == 1000 && normalList.isEmpty()) {
					break;
				}
				index = reader.getFilePointer();
				
				/**************定制版：针对起点中文网等提取******************/
				if(useSpecial){
					// The loop body runs once; each break just skips the remaining checks.
					while (true) {
						if (isQidianBook
								&& line
										.matches("更新时间\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}  字数：\\d+")) {
							qidianList.add(Cpt.of(preLine, lineNo, index));
							isZonghengBook = false;
							isNormalBook = false;
							break;
						}
						if (isZonghengBook && zhNextRow && line.length() > 0) {// 书开始
							if(firstZongheng){
								if(!normalList.isEmpty()){
									zonghengList.add(normalList.get(0));
									firstZongheng = false;
								}
							}
							
							zonghengList.add(Cpt.of(line, lineNo, index));
							zhNextRow = false;
						}
						if (isZonghengBook
								&& line.equals("本书纵横中文网首发，欢迎读者登录www.zongheng.com查看更多优秀作品。")) {// 书结束
							zhNextRow = true;
							isQidianBook = false;
							isNormalBook = false;
						}
						break;
					}
					preLine = line;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			IOUtils.closeQuietly(reader);
		}
		long endOfGBK = System.currentTimeMillis();

		// 第一次编码为gbk，没构建出来就递归转utf8
		if (coding.equalsIgnoreCase("gbk") && qidianList.isEmpty() && zonghengList.isEmpty() && normalList.isEmpty()) {
			Log.d("ChapterBuilder builder of GBK used ms:", "" + (endOfGBK - start));
			Log.d("ChapterBuilder parse utf8:", "都没分析到目录，有乱码可能，更换utf8编码重新分析!");
			return parse(true, fileName, bookid, "utf-8", true, true, true,
					true, false);
		}

		// Each filter only flags rows, never removes them. Later filters still see every row, and
		// the line and offset filters compare against the last row still real.
		if (!normalList.isEmpty()) {
			if (byKeyword) {
				filterByKeyword(normalList);
			}
			if (byKeyword_L1) {
				filterByKeyword_L1(normalList);
			}
			if (byLineNo) {
				filterSameByLineNo(normalList);
			}
			if (byIndex) {
				filterSameByIndex(normalList);
			}
			if (bySame_2_3) {
				filterBySame(normalList);
			}
			// If half or more of the rows are flagged, the first attempt retries once with the L1
			// filter in place of the plain keyword filter; first = false stops further retries. A
			// utf-8 pass also starts with first = true, so it may retry as well.
			if (!checkPass(normalList) && first) {
				return parse(false, fileName, bookid, coding, true, true, true,
						false, true);
			}
		}
		if (!normalList.isEmpty()) {
			normalList = getRealList(normalList);
		}
		List<Cpt> usefullList = null;
		
		/**************定制版：针对起点中文网等提取******************/
		if(useSpecial){
			if(isNormalBook) {
				usefullList = normalList;
			}else{
				List<Cpt> zhandianList = null;
				if(isZonghengBook)
					zhandianList = zonghengList; 
				if(isQidianBook)
					zhandianList = qidianList;
				
				// If one list is empty, the other is used. Otherwise normalList wins only with
				// more than 20 extra rows: 150 against 120 gives 30 and keeps normalList, while
				// 130 against 120 keeps the site list.
				if (normalList.isEmpty() || zhandianList.isEmpty()) {
					usefullList = (normalList.isEmpty() ? zhandianList : normalList);
				} else {
					usefullList = ((normalList.size() - zhandianList.size()) > 20) ? 
							normalList : zhandianList;
				}
			}
		}else{
			usefullList = normalList;
		}

		long endOfBuild = System.currentTimeMillis();
		Log.i("Chapter Builder used:", (endOfBuild - start) + "ms");

		// 保存
		save(usefullList, fileName, bookid);
		long endOfSave = System.currentTimeMillis();
		Log.i("Chapter Save used:", (endOfSave - endOfBuild) + "ms");
		Log.i("Chapter total used:", (endOfSave - start) + "ms");
		if (usefullList != null && !usefullList.isEmpty()) {
			Log.i("Chapter rows total/may/real",
					lineNo + "/" + mayChapterCounter + "/" + usefullList.size());
			return coding;
		} else {
			return null;
		}
	}

	/**
	 * Compares the first raw byte with the ASCII digits; parse passes only lines of at least 2
	 * chars, so index 0 exists.
	 */
	private static boolean firstCharIsNumber(String rawLine) {
		try {
			byte c = rawLine.getBytes("8859_1")[0];
			return (c >= '0' && c <= '9');
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static List<Cpt> getRealList(List<Cpt> normalList) {
		List<Cpt> realList = new ArrayList<Cpt>();
		for (Cpt row : normalList) {
			if (row.real) {
				realList.add(row);
			}
		}
		return realList;
	}

	/**
	 * Passes when fewer than half the rows are flagged: with 10 rows, 5 flagged gives 0.5 and
	 * fails, while 4 flagged gives 0.4 and passes. parse calls it only on a non-empty list.
	 */
	private static boolean checkPass(List<Cpt> list) {// 不合格通过false
		double unpassCount = 0;
		for (Cpt row : list) {
			if (!row.real)
				unpassCount++;
		}
		return (Double.valueOf(unpassCount) / Double.valueOf(list.size())) < 0.5;
	}

	// 标记匹配不上关键字的非数字行
	private static void filterByKeyword(List<Cpt> list) {
		for (Cpt row : list) {
			if (!row.isNumeric)
				if (!row.isOk()) {
					row.toNotReal();
				}
		}
	}

	// 标记匹配不上L1关键字的非数字行
	private static void filterByKeyword_L1(List<Cpt> list) {
		for (Cpt row : list) {
			if (!row.isNumeric)
				if (!row.isOk_L1()) {
					row.toNotReal();
				}
		}
	}

	// 删除全文重复的行
	private static void filterBySame(List<Cpt> list) {
		// Relies on the equals and hashCode of Cpt: the first row of each equal group stays and
		// every later one is flagged.
		Set<Cpt> set = new HashSet<Cpt>();
		for (Cpt df : list) {
			if (df != null) {
				boolean addOK = set.add(df);
				if (!addOK) {
					df.toNotReal();
				}
			}
		}
	}

	/***
	 * 删除与上一个目录行相距不足3行的行
	 * 
	 * @param list
	 */
	private static void filterSameByLineNo(List<Cpt> list) {
		Cpt preCpt = null;
		for (Cpt cp : list) {
			if (preCpt != null) {
				if (cp.lineNo - preCpt.lineNo < 3) {
					cp.toNotReal();
				}
			}
			if (cp.real)
				preCpt = cp;
		}
	}

	/***
	 * 删除目录和正文区分不大的行,标准200字节
	 * 
	 * @param list
	 */
	private static void filterSameByIndex(List<Cpt> list) {
		// Same scheme on byte offsets: rows at offsets 1000 and then 1150 flag the second, since
		// it is only 150 bytes away.
		Cpt preCpt = null;
		for (Cpt cp : list) {
			if (preCpt != null) {
				if (cp.index - preCpt.index < 200) {
					cp.toNotReal();
				}
			}
			if (cp.real)
				preCpt = cp;
		}
	}

	/***
	 * 过滤错误数据
	 * 
	 * @param list
	 */
	private static void filter(List<Cpt> list) {
		Cpt preCpt = null;
		for (Cpt cp : list) {
			if (preCpt != null && preCpt.real && preCpt.isNext(cp) || cp.chapter.contains("第一章")) {
				continue;
			}

			cp.toReal();
			preCpt = cp;
		}
	}

	/***
	 * 保存到
	 * 
	 * @param list
	 * @param fileName
	 * @param bookid
	 */
	private static void save(List<Cpt> list, String fileName, int bookid) {
		// Each real row goes through Chapter and becomes one CRLF-separated gbk line. A write
		// failure is only printed, and the status and cache are still updated.
		List<String> chapters = new ArrayList<String>();
		if (list != null && !list.isEmpty()) {
			for (Cpt row : list) {
				if (row.real) {
					chapters.add(Chapter.valueof(row).toString());
				}
			}
		}
		// 保存到文件
		try {
			FileUtils.writeLines(xxcFile(bookid), "gbk", chapters, "\r\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 并更新数据库中的目录状态
		IBookCollection bookDB = BookCollection
				.getInstance();

		// Status 1 means chapters were found and 2 means none were; both stop further builds.
		bookDB.updateBookChapterStatus(bookid,
				((chapters != null && !chapters.isEmpty())) ? 1 : 2);

		cacheBookChapters(bookid, chapters);
	}

	private final synchronized static void cacheBookChapters(int bookid, List<String> chapters) {
		// 缓存构建好的新书bookid目录,注意顺序和Cache最大数
		if (cacheBooksChapter.size() > MaxCacheSize) {
			Log.i("save:", "目录缓冲删除一个");
			cacheBooksChapter.removeAt(0);
		}
		Log.i("save:", "目录缓冲池数据量：" + cacheBooksChapter.size());
		cacheBooksChapter.put(bookid, chapters);
	}

	/**
	 * Drops the cached list and fires any pending callback with failure. A build already queued or
	 * running continues, and its own completion call then finds no entry and does nothing.
	 */
	synchronized public static final void removeBook(int bookid){
		cacheBooksChapter.remove(bookid);
		removeBuildingBookAndExeRegistCall(bookid, false, null);
	}
	
	/**
	 * The index is bookid.xxc in an xxc folder under the download path; mkdir creates only that
	 * last folder.
	 */
	private static File xxcFile(int bookid) {
		String path = null;
		if (fortest)
			path = "/private/var/root/Downloads/novel";
		else
			path = DownloadService.DOWNLOAD_PATH + File.separator + "xxc";
		File dir = new File(path);
		if (!dir.exists())
			dir.mkdir();
		path = path + File.separator + bookid + ".xxc";
		return new File(path);
	}

	/**
	 * Only replaces the callback of a book already marked as building, so it has no effect when no
	 * build runs; a later call overwrites an earlier callback.
	 */
	synchronized public static void registEveWhenBuildOver(int bookid, BuilderCallback callback){
		if(buildingBooks.containsKey(bookid))
			buildingBooks.put(bookid, (callback == null)? emptyBuildCallback() : callback);
	}
	
	/**
	 * Keeps the in-progress mark but swaps in the empty callback, so the build still ends normally
	 * and notifies no one.
	 */
	synchronized public static void unregistEveWhenBuildOver(int bookid){
		if(buildingBooks.containsKey(bookid))
			buildingBooks.put(bookid, emptyBuildCallback());
	}
	
	/*****
	 * 移除正在构建的书并执行其注册的BuilderCallback
	 * @param bookid
	 * @param success
	 * @param fileType
	 */
	synchronized public static void removeBuildingBookAndExeRegistCall(int bookid,boolean success, String fileType) {
		if (buildingBooks.containsKey(bookid)) {
			Log.i("EXE BuilderCallback", ":" + bookid);
			// The key is removed before the callback runs, so the callback already sees the book
			// as no longer building. It runs while holding the class lock, and any exception it
			// throws is only printed.
			BuilderCallback callback = buildingBooks.get(bookid);
			if(callback != null){
				try {
					buildingBooks.remove(bookid);
					callback.callback(success, fileType);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
