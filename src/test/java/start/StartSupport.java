/*
 * Starts and stops stubs/server/AppServer.java as a child java process on a free loopback port,
 * and gives the Robolectric tests helpers for waiting and setup. startServer must come before any
 * post to the server and stopServer after it, as FeedbackTest does; the static helpers need no
 * instance.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.lang.ProcessBuilder.Redirect;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The app-server stand-in (stubs/server/AppServer.java) as a child process, and test waits. */
class StartSupport {
	/**
	 * Both are set by startServer; server stays null until then, which stopServer checks.
	 */
	Process server;
	int port;

	/** Starts AppServer on a free 127.0.0.1 port and waits (at most 30 s) until it answers. */
	int startServer(String... args) throws Exception {
		port = freePort();
		// The running JVM's java launches the source file directly; the port is its first
		// argument, followed by args.
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
				"stubs/server/AppServer.java", "" + port));
		cmd.addAll(List.of(args));
		// Output is merged and dropped, so an unread pipe cannot fill up and stall the child.
		server = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
		// Retries a connect every 100 ms, each attempt limited to 200 ms; after 30 s the last
		// failure is thrown.
		for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(100)) {
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress("127.0.0.1", port), 200);
				return port;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) throw e;
			}
		}
	}

	/** A free local port (nothing listens on it). */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			// Waits for the exit so the port is free before the next test.
			server.waitFor();
		}
	}

	/** Points the activity's meta-data setting at url (the manifest names port 8765). */
	static void metaData(Class<?> activity, String name, String url) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		// Without GET_META_DATA, metaData would come back null.
		ActivityInfo info = pm.getActivityInfo(new ComponentName(app, activity), PackageManager.GET_META_DATA);
		info.metaData.putString(name, url);
		shadowOf(pm).addOrUpdateActivity(info);
	}

	/** Runs the main looper (its clock too) until done holds, at most 15 s of real time. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Each round advances the looper's clock by 50 ms and sleeps 50 ms of real time for
		// background threads.
		for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** The activity's next started activity, waited for; it must be of the expected class. */
	static Intent next(Activity activity, Class<?> expected) throws InterruptedException {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
