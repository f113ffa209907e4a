/*
 * Drives the watch schedule screen under Robolectric against a live settings service whose base
 * address comes from the settime.url system property. One test reads the loaded schedule, then
 * changes the pulse start time and interval, switches temperature and sleep off, saves, and opens
 * a fresh screen to check what the service kept. The other checks that pausing and resuming during
 * the first load leaves no dialog showing. After each test the sample schedule is posted back, so
 * every test starts from the same stored values.
 */
package watch.xiaoxin.sd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WatchTimeSettingActivityTest {

	/** Puts back the sample's pulse, temperature and sleep schedule, which the test changes. */
	@After
	public void restoreSample() throws Exception {
		// The JSON uses single quotes. It is URL-encoded as UTF-8 and sent as the jsonstr query
		// parameter, and the service must answer YES, with surrounding whitespace trimmed.
		String sample = "{'username':'demo','pulsest':'08:00','pulseet':'20:00','pulsets':'30',"
				+ "'tempst':'08:00','tempet':'20:00','tempts':'60','isOpen':'1'}";
		assertEquals("YES", TestSupport.fetch(System.getProperty("settime.url")
				+ "/WatchWeb/appupdateStatus.jsp?jsonstr=" + URLEncoder.encode(sample, "UTF-8")).trim());
	}

	@Test
	public void showsTheScheduleAndReloadsWhatWasSaved() throws Exception {
		TestSupport.login();
		WatchTimeSettingActivity a = open();
		// These values are the ones restoreSample posts, so the test needs the service to hold
		// that sample before it runs.
		assertEquals("08:00 20:00 30", row(a, R.id.settime_starttime_pulse, R.id.settime_endtime_pulse, R.id.settime_span_pulse));
		assertEquals("08:00 18:00 120", row(a, R.id.settime_starttime_gps, R.id.settime_endtime_gps, R.id.settime_span_gps));
		assertEquals("22:00 06:00", row(a, R.id.settime_starttime_sleep, R.id.settime_endtime_sleep));
		assertTrue(checked(a, R.id.settime_checkbox_pulse) && checked(a, R.id.settime_checkbox_temp)
				&& checked(a, R.id.settime_checkbox_sleep));

		// touch sends only ACTION_DOWN and then idles the looper, so the time and interval fields
		// must react to touch-down, not to a click.
		touch(a, R.id.settime_starttime_pulse);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 09:05, confirmed with the positive button, is the pulse start expected after reloading.
		picker.updateTime(9, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		touch(a, R.id.settime_span_pulse);
		AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
		ListView lv = (ListView) numbers.findViewById(R.id.lv_number);
		// 360 - 5 + 1 = 356 entries, one per minute.
		assertEquals(356, lv.getAdapter().getCount()); // 5..360 minutes
		// Position 40 counted from 5 gives 45 minutes, the pulse interval expected after
		// reloading.
		lv.performItemClick(null, 40, 40);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(numbers.isShowing());

		// switching temperature off sets its interval to 0 and its times no longer open a picker
		a.findViewById(R.id.settime_checkbox_temp).performClick();
		// No new dialog after the touch means the latest dialog is still the one from before it.
		Dialog before = ShadowDialog.getLatestDialog();
		touch(a, R.id.settime_starttime_temp);
		assertSame(before, ShadowDialog.getLatestDialog());
		a.findViewById(R.id.settime_checkbox_sleep).performClick();

		a.findViewById(R.id.queding_btn).performClick();
		// Saving replies asynchronously; waitFor polls until the success toast appears.
		TestSupport.waitFor(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()));

		WatchTimeSettingActivity b = open();
		assertEquals("09:05 20:00 45", row(b, R.id.settime_starttime_pulse, R.id.settime_endtime_pulse, R.id.settime_span_pulse));
		// The temperature times stay as they were, while its interval is stored as 0.
		assertEquals("08:00 20:00 0", row(b, R.id.settime_starttime_temp, R.id.settime_endtime_temp, R.id.settime_span_temp));
		assertFalse(checked(b, R.id.settime_checkbox_temp) || checked(b, R.id.settime_checkbox_sleep));
	}

	@Test
	public void resumingWhileLoadingLeavesNoSpinner() {
		TestSupport.login();
		// pause and resume before the main looper runs, so the first load's reply is still to come
		Robolectric.buildActivity(WatchTimeSettingActivity.class).create().start().resume().pause().resume().visible();
		// Either load may show a spinner, so the wait lasts until none of the dialogs shown so far
		// is still showing.
		TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	private static WatchTimeSettingActivity open() {
		final WatchTimeSettingActivity a = Robolectric.buildActivity(WatchTimeSettingActivity.class).setup().get();
		// Text in the pulse interval field marks that the service's reply has been applied to the
		// screen.
		TestSupport.waitFor(() -> row(a, R.id.settime_span_pulse).length() > 0);
		return a;
	}

	private static String row(Activity a, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids) {
			// A space goes only between texts, for example "08:00", "20:00" and "30" give "08:00
			// 20:00 30".
			b.append(b.length() > 0 ? " " : "").append(((TextView) a.findViewById(id)).getText());
		}
		return b.toString();
	}

	private static boolean checked(Activity a, int id) {
		return ((CheckBox) a.findViewById(id)).isChecked();
	}

	private static void touch(Activity a, int id) {
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
