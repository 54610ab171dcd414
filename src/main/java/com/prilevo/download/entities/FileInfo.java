/*
 * Holds one shared book's fields in two forms. The JSON form carries only id, fileName, length and
 * path, for the list exchanged with the sharing phone. The Parcel form carries every field, for
 * intents such as DownloadTask's finish broadcast. A FileInfo read from JSON has no url or
 * savedPath, has finished 0 and is in state Waiting until the caller fills these in.
 */
package com.prilevo.download.entities;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shared book: its place on the sharing phone (path), where it is fetched from (url), where it is
 * saved here (savedPath) and how far the download is (finished, a percentage).
 */
public class FileInfo implements Parcelable {
	/**
	 * Only Finished is tested here, by isFinished. A parcel carries the constant's ordinal.
	 */
	public enum DownloadState {
		Waiting, Downloading, Pause, Finished
	}

	private String id;
	private String url;
	private String fileName;
	private long length;
	/**
	 * Holds a percentage in 0..100, as DownloadTask sets it, not a byte count.
	 */
	private int finished;
	private String path;
	private String savedPath;
	private boolean selected;
	private DownloadState downloadState = DownloadState.Waiting;

	public FileInfo(String id, String url, String fileName, long length, int finished, String path) {
		this.id = id;
		this.url = url;
		this.fileName = fileName;
		this.length = length;
		this.finished = finished;
		this.path = path;
	}

	public FileInfo(JSONObject json) throws JSONException {
		// getString throws JSONException when id, fileName or path is missing, while optLong gives
		// 0 for a missing length.
		this(json.getString("id"), null, json.getString("fileName"), json.optLong("length"), 0,
				json.getString("path"));
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("id", id);
		json.put("fileName", fileName);
		// url, finished, savedPath, selected and the download state are not written to JSON.
		json.put("length", length);
		json.put("path", path);
		return json;
	}

	/** The extension with its dot (".txt"), or "" when the name has none. */
	public static String getExtensionName(String path) {
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		// "/sd/book.txt" gives ".txt" (dot 8, slash 3). "/sd/a.b/book" gives "" because its dot
		// lies before the last slash. "/sd/.hidden" gives "" because the dot directly follows the
		// slash.
		return dot > slash + 1 ? path.substring(dot) : "";
	}

	public boolean isFinished() {
		return downloadState == DownloadState.Finished;
	}

	public String getId() { return id; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public String getFileName() { return fileName; }
	public long getLength() { return length; }
	public void setLength(long length) { this.length = length; }
	public int getFinished() { return finished; }
	public void setFinished(int finished) { this.finished = finished; }
	public String getPath() { return path; }
	public void setPath(String path) { this.path = path; }
	public String getSavedPath() { return savedPath; }
	public void setSavedPath(String savedPath) { this.savedPath = savedPath; }
	public boolean getSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }
	public DownloadState getDownloadState() { return downloadState; }
	public void setDownloadState(DownloadState state) { this.downloadState = state; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(url);
		out.writeString(fileName);
		out.writeLong(length);
		out.writeInt(finished);
		out.writeString(path);
		out.writeString(savedPath);
		out.writeInt(selected ? 1 : 0);
		// createFromParcel reads the ordinal back with values()[...], so the two depend on the
		// same constant order.
		out.writeInt(downloadState.ordinal());
	}

	public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
		@Override
		public FileInfo createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so these reads follow writeToParcel's order:
			// id, url, fileName, length, finished, path.
			FileInfo info = new FileInfo(in.readString(), in.readString(), in.readString(),
					in.readLong(), in.readInt(), in.readString());
			info.savedPath = in.readString();
			info.selected = in.readInt() != 0;
			info.downloadState = DownloadState.values()[in.readInt()];
			return info;
		}

		@Override
		public FileInfo[] newArray(int size) {
			return new FileInfo[size];
		}
	};
}
