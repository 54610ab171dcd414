/*
 * Runs one file download as several Runnables on a shared thread pool. download loads each
 * thread's range from the DAO or creates the ranges, sums their saved progress and submits them.
 * Each DownloadThread fetches what remains of its range, reports bytes through addProgress and
 * saves its finished count, and the last thread to complete triggers the finish broadcast in
 * checkCompleted. Pause and cancel are volatile flags checked between reads, and the first failure
 * sets the pause flag through fail so the other threads stop too.
 */
package com.prilevo.download.services;

import android.content.Intent;
import android.os.Bundle;

import com.prilevo.download.db.ThreadDAO;
import com.prilevo.download.db.ThreadDAOImpl;
import com.prilevo.download.entities.FileInfo;
import com.prilevo.download.entities.ThreadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads one file into its saved path with HTTP Range requests, split over some threads. Each
 * thread's progress is stored (ThreadDAO), so a paused task resumes in a new task where it stopped;
 * a cancelled one drops its progress and its partial file.
 */
public class DownloadTask {
	/**
	 * Static, so every task submits to one pool. A cached pool reuses idle threads and otherwise
	 * starts a new one for each runnable.
	 */
	public static ExecutorService sExecutorService = Executors.newCachedThreadPool();

	private final DownloadService mService;
	private final FileInfo mFileInfo;
	private final int mThreadCount;
	private final ThreadDAO mDao;
	private final List<DownloadThread> mThreads = new ArrayList<DownloadThread>();
	private long mFinished = 0;
	/**
	 * Starting at -1 makes the first addProgress broadcast even when the percentage is 0.
	 */
	private int mPercent = -1;
	private boolean mCompleted = false;
	/**
	 * volatile because these flags are written on the caller's thread or in fail and read by pool
	 * threads without the lock.
	 */
	private volatile boolean mIsPause = false;
	private volatile boolean mIsCancel = false;

	public DownloadTask(DownloadService service, FileInfo fileInfo, int threads) {
		mService = service;
		mFileInfo = fileInfo;
		mThreadCount = threads;
		mDao = new ThreadDAOImpl(service);
	}

	public void download() {
		String url = mFileInfo.getUrl();
		String file = mFileInfo.getSavedPath();
		List<ThreadInfo> infos = mDao.getThreadInfos(url, file);
		// An empty list means no saved ranges exist for this url and file, so the ranges are split
		// afresh.
		if (infos.isEmpty()) {
			// progress of another local file (an earlier try) is of no use here
			mDao.deleteThread(url);
			long length = mFileInfo.getLength();
			long block = length / mThreadCount;
			for (int i = 0; i < mThreadCount; i++) {
				// Length 1000 over 3 threads gives block 333 and the ranges 0..332, 333..665 and
				// 666..999. The last thread takes the remainder.
				long end = (i == mThreadCount - 1) ? length - 1 : (i + 1) * block - 1;
				ThreadInfo info = new ThreadInfo(i, url, file, i * block, end, 0);
				mDao.insertThread(info);
				infos.add(info);
			}
		}
		for (ThreadInfo info : infos) {
			// mFinished starts from the saved progress, so the percentage continues from where it
			// stopped.
			mFinished += info.getFinished();
			mThreads.add(new DownloadThread(info));
		}
		// Every thread is added before any is started, so checkCompleted always sees the full
		// list.
		for (DownloadThread thread : mThreads) {
			sExecutorService.execute(thread);
		}
	}

	public void setPause(boolean pause) {
		// Each thread checks this between reads; once a thread sees it, it saves its progress and
		// ends.
		mIsPause = pause;
	}

	public synchronized void cancel() {
		// Sharing the lock with checkCompleted means that a download already marked complete keeps
		// its file.
		if (mCompleted)
			return;
		mIsCancel = true;
		dropProgress();
	}

	private synchronized void dropProgress() {
		mDao.deleteThread(mFileInfo.getUrl());
		new File(mFileInfo.getSavedPath()).delete();
	}

	private synchronized void addProgress(int bytes) {
		mFinished += bytes;
		// Length 2000 with mFinished 999 gives 49. A broadcast goes out only when the whole
		// percentage changes, so there are at most 101 per run.
		int percent = (int) (mFinished * 100 / mFileInfo.getLength());
		if (percent != mPercent && !mIsCancel) {
			mPercent = percent;
			mFileInfo.setFinished(percent);
			Intent intent = new Intent(DownloadService.ACTION_UPDATE);
			intent.putExtra("id", mFileInfo.getId());
			intent.putExtra("finished", (long) percent);
			mService.sendBroadcast(intent);
		}
	}

	private synchronized void checkCompleted() {
		for (DownloadThread thread : mThreads) {
			// The method returns early while any thread is not done, so only the last thread to
			// finish goes further.
			if (!thread.mDone)
				return;
		}
		// mCompleted makes the finish broadcast happen at most once.
		if (mCompleted || mIsCancel)
			return;
		mCompleted = true;
		// Deleting the rows makes the next download of this url start with new ranges.
		mDao.deleteThread(mFileInfo.getUrl());
		mFileInfo.setFinished(100);
		Intent intent = new Intent(DownloadService.ACTION_FINISH);
		Bundle bundle = new Bundle();
		bundle.putParcelable("fileInfo", mFileInfo);
		intent.putExtras(bundle);
		mService.sendBroadcast(intent);
	}

	/** The first failure stops the other threads as a pause does, keeping their progress. */
	private synchronized void fail() {
		// Only the first failure broadcasts the error, and there is none if the task was already
		// paused.
		if (mIsPause)
			return;
		mIsPause = true;
		mService.sendBroadcast(new Intent(DownloadService.ACTION_CONNECT_ERROR));
	}

	private class DownloadThread implements Runnable {
		private final ThreadInfo mInfo;
		/**
		 * volatile because the pool thread writes it and checkCompleted reads it from whichever
		 * thread finishes last.
		 */
		volatile boolean mDone = false;

		DownloadThread(ThreadInfo info) {
			mInfo = info;
		}

		@Override
		public void run() {
			long end = mInfo.getEnd();
			// pos is the resume point, the first byte not yet written.
			long pos = mInfo.getStart() + mInfo.getFinished();
			try {
				// Connecting is skipped when the range is already complete or the task has
				// stopped. The code still falls through to saving progress and the completion
				// check.
				if (pos <= end && !mIsPause && !mIsCancel) {
					HttpURLConnection conn = (HttpURLConnection) new URL(mInfo.getUrl()).openConnection();
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(10000);
					// The Range header is inclusive at both ends. For example, pos 140 and end 199
					// send "bytes=140-199".
					conn.setRequestProperty("Range", "bytes=" + pos + "-" + end);
					try (InputStream in = conn.getInputStream();
							RandomAccessFile raf = new RandomAccessFile(mInfo.getFileName(), "rw")) {
						// Mode "rw" creates the file if it is missing. Each thread has its own
						// handle and writes only its own range.
						raf.seek(pos);
						byte[] buffer = new byte[8192];
						int n;
						while (pos <= end && !mIsPause && !mIsCancel
								&& (n = in.read(buffer, 0, (int) Math.min(buffer.length, end - pos + 1))) != -1) {
							raf.write(buffer, 0, n);
							pos += n;
							// The in-memory count is updated for every chunk, but it reaches the
							// database only after the loop or on failure.
							mInfo.setFinished(pos - mInfo.getStart());
							addProgress(n);
						}
					}
				}
				// After a cancel nothing is saved; the finally block drops the progress.
				if (mIsCancel)
					return;
				mDao.updateThread(mInfo.getUrl(), mInfo.getId(), mInfo.getFinished());
				if (mIsPause)
					return;
				// If the stream ended before end without a pause, the catch below treats it as a
				// failure.
				if (pos <= end)
					throw new IOException("connection closed at " + pos);
				// mDone is set before checkCompleted so that this thread counts as done in its own
				// check.
				mDone = true;
				checkCompleted();
			} catch (IOException e) {
				if (!mIsCancel) {
					// Progress is saved on failure so that a resumed task continues from the last
					// written byte.
					mDao.updateThread(mInfo.getUrl(), mInfo.getId(), mInfo.getFinished());
					fail();
				}
			} finally {
				if (mIsCancel)
					dropProgress();
			}
		}
	}
}
