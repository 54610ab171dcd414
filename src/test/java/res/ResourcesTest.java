/*
 * Resolves intents against the manifest through the package manager to see which activity takes
 * each one. It then runs DownloadingActivity with one file and sends the finish broadcast,
 * checking that the tip's text and colour change. An FBReaderApp instance is created before each
 * test.
 */
package res;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.normeren.xxreader.ErrorActivity;
import com.normeren.xxreader.R;
import com.normeren.xxreader.StartViewPagerActivity;
import com.prilevo.download.DownloadingActivity;
import com.prilevo.download.entities.FileInfo;
import com.prilevo.happyreader.OpenFileActivity;

import java.io.File;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's routes, and the download tip's colour. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reader() {
		new FBReaderApp(app);
	}

	private String resolve(Intent intent) {
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		// Null when no activity matches the intent.
		return info == null ? null : info.activityInfo.name;
	}

	@Test
	public void manifestRoutes() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		assertEquals(StartViewPagerActivity.class.getName(), resolve(launcher));
		assertEquals(ErrorActivity.class.getName(), resolve(new Intent("android.intent.ErrorActivity")));
		// A plain-text file opened for viewing goes to OpenFileActivity, while a PNG is taken by
		// no activity.
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File("/sdcard/a.txt")), "text/plain");
		assertEquals(OpenFileActivity.class.getName(), resolve(view));
		assertNull(resolve(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///a.png"), "image/png")));
	}

	@Test
	public void allFinishedTurnsTheTipFontBlack() {
		FileInfo book = new FileInfo("1", "http://127.0.0.1:1/download/a.txt", "a.txt", 10, 0, "/a.txt");
		Intent intent = new Intent(app, DownloadingActivity.class).putExtra("url", "http://127.0.0.1:1")
				.putExtra("books", new FileInfo[] { book });
		DownloadingActivity activity = Robolectric.buildActivity(DownloadingActivity.class, intent).setup().get();
		TextView tip = (TextView) activity.findViewById(R.id.tvDownloadTips);
		// Before the finish, the tip is in some colour other than font_black.
		assertNotEquals(app.getColor(R.color.font_black), tip.getCurrentTextColor());
		// Marks the file saved and finished, then broadcasts "ACTION_FINISH" carrying it. The idle
		// delivers the broadcast on the main looper.
		book.setSavedPath(new File(app.getFilesDir(), "a.txt").getPath());
		book.setDownloadState(FileInfo.DownloadState.Finished);
		app.sendBroadcast(new Intent("ACTION_FINISH").putExtra("fileInfo", book));
		shadowOf(Looper.getMainLooper()).idle();
		// The string resource name is used as it stands.
		assertEquals(app.getString(R.string.downdoad_finished), tip.getText().toString());
		assertEquals(app.getColor(R.color.font_black), tip.getCurrentTextColor());
	}
}
