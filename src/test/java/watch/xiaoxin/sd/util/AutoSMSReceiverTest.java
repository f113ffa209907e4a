/*
 * Feeds hand-built SMS broadcasts to the receiver that MainActivity registers and checks the
 * results: rows in the local database, status-bar notifications, the dialog shown while the
 * humidity screen is open, and the rows that the list screens later show. Each message is encoded
 * as one or more UCS2 SMS-DELIVER PDUs, with a concatenation header when it is split. deliver
 * idles the main looper after sending, so each reply has been handled before the test asserts on
 * it. Malformed or unknown messages must leave the database and the notifications untouched.
 */
package watch.xiaoxin.sd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;
import watch.xiaoxin.sd.action.BloodSugarAction;
import watch.xiaoxin.sd.db.CommonDBOpt;
import watch.xiaoxin.sd.domain.GpsDataBean;
import watch.xiaoxin.sd.domain.PedoDataBean;
import watch.xiaoxin.sd.domain.PulseDataBean;
import watch.xiaoxin.sd.domain.TempDataBean;
import watch.xiaoxin.sd.ui.DialogActivity;
import watch.xiaoxin.sd.ui.GpsActivity;
import watch.xiaoxin.sd.ui.GpsDataListActivity;
import watch.xiaoxin.sd.ui.HumidityActivity;
import watch.xiaoxin.sd.ui.HumidityDataListActivity;
import watch.xiaoxin.sd.ui.MainActivity;

/**
 * The watch's SMS replies, delivered as SMS_RECEIVED broadcasts while MainActivity runs (its
 * AutoSMSReceiver is the only one registered): stored rows, notifications and the screens that show them.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSMSReceiverTest {

	private Application app;
	private ActivityController<MainActivity> home;

	@Before
	public void startHome() {
		TestSupport.login();
		app = RuntimeEnvironment.getApplication();
		// The receiver only exists while this activity is set up, so every test starts here.
		home = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pulseReplyIsStoredAndNotified() {
		deliver("PULSE:72OK.");
		// For one reply, the reading is the list's second entry.
		PulseDataBean row = CommonDBOpt.queryPulseDataForList(app, null).get(1);
		assertEquals(72, row.pulseCount);
		assertEquals("72", row.content);
		assertEquals("收到脉搏数据：72", notification());
	}

	@Test
	public void pedoReplyInTwoPartsIsJoinedStoredAndNotified() {
		// Both parts carry the same reference, so the receiver joins them into one text before
		// parsing.
		deliver("PEDO:1234,", "56.7calOK.");
		PedoDataBean row = CommonDBOpt.queryPedoDataForList(app).get(1);
		assertEquals(1234, row.bushu);
		// 56.7 is stored as 56.0, without its fraction.
		assertEquals(56.0, row.energy, 0);
		// 617 is half of the 1234 steps.
		assertEquals(617.0, row.distance, 0);
		assertEquals("1234,56.7cal", row.content);
		assertEquals("收到计步数据：1234,56.7cal", notification());
	}

	/** Between the home screen's finish and its destroy the receiver still runs, with no activity set. */
	@Test
	public void pedoReplyAfterTheHomeScreenFinishedIsDropped() {
		// finish only marks the activity as finishing; it is not destroyed, so the receiver stays
		// registered.
		home.get().finish();
		deliver("PEDO:1234,56.7calOK.");
		assertEquals(0, CommonDBOpt.queryPedoDataForList(app).size());
	}

	/** The blood-sugar processor (no receiver route reaches it) notifies the reading alone. */
	@Test
	public void bloodSugarReplyNotifiesItsReading() {
		// Calls the processor directly, because a BLOODSUGAR text sent over SMS is ignored.
		BloodSugarAction.processBloodSugarMsg("BLOODSUGAR:6OK.");
		assertEquals("收到血糖数据：6", notification());
	}

	@Test
	public void tempReplyOnTheHomeScreenIsStoredAndNotified() {
		// The reply's fields are humidity in percent, temperature in C, then the difference, in
		// that order.
		deliver("TEMP:55%,36.5C,0.3OK.");
		TempDataBean row = CommonDBOpt.queryTempDataForList(app).get(1);
		assertEquals(36.5, row.temp, 0);
		assertEquals(55.0, row.humidity, 0);
		assertEquals(0.3, row.tempdiff, 0);
		assertEquals("收到体温数据：55%,36.5C,0.3", notification());
	}

	/** Needs the layouts temp_datalist_ly and humidity_list_item (HumidityDataListActivity). */
	@Test
	public void tempReplyOnTheHumidityScreenOpensItsDialogThenTheListShowsIt() {
		ActivityController<HumidityActivity> humidity = Robolectric.buildActivity(HumidityActivity.class).setup();
		deliver("TEMP:48%,36.6C,0.1OK.");
		// With the humidity screen open, the reply starts DialogActivity instead of posting a
		// notification.
		Intent dialogIntent = shadowOf(humidity.get()).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, dialogIntent).setup().get();
		// The dialog shows the humidity with one decimal, while the list further down shows "48%".
		assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("收到湿度数据：48.0%"));
		dialog.findViewById(R.id.btn_confirm).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());

		HumidityDataListActivity list = Robolectric.buildActivity(HumidityDataListActivity.class).setup().get();
		final ListView listView = ((PullDownView) list.findViewById(R.id.temp_list)).getListView();
		// The list loads asynchronously, so the wait lasts until its adapter has rows.
		TestSupport.waitFor(() -> rows(listView).getCount() > 0);
		// Only after the dialog's OK result reaches the humidity screen is the list expected to
		// hold the new reading.
		shadowOf(humidity.get()).receiveResult(dialogIntent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter rows = rows(listView);
		// the date row, the day's title, the reading
		assertEquals(3, rows.getCount());
		TempDataBean stored = CommonDBOpt.queryTempDataForList(app).get(1);
		List<String> shown = TestSupport.texts(rows.getView(2, null, listView));
		assertTrue(shown.toString(), shown.contains(stored.timeInfo) && shown.contains("48%"));
	}

	/** Needs the layouts gps_datalist_ly and gps_list_item (GpsDataListActivity). */
	@Test
	public void gpsReplyIsStoredNotifiedAndShownInTheGpsTab() {
		deliver("GPS:113.95,22.54OK.");
		assertEquals("收到定位数据：113.95,22.54", notification());
		assertLocationTab("GPS定位", "GPS", "113.95,22.54");
	}

	/** Needs the layouts gps_datalist_ly and gps_list_item (GpsDataListActivity). */
	@Test
	public void lbsReplyIsStoredNotifiedAndShownInTheLbsTab() {
		deliver("LBS:113.90,22.50OK.");
		assertEquals("收到定位数据：113.90,22.50", notification());
		assertLocationTab("基站定位", "LBS", "113.90,22.50");
		// An LBS reply is stored under type LBS only.
		assertEquals(0, CommonDBOpt.queryGpsDataForListByType(app, "GPS").size());
	}

	@Test
	public void messagesThatAreNoWatchReplyAreLeftAlone() {
		// No OK. ending.
		deliver("PULSE:72");
		// Ends correctly but, as above, no receiver route handles it.
		deliver("BLOODSUGAR:5.6OK.");
		// No value before OK.
		deliver("PEDO:OK.");
		deliver("TEMP:OK.");
		// A prefix that no processor handles.
		deliver("STATUS:1OK.");
		deliver("你好，明天见");
		assertEquals(0, CommonDBOpt.queryPulseDataForList(app, null).size());
		assertEquals(0, CommonDBOpt.queryPedoDataForList(app).size());
		assertEquals(0, CommonDBOpt.queryTempDataForList(app).size());
		assertEquals(0, CommonDBOpt.queryGpsDataForListByType(app, "GPS").size());
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	private void assertLocationTab(String tab, String type, String location) {
		GpsDataBean row = CommonDBOpt.queryGpsDataForListByType(app, type).get(1);
		assertEquals(location, row.location);
		assertEquals(type + ":" + location + "OK.", row.content);
		GpsActivity gps = Robolectric.buildActivity(GpsActivity.class).setup().get();
		TabHost.TabSpec spec = shadowOf(gps.getTabHost()).getSpecByTag(tab);
		Intent tabIntent = shadowOf(spec).getContentAsIntent();
		GpsDataListActivity list = Robolectric.buildActivity(GpsDataListActivity.class, tabIntent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.gpsdata_list);
		// Two rows: a first row and the one reading.
		assertEquals(2, lv.getAdapter().getCount());
		List<String> shown = TestSupport.texts(lv.getAdapter().getView(1, null, lv));
		assertTrue(shown.toString(), shown.contains(row.timeInfo) && shown.contains(location));
	}

	/** The list's own adapter (PullDownView adds a footer, which wraps it). */
	private static ListAdapter rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// Without this unwrapping, getCount would also count PullDownView's footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of the latest status-bar notification (the app always posts under one id). */
	private String notification() {
		List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		// Exactly one notification, because each posting replaces the last.
		assertEquals(1, all.size());
		return all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** Sends one message, its parts as UCS2 SMS-DELIVER PDUs from the watch's SIM, as the phone does. */
	private void deliver(String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Sequence numbers start at 1.
			pdus[i] = pdu(parts[i], parts.length, i + 1);
		}
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", pdus);
		// These two extras are the ones Android puts on an SMS_RECEIVED broadcast.
		intent.putExtra("format", "3gpp");
		app.sendBroadcast(intent);
		// Runs the receiver before deliver returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static byte[] pdu(String text, int total, int seq) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// UCS2 text is UTF-16BE: two bytes per character for these texts, which stay well under
		// the 140-octet user-data limit.
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		out.write(0); // no SMSC
		out.write(total > 1 ? 0x44 : 0x04); // SMS-DELIVER, user data header when in parts
		out.write(new byte[] { 11, (byte) 0x81, 0x31, 0x08, 0x10, (byte) 0x83, 0x00, (byte) 0xF0 }, 0, 8); // 13800138000
		out.write(0); // PID
		out.write(0x08); // UCS2
		out.write(new byte[] { 0x41, 0x50, 0x10, (byte) 0x80, 0x30, 0x00, 0x23 }, 0, 7); // 2014-05-01 08:03:00 +8
		if (total > 1) {
			// For UCS2 the length counts octets, header included: "56.7calOK." is 10 characters,
			// so 20 bytes plus 6 gives 26.
			out.write(6 + ud.length);
			// The shared reference ties the parts together, and total and seq let the receiver
			// order and complete them.
			out.write(new byte[] { 5, 0, 3, 42, (byte) total, (byte) seq }, 0, 6); // concatenation, ref 42
		} else {
			out.write(ud.length);
		}
		out.write(ud, 0, ud.length);
		return out.toByteArray();
	}
}
