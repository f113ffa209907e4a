/*
 * Exercises the home tab's step list over the days of the sample data. open waits out the first
 * load and its animation, arrow moves the shown day and waits for that day's load, and rows and
 * totals read back what the list and the two total fields show. Tests step back and forth by day,
 * load further pages through the footer, and post new readings with upload before a pull gesture
 * refreshes the list. The last test covers the update notice on the first start after log-in and
 * the confirm dialog on Back.
 */
package watch.xiaoxin.sd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;
import watch.xiaoxin.sd.util.PullDownView;
import watch.xiaoxin.sd.util.WXXUtils;

/** The home tab, started as TabBarTest's first tab starts it, on the steps of the home tab's days in the sample. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void logIn() {
		TestSupport.login();
	}

	/** Opens the home tab and waits for its first load and the 2 s animation after it. */
	private static MainActivity open() {
		Context ctx = RuntimeEnvironment.getApplication();
		MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class)).setup().get();
		AnimationDrawable roll = (AnimationDrawable) a.findViewById(R.id.circle_image).getBackground();
		// Waiting until the animation is running makes sure the clock advanced below is measured
		// from its start, not from the load.
		TestSupport.waitFor(() -> roll.isRunning());
		// 2080 ms of main-looper time covers the 2 s animation with a small margin; it is looper
		// time, not real time, so the test is not slowed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2080));
		assertFalse(roll.isRunning());
		return a;
	}

	/** Clicks a date arrow (DateSelectView ignores clicks within 500 ms) and waits for the day's load. */
	private static void arrow(MainActivity a, int id, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			// 510 ms of real time, just over the 500 ms in which repeat clicks are ignored; a
			// shorter wait would swallow the click and leave the old day shown.
			Thread.sleep(510);
			a.findViewById(id).performClick();
			// Each click starts a load behind progressDialog, so its dismissal means the new day's
			// rows are in.
			TestSupport.waitFor(() -> !a.progressDialog.isShowing());
		}
	}

	/** The list's rows as icon and texts (a time row, then its data row), the footer last. */
	private static List<String> rows(MainActivity a) {
		ListView l = ((PullDownView) a.findViewById(R.id.pedoList)).getListView();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so it reflects that
			// position's current data.
			View v = l.getAdapter().getView(i, null, l);
			View icon = v.findViewById(R.id.imageItem1);
			// The icon is named by the drawable resource it came from, such as time_axis or
			// sport_icon; rows without imageItem1, like the footer, get only their texts.
			String name = icon == null ? "" : a.getResources().getResourceEntryName(
					shadowOf(icon.getBackground()).getCreatedFromResId()) + " ";
			out.add(name + String.join(" ", TestSupport.texts(v)));
		}
		return out;
	}

	private static String totals(MainActivity a) {
		return text(a, R.id.pedo_energy_tv) + " " + text(a, R.id.pedo_distance_tv);
	}

	/**
	 * The date field's text n days before today; for example, four clicks left, two more left and
	 * one right leave daysAgo(5).
	 */
	private static String daysAgo(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -n);
		return WXXUtils.dateToStr(c.getTime());
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheDaysStepsAndTotalsAndMovesByDay() throws Exception {
		MainActivity a = open();
		assertEquals(WXXUtils.dateToStr(new Date()), text(a, R.id.query_date_tv));
		// Rows come in pairs, a time row then that reading's data row, newest first: 18:30 before
		// 15:00.
		assertEquals(Arrays.asList("time_axis 18:30", "sleep_icon 打盹 9米 0卡路里", "time_axis 15:00",
				"sport_icon 运动 1.3千米 80卡路里"), rows(a).subList(0, 4));
		assertEquals("151.0 2.53千米", totals(a));
		arrow(a, R.id.time_left_btn, 4);
		assertEquals(Arrays.asList("time_axis 10:00", "sport_icon 运动 450米 25卡路里", "已加载全部"), rows(a));
		assertEquals("a day of one record shows its own totals", "25.0 450米", totals(a));
		arrow(a, R.id.time_left_btn, 2);
		// Six days back holds four readings: eight rows plus the all-loaded footer.
		assertEquals(Arrays.asList("time_axis 17:00", "sport_icon 运动 1.2千米 68卡路里", "time_axis 14:00",
				"sport_icon 运动 300米 17卡路里", "time_axis 10:00", "normal_icon 正常 60米 3卡路里", "time_axis 08:00",
				"sleep_icon 打盹 6米 0卡路里", "已加载全部"), rows(a));
		assertEquals("89.0 1.57千米", totals(a));
		arrow(a, R.id.time_right_btn, 1);
		// One click right from six days back lands on five days back.
		assertEquals(daysAgo(5), text(a, R.id.query_date_tv));
		List<String> rows = rows(a);
		// 33 rows are 16 readings of two rows each plus the footer offering the next page.
		assertEquals(33, rows.size());
		assertEquals(Arrays.asList("time_axis 22:30", "sport_icon 运动 258米 14卡路里"), rows.subList(0, 2));
		assertEquals(Arrays.asList("time_axis 15:00", "sport_icon 运动 168米 9卡路里", "更多"), rows.subList(30, 33));
		assertEquals("308.0 5.41千米", totals(a));
	}

	@Test
	public void loadMoreShowsTheNext16AndPullToRefreshAddsTheNewerRecords() throws Exception {
		MainActivity a = open();
		// Five clicks left reach the same day as the first test's end, showing the first page of
		// 16 readings.
		arrow(a, R.id.time_left_btn, 5);
		PullDownView pull = (PullDownView) a.findViewById(R.id.pedoList);
		ListView l = pull.getListView();
		// The footer is the adapter's last row; this one view is clicked twice below, once per
		// further page.
		View footer = l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l);
		footer.performClick();
		// One more page of 16 gives 32 readings, 64 rows plus the footer: 65.
		TestSupport.waitFor(() -> rows(a).size() == 65);
		assertEquals(Arrays.asList("time_axis 14:30", "sport_icon 运动 162米 9卡路里"), rows(a).subList(32, 34));
		assertEquals(Arrays.asList("time_axis 07:00", "normal_icon 正常 72米 4卡路里", "更多"), rows(a).subList(62, 65));
		footer.performClick();
		// The last page holds only two readings, 34 in all and 69 rows, and the footer then reads
		// as fully loaded.
		TestSupport.waitFor(() -> rows(a).size() == 69);
		assertEquals(Arrays.asList("time_axis 06:00", "normal_icon 正常 60米 3卡路里", "已加载全部"), rows(a).subList(66, 69));

		arrow(a, R.id.time_left_btn, 2);
		// Seven days back starts with two readings, four rows plus the footer.
		assertEquals(5, rows(a).size());
		upload("steps today-7 15:00 800");
		pull(pull);
		// After the pull the list reloads with three readings, the posted 15:00 one on top.
		TestSupport.waitFor(() -> rows(a).size() == 7);
		assertEquals(Arrays.asList("time_axis 15:00", "sport_icon 运动 480米 27卡路里", "time_axis 12:00",
				"sport_icon 运动 240米 13卡路里", "time_axis 09:00", "sport_icon 运动 180米 10卡路里"), rows(a).subList(0, 6));
	}

	@Test
	public void pullToRefreshOnAnEmptyDayShowsTheFirstReadingAndTheDaysTotals() throws Exception {
		TestSupport.login("homeuser", "123456");
		MainActivity a = open();
		// homeuser has nothing for today, so both total fields are empty and only the joining
		// blank remains.
		assertEquals(" ", totals(a));
		upload("steps today 09:00 800 480 27");
		pull(a.findViewById(R.id.pedoList));
		// One reading plus the footer is three rows, and the totals now follow that single
		// reading.
		TestSupport.waitFor(() -> rows(a).size() == 3);
		assertEquals(Arrays.asList("time_axis 09:00", "sport_icon 运动 480米 27卡路里"), rows(a).subList(0, 2));
		assertEquals("27.0 480米", totals(a));
	}

	private static void pull(View v) {
		// A drag from y 10 down to y 600 in two moves over 150 ms, timed from the current uptime
		// so the events fall in order.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** The watch uploads a reading (the stand-in's /stub/reading). */
	private static void upload(String line) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("server.url") + "/stub/reading").openConnection();
		// setDoOutput makes the connection send a POST carrying the body written below.
		c.setDoOutput(true);
		// Authenticates as the account most recently logged in, whose token is saved locally.
		c.setRequestProperty("Authorization", "Bearer " + WXXUtils.getTokenIdFrmLocal(RuntimeEnvironment.getApplication()));
		try (OutputStream o = c.getOutputStream()) {
			o.write(line.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code completes the request; any answer but 200 fails the test.
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void updateNoticeOnFirstStartOnlyWhenNewerAndBackAsksToLeave() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		open();
		// The first open after log-in offers the newer version in an alert and sets the login flag
		// to true.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 2.0.0\n新增血糖曲线，修复若干问题", shadowOf(d).getMessage().toString());
		assertEquals("true", WXXUtils.getLoginFlag(ctx));
		ShadowAlertDialog.reset();
		open();
		assertNull("only the first start after log-in checks", ShadowAlertDialog.getLatestAlertDialog());
		// An emptied flag makes the next open check again, now with the installed versionCode
		// raised to 99.
		WXXUtils.setLoginFlag(ctx, "");
		shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionCode = 99;
		MainActivity a = open();
		assertEquals("true", WXXUtils.getLoginFlag(ctx));
		assertNull("the installed version is the offered one", ShadowAlertDialog.getLatestAlertDialog());

		// Back is delivered straight to onKeyUp; it only asks, and the screen is not finishing
		// yet.
		a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(d).getMessage().toString());
		assertFalse(a.isFinishing());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs what the positive button posted; after it the screen finishes and the login
		// flag is empty, so the next start checks again.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals("", WXXUtils.getLoginFlag(ctx));
	}
}
