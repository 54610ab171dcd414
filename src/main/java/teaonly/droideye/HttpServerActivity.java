/*
 * Runs a NanoHTTPD server only while the screen is visible: onCreate reads the intent extras and
 * builds BookServer, onStart starts it and onStop stops it. A non-null uploadpath turns on the
 * form page and POSTs on "/". Each saved file goes through addUploaded on a server thread, into
 * mUploaded under its lock, and into mFilesView on the UI thread. finish returns a copy of that
 * list. Only booksJson decides which files /download may hand out.
 */
package teaonly.droideye;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroria.reader.BaseActivity;
import com.zbar.lib.ResultActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;

import fi.iki.elonen.NanoHTTPD;

/**
 * The phone's HTTP server on port 8080, running while this screen shows. With the extra
 * "uploadpath" a computer's browser uploads .txt books into that folder (their paths go back as
 * "uploadfile"); with "booksJson" and "qrfilename" it shows the QR code of the shelf and serves
 * GET /download (the list) and GET /download&lt;path&gt; (a listed book, with Range).
 */
public class HttpServerActivity extends BaseActivity {
	private static final int PORT = 8080;

	private BookServer mServer;
	/**
	 * Null means share mode; it also decides whether finish sets a result.
	 */
	private String mUploadPath;
	/**
	 * Written by server threads in addUploaded and read in finish, so every access is synchronized
	 * on the list itself.
	 */
	private final ArrayList<String> mUploaded = new ArrayList<String>();
	/**
	 * Shows either the names received so far or why the server could not start.
	 */
	private TextView mFilesView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeping the screen on stops it from turning off. Otherwise the activity would be
		// stopped, and onStop would shut the server down mid-transfer.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.wifi_server);
		mFilesView = (TextView) findViewById(R.id.wifi_files);
		findViewById(R.id.wifi_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		mUploadPath = intent.getStringExtra("uploadpath");
		String booksJson = intent.getStringExtra("booksJson");
		String qrFile = intent.getStringExtra("qrfilename");
		String ip = wifiIpAddress(this);

		TextView title = (TextView) findViewById(R.id.wifi_title);
		TextView tips = (TextView) findViewById(R.id.wifi_tips);
		TextView address = (TextView) findViewById(R.id.wifi_address);
		address.setText("http://" + ip + ":" + PORT);
		if (mUploadPath != null) {
			title.setText(R.string.ip_book_title);
			tips.setText("电脑和手机连在同一个Wi-Fi下，在电脑浏览器中打开下面的地址，选择 .txt 文件上传，书就会放到书架上。上传时请不要离开本页。");
		} else {
			title.setText(R.string.share_my_book);
			tips.setText("请对方连上同一个Wi-Fi，用 xxReader 扫描下面的二维码，就能下载你书架上的书。分享时请不要离开本页。");
			address.setVisibility(View.GONE);
		}
		if (qrFile != null) {
			ImageView qr = (ImageView) findViewById(R.id.wifi_qr);
			// a stream, as in RGBLuminanceSource
			try (InputStream in = new FileInputStream(qrFile)) {
				qr.setImageBitmap(BitmapFactory.decodeStream(in));
				qr.setVisibility(View.VISIBLE);
			} catch (IOException e) {
				// ReaderUtil made the file just before
			}
		}
		mServer = new BookServer(mUploadPath, booksJson);
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			mServer.start();
		} catch (IOException e) {
			// A failed start, for example on a port already in use, leaves the screen open with
			// the error in the file list view.
			mFilesView.setText("无法在端口 " + PORT + " 上启动服务：" + e.getMessage());
		}
	}

	@Override
	protected void onStop() {
		mServer.stop();
		super.onStop();
	}

	@Override
	public void finish() {
		// Only upload mode returns a result. The list is copied under the lock, so a late upload
		// cannot change it while the Intent is built.
		if (mUploadPath != null) {
			Intent data = new Intent();
			synchronized (mUploaded) {
				data.putStringArrayListExtra("uploadfile", new ArrayList<String>(mUploaded));
			}
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	/** The phone's address in its Wi-Fi network (or its hotspot's), "0.0.0.0" when it has none. */
	public static String wifiIpAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// getIpAddress packs IPv4 into an int and gives 0 when not connected; Formatter turns it
		// into dotted form.
		int ip = wm.getConnectionInfo().getIpAddress();
		if (ip != 0)
			return Formatter.formatIpAddress(ip);
		// a hotspot has no connection info: take its wireless interface's address
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				String name = ni.getName();
				// Only running interfaces whose names start with wlan, ap or swlan count. The
				// first IPv4 address found wins, and IPv6 addresses are skipped.
				if (!ni.isUp() || !(name.startsWith("wlan") || name.startsWith("ap") || name.startsWith("swlan")))
					continue;
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (addr instanceof Inet4Address)
						return addr.getHostAddress();
				}
			}
		} catch (Exception e) {
			// no interfaces to read
		}
		return "0.0.0.0";
	}

	private void addUploaded(String path) {
		// Runs on a NanoHTTPD worker thread. The text lists every file received so far, one per
		// line, and is built while the lock is held.
		final StringBuilder text = new StringBuilder("已收到：");
		synchronized (mUploaded) {
			mUploaded.add(path);
			for (String temp : mUploaded)
				text.append("\n《").append(new File(temp).getName()).append("》");
		}
		// Views may only be touched on the UI thread, so the finished text is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mFilesView.setText(text);
			}
		});
	}

	private class BookServer extends NanoHTTPD {
		private final String mDir;
		private final String mBooksJson;
		/**
		 * Holds the "path" field of each object in booksJson, and serveBook hands out only files
		 * in this set. An object without "path" adds an empty string.
		 */
		private final Set<String> mShared = new HashSet<String>();

		BookServer(String uploadDir, String booksJson) {
			super(PORT);
			mDir = uploadDir;
			mBooksJson = booksJson;
			if (booksJson != null) {
				try {
					JSONArray array = new JSONArray(booksJson);
					for (int i = 0; i < array.length(); i++)
						mShared.add(array.getJSONObject(i).optString("path"));
				} catch (JSONException e) {
					// DownloadService.getBooksJsonString writes valid JSON
				}
			}
		}

		@Override
		public Response serve(IHTTPSession session) {
			String uri = session.getUri();
			// Download routes exist only in share mode. "/download" alone returns the JSON list,
			// and any longer URI carries the book path after it, e.g.
			// "/download/sdcard/Books/a.txt" asks for "/sdcard/Books/a.txt".
			if (mBooksJson != null && uri.startsWith("/download")) {
				if (uri.equals("/download"))
					return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", mBooksJson);
				return serveBook(uri.substring("/download".length()), session.getHeaders().get("range"));
			}
			// The upload routes exist only when an upload folder was given; every other request
			// gets 404.
			if (mDir != null && uri.equals("/")) {
				if (session.getMethod() == Method.POST)
					return upload(session);
				return page("");
			}
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
		}

		private Response page(String message) {
			return newFixedLengthResponse(Response.Status.OK, "text/html; charset=UTF-8",
					"<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
					+ "<title>xxReader</title></head><body><h2>把书传到 xxReader</h2>"
					+ "<form method=\"post\" action=\"/\" enctype=\"multipart/form-data\">"
					+ "<input type=\"file\" name=\"file\" accept=\".txt\" multiple> "
					+ "<input type=\"submit\" value=\"上传\"></form><p>" + message + "</p></body></html>");
		}

		private Response upload(IHTTPSession session) {
			// browsers send UTF-8 file names but no charset; NanoHTTPD would read them as ASCII
			Map<String, String> headers = session.getHeaders();
			String type = headers.get("content-type");
			// Appending the charset before parseBody makes NanoHTTPD decode the part headers, and
			// so the file names, as UTF-8.
			if (!type.contains("charset"))
				headers.put("content-type", type + "; charset=UTF-8");
			Map<String, String> files = new HashMap<String, String>();
			try {
				session.parseBody(files);
			} catch (Exception e) {
				return page("上传失败");
			}
			StringBuilder saved = new StringBuilder();
			int count = 0;
			// NanoHTTPD keeps the files of one field as "file", "file1", "file2", ..., each with its name
			for (int i = 0; files.containsKey(i == 0 ? "file" : "file" + i); i++) {
				String key = i == 0 ? "file" : "file" + i;
				// getName keeps only the last path element of the browser's file name. A name sent
				// with folders still becomes a plain name inside mDir before getNewFileName sees
				// it.
				String name = new File(session.getParameters().get(key).get(0)).getName();
				// Files not ending in .txt, in any letter case, are skipped without being counted
				// or reported.
				if (!name.toLowerCase(Locale.US).endsWith(".txt"))
					continue;
				try {
					File dest = new File(ResultActivity.getNewFileName(new File(mDir, name).getPath()));
					FileUtils.copyFile(new File(files.get(key)), dest);
					addUploaded(dest.getPath());
					saved.append(" ").append(TextUtils.htmlEncode(dest.getName()));
					count++;
				} catch (IOException e) {
					// not saved, not listed
				}
			}
			// The page reports only saved files: if a.txt, b.pdf and c.txt are sent and both .txt
			// copies are saved, count is 2.
			return page("已上传 " + count + " 本" + saved);
		}

		private Response serveBook(String path, String range) {
			// DownloadActivity adds ".txt" to paths without an extension
			if (!mShared.contains(path) && path.endsWith(".txt"))
				path = path.substring(0, path.length() - 4);
			File file = new File(path);
			// Both checks apply: the path must be listed in booksJson and must still be a regular
			// file on disk.
			if (!mShared.contains(path) || !file.isFile())
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
			long length = file.length();
			long start = 0, end = length - 1;
			if (range != null) {
				// "bytes=start-" or "bytes=start-end", as DownloadTask asks
				String[] parts = range.substring("bytes=".length()).split("-");
				start = Long.parseLong(parts[0]);
				if (parts.length > 1)
					end = Math.min(end, Long.parseLong(parts[1]));
				if (start > end)
					return newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
			}
			try {
				InputStream in = new FileInputStream(file);
				in.skip(start);
				// Without a Range header the whole file goes out as 200, with end - start + 1 =
				// length bytes. With a Range header the status is 206 plus Content-Range, e.g.
				// "bytes 200-999/1000" for 800 bytes.
				Response r = newFixedLengthResponse(range != null ? Response.Status.PARTIAL_CONTENT : Response.Status.OK,
						"application/octet-stream", in, end - start + 1);
				if (range != null)
					r.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
				return r;
			} catch (IOException e) {
				return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
			}
		}
	}
}
