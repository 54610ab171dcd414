/*
 * Opens the feedback screen through the function screen's feedback row, with its suggestURL
 * meta-data aimed at a local port. Each check fills the contact and content fields, submits, and
 * waits for the toast. A refusal leaves the screen open; a post that succeeds or fails closes it.
 * The server from StartSupport keeps each post, and a GET on the same URL returns that record.
 */
package start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.normeren.xxreader.R;
import com.prilevo.happyreader.FeedBackActivity;
import com.prilevo.happyreader.FunctionActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback (FunctionActivity "feedback"): checks, the post to suggestURL, success and failure. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	private final StartSupport appServer = new StartSupport();

	@Before
	public void app() {
		new FBReaderApp(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() throws Exception {
		appServer.stopServer();
	}

	/** FeedBackActivity as FunctionActivity's feedback row opens it, suggestURL pointing at url. */
	private Activity open(String url) throws Exception {
		// Rewrites the meta-data in the package manager before the screen exists, replacing the
		// manifest's port.
		StartSupport.metaData(FeedBackActivity.class, "suggestURL", url);
		Activity func = Robolectric.buildActivity(FunctionActivity.class).setup().get();
		func.findViewById(R.id.feedback).performClick();
		Intent intent = StartSupport.next(func, FeedBackActivity.class);
		return Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
	}

	private static String submit(Activity a, String contact, String text) throws Exception {
		// Clears older toasts so the wait ends only on this submit's toast.
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.contact_info)).setText(contact);
		((EditText) a.findViewById(R.id.suggest_content)).setText(text);
		a.findViewById(R.id.btn_submit).performClick();
		StartSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void goodFormsArePostedAndRecorded() throws Exception {
		String url = "http://127.0.0.1:" + appServer.startServer() + "/feedback";
		Activity a = open(url);
		assertEquals("请输入联系方式。", submit(a, "", "字太小"));
		assertEquals("请输入意见内容。", submit(a, "12345", ""));
		assertEquals("意见反馈发送成功。", submit(a, "reader@example.com", "字太小"));
		assertTrue(a.isFinishing());
		// A new screen is needed, since the first one finished.
		assertEquals("意见反馈发送成功。", submit(open(url), "123456789", "希望支持epub"));
		String recorded;
		try (InputStream in = new URL(url).openStream()) {
			recorded = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The record holds a PKG field and, for each message, WORD followed by CONTACT.
		assertTrue(recorded, recorded.contains("PKG=com.normeren.xxreader")
				&& recorded.contains("WORD=字太小&CONTACT=reader@example.com")
				&& recorded.contains("WORD=希望支持epub&CONTACT=123456789"));
	}

	@Test
	public void badContactIsRefused() throws Exception {
		// Nothing listens on this port; the refusals come before any post.
		Activity a = open("http://127.0.0.1:" + StartSupport.freePort() + "/feedback");
		// Four digits, twelve digits, letters among digits, a domain without a dot, and nothing
		// before the @ are all refused.
		for (String contact : new String[] { "1234", "123456789012", "qq12345", "reader@example", "@example.com" }) {
			assertEquals(contact, "请输入正确的Email或QQ号。", submit(a, contact, "字太小"));
		}
		assertFalse(a.isFinishing());
	}

	@Test
	public void noServerGivesFailure() throws Exception {
		Activity a = open("http://127.0.0.1:" + StartSupport.freePort() + "/feedback");
		// With no server the post fails, and the failure toast still closes the screen.
		assertEquals("意见反馈发送失败。", submit(a, "reader@example.com", "字太小"));
		assertTrue(a.isFinishing());
	}
}
