/*
 * Runs downloads as an Android service driven by Intent actions that carry a FileInfo under
 * "fileInfo". ACTION_START runs InitThread on DownloadTask's shared executor to read the remote
 * length and pre-size the local file. It then posts MSG_INIT to the handler, which creates and
 * starts a DownloadTask, stores it in mTasks by file id and broadcasts ACTION_START. ACTION_UPDATE
 * posts MSG_INIT directly and skips the probe. Pause and stop look up the task by id in mTasks.
 * Connection failures are broadcast as ACTION_CONNECT_ERROR.
 */
package com.prilevo.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.prilevo.download.entities.FileInfo;
import com.zbar.lib.ResultActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookCollection;
import org.json.JSONArray;
import org.json.JSONException;

public class DownloadService extends Service {
	public static final String DOWNLOAD_PATH = Environment.getExternalStorageDirectory() + "/xxReader";
    public static final String ACTION_START = "ACTION_START";
    public static final String ACTION_STOP = "ACTION_STOP";
    public static final String ACTION_PAUSE = "ACTION_PAUSE";
    public static final String ACTION_UPDATE = "ACTION_UPDATE";
    public static final String ACTION_FINISH = "ACTION_FINISH";
    public static final String ACTION_CONNECT_ERROR = "ACTION_CONNECT_ERROR";
    public static final int MSG_INIT = 0;
    // init task
  	private InitThread mInitThread = null;
  	// all downloading tasks
  	private Map<String, DownloadTask> mTasks = new LinkedHashMap<String, DownloadTask>();
  	// handler
  	private final DownloadServiceHandler mHandler = new DownloadServiceHandler(this);
  	/**
  	 * The weak reference lets the service be collected while messages are still queued, so
  	 * handleMessage checks for null first.
  	 */
  	private static class DownloadServiceHandler extends Handler {
  		private WeakReference<DownloadService> mDownloadService;
  		
  		public DownloadServiceHandler(DownloadService service) {
  			mDownloadService = new WeakReference<DownloadService>(service);
  		}
  		
		@Override
		public void handleMessage(Message msg) {
			DownloadService service = mDownloadService.get();
			if (service == null) {
				Log.e("DownoadService", "DownloadService is null.");
				return;
			}
			Map<String, DownloadTask> tasks = service.getTasks();
			switch(msg.what) {
			case MSG_INIT:
				FileInfo fileInfo = (FileInfo)msg.obj;
			
				//start download thread
				DownloadTask task = new DownloadTask(service, fileInfo, 1);
				// The task is stored only after download() is called, so a pause or stop that
				// looks up this id before then finds nothing.
				task.download();
				tasks.put(fileInfo.getId(), task);
				
				// send broadcast to update the UI
				Intent intent = new Intent(ACTION_START);
				Bundle bundle = new Bundle();
				bundle.putParcelable("fileInfo", fileInfo);
				intent.putExtras(bundle);
				service.sendBroadcast(intent);
				break;
			}
		}
  	}
  	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent can arrive when the system restarts the service. It is ignored, and the
		// service asks to be restarted again.
		if (intent == null) {
			Log.d("onStartCommand", "intent == null");
			return START_STICKY_COMPATIBILITY;
		}
		
		FileInfo fileInfo = (FileInfo) intent.getParcelableExtra("fileInfo");
		
		if (ACTION_START.equals(intent.getAction())) {
			mInitThread = new InitThread(fileInfo);
			DownloadTask.sExecutorService.execute(mInitThread);
		} else if (ACTION_UPDATE.equals(intent.getAction())) {
			mHandler.obtainMessage(MSG_INIT, fileInfo).sendToTarget();
		} else if (ACTION_PAUSE.equals(intent.getAction())) {
			// A pause for an id with no task, for example one still in InitThread, is dropped.
			DownloadTask task = mTasks.get(fileInfo.getId());
			if (task != null)
				task.setPause(true);
		} else if (ACTION_STOP.equals(intent.getAction())) {
			deleteDownload(fileInfo);
		} else if (ACTION_CONNECT_ERROR.equals(intent.getAction())) {
			sendBroadcast(new Intent(ACTION_CONNECT_ERROR));
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void deleteDownload(FileInfo fileInfo) {
		DownloadTask task = mTasks.get(fileInfo.getId());
		if (task != null) {
			task.cancel();
		}
	}

	// fetches the file length and prepares the local file before the download starts
	class InitThread extends Thread {
        private FileInfo mFileInfo = null;
        public InitThread(FileInfo mFileInfo) {
        	this.mFileInfo = mFileInfo;
        }
        @Override
        public void run() {
        	HttpURLConnection conn = null;
        	RandomAccessFile raf = null;
        	try {
				URL url = new URL(mFileInfo.getUrl());
				conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(3000);
				conn.setRequestMethod("GET");
				int length = -1;
				// Any status other than 200 leaves length at -1, which below counts as an empty
				// file.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					length = conn.getContentLength();
				}
				File dir = new File(DOWNLOAD_PATH);
				if (!dir.exists())
					dir.mkdir();
				
				String extensionName = FileInfo.getExtensionName(mFileInfo.getPath());
				// getNewFileName receives the full target path built from the folder, file name
				// and extension.
				String fileName = ResultActivity.getNewFileName(DOWNLOAD_PATH + File.separator + mFileInfo.getFileName() + extensionName);
				File file = new File(fileName);
				// The canonical-path check rejects names that resolve outside the download folder.
				// The IOException takes the error broadcast below.
				if (!isInsideDir(dir, file)) {
					throw new IOException("File name outside download folder: " + fileName);
				}
				mFileInfo.setSavedPath(fileName);
				
				// A zero or unknown length creates an empty file and reports it finished at once,
				// with no DownloadTask.
				if (length <= 0) {
					file.createNewFile();
					Intent intent = new Intent(ACTION_FINISH);
					Bundle bundle = new Bundle();
					bundle.putParcelable("fileInfo", mFileInfo);
					intent.putExtras(bundle);
					sendBroadcast(intent);
					return;
				}
				
				// Pre-sizes the local file to the full length before any data is written.
				raf = new RandomAccessFile(file, "rwd");
				raf.setLength(length);
				mFileInfo.setLength(length);
				// The task is created on the handler's thread, not on this worker thread.
				mHandler.obtainMessage(MSG_INIT, mFileInfo).sendToTarget();
			} catch (IOException e) {
				sendBroadcast(new Intent(ACTION_CONNECT_ERROR));
				Log.d("test", "connection error");
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					conn.disconnect();
					if (raf != null)
						raf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
        }
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * The separator is appended so a sibling folder sharing the prefix does not pass:
	 * "/sd/xxReader2/a" does not start with "/sd/xxReader/". Canonical paths resolve ".." segments
	 * first.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Builds a JSON array from up to 9 recently opened books. Each entry uses a fresh random UUID
	 * with the book's title, file size and path, and an entry whose JSON fails is skipped.
	 */
	public static String getBooksJsonString(String ipAddress) {
		List<Book> bookList = BookCollection.getInstance().recentlyOpenedBooks(9);
		JSONArray array = new JSONArray();
		for (Book book : bookList) {
			FileInfo bookInfo = new FileInfo(UUID.randomUUID().toString(), "", book.getTitle(), book.File.size(), 0, book.File.getPath());
			try {
				array.put(bookInfo.toJSON());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array.toString();
	}
	
	public Map<String, DownloadTask> getTasks() {
		return this.mTasks;
	}
}
