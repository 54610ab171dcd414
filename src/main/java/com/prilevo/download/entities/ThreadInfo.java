/*
 * Holds one thread's byte range and progress; finished is the only field that changes, advanced by
 * DownloadTask's threads and saved through ThreadDAOImpl. With start 100, end 199 and finished 40,
 * the thread resumes at byte 140 with 60 bytes left.
 */
package com.prilevo.download.entities;

/**
 * One download thread's share of a file: bytes start..end (inclusive) of url, of which finished
 * bytes are written to the local file fileName.
 */
public class ThreadInfo {
	private int id;
	private String url;
	private String fileName;
	private long start;
	private long end;
	private long finished;

	public ThreadInfo(int id, String url, String fileName, long start, long end, long finished) {
		this.id = id;
		this.url = url;
		this.fileName = fileName;
		this.start = start;
		this.end = end;
		this.finished = finished;
	}

	public int getId() { return id; }
	public String getUrl() { return url; }
	public String getFileName() { return fileName; }
	public long getStart() { return start; }
	public long getEnd() { return end; }
	public long getFinished() { return finished; }
	public void setFinished(long finished) { this.finished = finished; }
}
