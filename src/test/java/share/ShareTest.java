/*
 * Drives FunctionActivity's share popup. Each button starts a share screen for a result with a
 * shareType extra from 0 to 3; the test runs that screen and reads the toast it leaves. Tencent's
 * answer, WeiboShareSDK's installed level and lastRequest, and MobclickAgent.calls are static and
 * shared across tests. setUp clears the recorded calls, and tearDown restores the error answer and
 * level 0 so one test's choices do not leak into the next. The last test checks the analytics
 * calls recorded for a resume and a pause.
 */
package share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import com.normeren.xxreader.R;
import com.normeren.xxreader.StartViewPagerActivity;
import com.prilevo.happyreader.FunctionActivity;
import com.prilevo.happyreader.QQShareActivity;
import com.prilevo.happyreader.QZoneShareActivity;
import com.prilevo.happyreader.WBShareActivity;
import com.prilevo.happyreader.WXEntryActivity;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sharing the app against the stand-ins, and the analytics reports. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Before
	public void setUp() {
		new FBReaderApp(RuntimeEnvironment.getApplication());
		MobclickAgent.calls.clear();
	}

	@After
	public void tearDown() {
		Tencent.setAnswerForTests(Tencent.ANSWER_ERROR);
		WeiboShareSDK.setInstalledForTests(0);
	}

	/** Taps a popup button; runs the share screen it started and returns its toast. */
	private static String share(Activity function, View popup, int button, Class<? extends Activity> screen, int type) {
		// Cleared so that the latest toast can only come from this screen.
		ShadowToast.reset();
		popup.findViewById(button).performClick();
		Intent intent = shadowOf(function).getNextStartedActivityForResult().intent;
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getIntExtra("shareType", -1));
		// setup runs the screen's lifecycle, and the idle lets its posted callbacks show their
		// toasts.
		Robolectric.buildActivity(screen, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void sharePopupJob() {
		FunctionActivity function = Robolectric.buildActivity(FunctionActivity.class).setup().get();
		function.findViewById(R.id.sharepruduct).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View view = popup.getContentView();
		// Types 0 and 1 go to WXEntryActivity, and 2 and 3 to the QQ screens. Under the default
		// error answer both QQ screens toast failure. After the answer is switched to cancel, the
		// same zone button toasts the cancel text.
		assertEquals("未安装微信客户端", share(function, view, R.id.popup_product_share_weixin_friends, WXEntryActivity.class, 0));
		assertEquals("未安装微信客户端", share(function, view, R.id.popup_product_share_weixin_moments, WXEntryActivity.class, 1));
		assertEquals("分享失败", share(function, view, R.id.popup_product_share_qq, QQShareActivity.class, 2));
		assertEquals("分享失败", share(function, view, R.id.popup_product_share_qq_zone, QZoneShareActivity.class, 3));
		Tencent.setAnswerForTests(Tencent.ANSWER_CANCEL);
		assertEquals("取消分享", share(function, view, R.id.popup_product_share_qq_zone, QZoneShareActivity.class, 3));
		// The popup stays open through all the shares; only popup_product_view closes it.
		assertTrue(popup.isShowing());
		view.findViewById(R.id.popup_product_view).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void weiboJob() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WBShareActivity.class).putExtra("shareType", 4);
		Robolectric.buildActivity(WBShareActivity.class, intent).setup();
		// At installed level 0, the value tearDown restores, the screen toasts NOT_INSTALLED.
		assertEquals(WeiboShareSDK.NOT_INSTALLED, ShadowToast.getTextOfLatestToast());
		// a client a test installs gets the request its API level takes
		WeiboShareSDK.setInstalledForTests(10351);
		Robolectric.buildActivity(WBShareActivity.class, intent).setup();
		assertTrue(WeiboShareSDK.lastRequest instanceof SendMultiMessageToWeiboRequest);
		WeiboShareSDK.setInstalledForTests(10000);
		Robolectric.buildActivity(WBShareActivity.class, intent).setup();
		assertTrue(WeiboShareSDK.lastRequest instanceof SendMessageToWeiboRequest);
	}

	@Test
	public void analyticsJob() {
		ActivityController<FunctionActivity> function = Robolectric.buildActivity(FunctionActivity.class).setup();
		function.pause();
		// Exactly one resume and then one pause, each tagged with the activity's simple name.
		assertEquals("[onResume FunctionActivity, onPause FunctionActivity]", MobclickAgent.calls.toString());
		MobclickAgent.calls.clear();
		Robolectric.buildActivity(StartViewPagerActivity.class).setup();
		// The list is the assertion's message, so a failure prints every recorded call.
		assertTrue(MobclickAgent.calls.toString(), MobclickAgent.calls.stream().anyMatch(c -> c.endsWith(" baohuo")));
	}
}
