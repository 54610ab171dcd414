/*
 * Declares storage operations for ThreadInfo records, keyed by download url plus thread id,
 * including their finished count.
 */
package com.prilevo.download.db;

import com.prilevo.download.entities.ThreadInfo;

import java.util.List;

public interface ThreadDAO {
	public void insertThread(ThreadInfo threadInfo);
	public void deleteThread(String url);
	public void updateThread(String url, int thread_id, long finished);
	public List<ThreadInfo> getThreadInfos(String url, String fileName);
	public boolean isExists(String url, int thread_id);
}
