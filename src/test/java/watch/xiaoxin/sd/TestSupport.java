package watch.xiaoxin.sd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import watch.xiaoxin.sd.action.LoginAction;
import watch.xiaoxin.sd.action.WXXApplication;

/**
 * Shared by the tests and the start command: starts the stand-in server once per JVM (its data file
 * given by the system property server.data, else the sample) and points the app at it, waits for the
 * app's worker threads, and reads what a screen shows.
 */
public final class TestSupport {

	private TestSupport() {
	}

	public static synchronized void startServer() {
		if (System.getProperty("server.url") != null) {
			return;
		}
		String data = System.getProperty("server.data", "stubs/server/sample-data.txt");
		try {
			int api = freePort();
			int jsp = freePort();
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/server/WatchServer.java", data, "" + api, "" + jsp);
			pb.redirectErrorStream(true);
			pb.redirectOutput(new File("target/server.log"));
			final Process p = pb.start();
			Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
			long end = System.currentTimeMillis() + 60000;
			while (!listening(api) || !listening(jsp)) {
				if (!p.isAlive() || System.currentTimeMillis() > end) {
					throw new IllegalStateException("stand-in server did not start, see target/server.log");
				}
				Thread.sleep(200);
			}
			System.setProperty("server.url", "http://127.0.0.1:" + api);
			System.setProperty("settime.url", "http://127.0.0.1:" + jsp);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static boolean listening(int port) {
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Logs in as the app's log-in button does (LoginAction.login, then the user name kept by
	 * WXXApplication), so that the screens under test find the token; the sample's account by default.
	 */
	public static void login(String user, String password) {
		startServer();
		final android.app.Application app = RuntimeEnvironment.getApplication();
		final int[] what = new int[1];
		LoginAction.login(app, user, password, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		});
		waitFor(() -> what[0] != 0);
		if (what[0] != 200) {
			throw new AssertionError("log-in refused: " + what[0]);
		}
		((WXXApplication) app).setUsername(user);
	}

	public static void login() {
		login("demo", "123456");
	}

	/** Runs the main looper until the condition holds (worker threads post their results to it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one and returns that intent (taken off the queue). */
	public static Intent nextStarted(Activity a) {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/** The activity that the manifest's MAIN/LAUNCHER entry names, created, started and resumed. */
	public static ActivityController<? extends Activity> launch() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup();
	}

	/** The texts of the visible TextViews (buttons and fields too) under the view, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			out.add(t.getText().length() > 0 ? t.getText().toString() : "[" + t.getHint() + "]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	/** The body of a GET of the URL (a page or reply of the stand-in server), as UTF-8 text. */
	public static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Draws the activity's window into target/NAME.png. */
	public static void screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
