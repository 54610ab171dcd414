package res;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.normeren.xxreader.ErrorActivity;
import com.normeren.xxreader.R;
import com.normeren.xxreader.StartViewPagerActivity;
import com.prilevo.download.DownloadingActivity;
import com.prilevo.download.entities.FileInfo;
import com.prilevo.happyreader.FeedBackActivity;
import com.prilevo.happyreader.FunctionActivity;
import com.prilevo.happyreader.OpenFileActivity;
import com.solroria.reader.ui.MainActivity;

import java.io.File;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** The manifest's routes and settings, the shelf's menu, and the download tip's colour. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reader() {
		new FBReaderApp(app);
	}

	private String resolve(Intent intent) {
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		return info == null ? null : info.activityInfo.name;
	}

	@Test
	public void manifestRoutesAndSettings() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		assertEquals(StartViewPagerActivity.class.getName(), resolve(launcher));
		assertEquals(ErrorActivity.class.getName(), resolve(new Intent("android.intent.ErrorActivity")));
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File("/sdcard/a.txt")), "text/plain");
		assertEquals(OpenFileActivity.class.getName(), resolve(view));
		assertNull(resolve(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///a.png"), "image/png")));

		PackageManager pm = app.getPackageManager();
		ActivityInfo reader = pm.getActivityInfo(new android.content.ComponentName(app, FBReader.class), 0);
		int kept = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_SCREEN_SIZE;
		assertEquals(kept, reader.configChanges & kept);
		ActivityInfo feedback = pm.getActivityInfo(new android.content.ComponentName(app, FeedBackActivity.class),
				PackageManager.GET_META_DATA);
		assertTrue(feedback.metaData.get("officialInfo") instanceof Integer);
		assertTrue(feedback.metaData.getString("suggestURL").startsWith("http://127.0.0.1:8765/"));
	}

	@Test
	public void shelfMenuOpensFunctionsAndEditsTheShelf() {
		MainActivity shelf = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNotNull(shelf.getActionBar());
		RoboMenu menu = new RoboMenu(shelf);
		assertTrue(shelf.onCreateOptionsMenu(menu));
		assertEquals(3, menu.size());
		assertNotNull(menu.findItem(R.id.menu_exit));
		shelf.onOptionsItemSelected(new RoboMenuItem(R.id.menu_set));
		assertEquals(FunctionActivity.class.getName(),
				shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		shelf.onOptionsItemSelected(new RoboMenuItem(R.id.menu_del));
		assertTrue(shelf.GetShelfEditFlag() && shelf.findViewById(R.id.del_bar).isShown());
	}

	@Test
	public void allFinishedTurnsTheTipFontBlack() {
		FileInfo book = new FileInfo("1", "http://127.0.0.1:1/download/a.txt", "a.txt", 10, 0, "/a.txt");
		Intent intent = new Intent(app, DownloadingActivity.class).putExtra("url", "http://127.0.0.1:1")
				.putExtra("books", new FileInfo[] { book });
		DownloadingActivity activity = Robolectric.buildActivity(DownloadingActivity.class, intent).setup().get();
		TextView tip = (TextView) activity.findViewById(R.id.tvDownloadTips);
		assertNotEquals(app.getColor(R.color.font_black), tip.getCurrentTextColor());
		book.setSavedPath(new File(app.getFilesDir(), "a.txt").getPath());
		book.setDownloadState(FileInfo.DownloadState.Finished);
		app.sendBroadcast(new Intent("ACTION_FINISH").putExtra("fileInfo", book));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.downdoad_finished), tip.getText().toString());
		assertEquals(app.getColor(R.color.font_black), tip.getCurrentTextColor());
	}
}
