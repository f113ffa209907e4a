package watch.xiaoxin.sd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static watch.xiaoxin.sd.ui.HealthScreensTest.field;
import static watch.xiaoxin.sd.ui.HealthScreensTest.list;
import static watch.xiaoxin.sd.ui.HealthScreensTest.loaded;
import static watch.xiaoxin.sd.ui.HealthScreensTest.open;
import static watch.xiaoxin.sd.ui.HealthScreensTest.pullDown;
import static watch.xiaoxin.sd.ui.HealthScreensTest.rows;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;
import watch.xiaoxin.sd.db.CommonDBOpt;
import watch.xiaoxin.sd.domain.PedoDataBean;
import watch.xiaoxin.sd.domain.PulseDataBean;
import watch.xiaoxin.sd.domain.TempDataBean;
import watch.xiaoxin.sd.util.WXXConstants;

/**
 * The rules the health lists share: 16 rows a page with load-more for the rest (the steps list
 * shows the whole day at once), pull-to-refresh from a minute after the newest row shown, an empty
 * day. Readings of 2020-03-02 and the empty 2020-03-01 come from the health lists' section of the
 * sample data.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthListRulesTest {

	/** Each list with the field that holds the rows it shows and the broadcast that refreshes it. */
	private static final Object[][] LISTS = { { PulseDataListActivity.class, "pulseDataList", WXXConstants.PULSE_REFRESH },
			{ SleepDataListActivity.class, "SleepDataList", WXXConstants.PULSE_REFRESH },
			{ BloodPressureDataListActivity.class, "BloodPressureDataList", WXXConstants.PULSE_REFRESH },
			{ PedoDataListActivity.class, "pedoDataList", WXXConstants.PEDO_REFRESH },
			{ TempDataListActivity.class, "tempDataList", WXXConstants.TEMP_REFRESH },
			{ HumidityDataListActivity.class, "tempDataList", WXXConstants.HUMIDITY_REFRESH },
			{ BloodSugarDataListActivity.class, "BloodSugarDataList", WXXConstants.BloodSugar_REFRESH } };

	@Test
	public void sixteenRowsFirstThenLoadMorePagesInTheRest() throws Exception {
		for (Object[] l : LISTS) {
			// open waits for the first load of today. chooseDay then switches to the sample day.
			WXXBaseActivity a = open(cls(l));
			chooseDay(a, 2020, 3, 2);
			List<String> page = rows(a);
			if (l[0] == PedoDataListActivity.class) {
				// the steps list pages nothing: it moves the whole day into the list at once
				assertEquals(page.toString(), 20, page.size());
				assertEquals("已加载全部", footerText(a));
				continue;
			}
			assertEquals(l[0] + " " + page, 16, page.size());
			assertEquals("更多", footerText(a));
			// A footer click starts the next page, and its text turns to loading before the rows
			// come.
			footer(a).performClick();
			assertEquals("加载中...", footerText(a));
			// The sample day holds 20 readings: 16 on the first page, then the remaining 4.
			TestSupport.waitFor(() -> rows(a).size() == 20);
			// The next page is appended: the first 16 rows must stay as they were, in the same
			// order.
			assertEquals(page, rows(a).subList(0, 16));
			assertEquals("已加载全部", footerText(a));
		}
	}

	@Test
	public void pullToRefreshAddsTheReadingsAfterTheNewestShown() throws Exception {
		for (Object[] l : LISTS) {
			WXXBaseActivity a = open(cls(l));
			List<String> day = rows(a);
			// as if only the day's first reading had come when the list was loaded
			List<?> shown = (List<?>) field(a, (String) l[1]);
			// Keeps only the list's first and last entries. The refresh must bring back exactly
			// the rows removed, giving the full day again.
			shown.subList(1, shown.size() - 1).clear();
			pull(a);
			// The header text turns back to "下拉刷新" only when the refresh has finished.
			TestSupport.waitFor(() -> "下拉刷新".equals(text(a, R.id.pulldown_header_text)));
			assertEquals(l[0].toString(), day, rows(a));
		}
	}

	@Test
	public void anEmptyDayShowsAnEmptyListWithoutAnError() throws Exception {
		for (Object[] l : LISTS) {
			WXXBaseActivity a = open(cls(l));
			// 2020-03-01 has no readings in the sample data.
			chooseDay(a, 2020, 3, 1);
			assertEquals(0, rows(a).size());
			assertEquals("已加载全部", footerText(a));
			pull(a);
			TestSupport.waitFor(() -> "下拉刷新".equals(text(a, R.id.pulldown_header_text)));
			assertEquals(0, rows(a).size());
			// An empty result is not reported as an error, so no toast was shown at all.
			assertNull(ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * The broadcast sent when a reading the watch sent by SMS is stored: the pulse, steps and
	 * humidity lists show the local database's readings under their date title, the others reload
	 * the chosen day; the date row stays, and paging and refresh go on from the rows shown.
	 */
	@Test
	public void aRefreshBroadcastKeepsTheDateRowAndTheListInStep() throws Exception {
		storeReadings(RuntimeEnvironment.getApplication());
		for (Object[] l : LISTS) {
			WXXBaseActivity a = open(cls(l));
			List<String> day = rows(a);
			// The action comes from LISTS, and several lists share PULSE_REFRESH.
			a.sendBroadcast(new Intent((String) l[2]));
			// idle runs the receiver on the main looper before waiting on the load it starts.
			shadowOf(Looper.getMainLooper()).idle();
			loaded(a);
			if (l[0] == PulseDataListActivity.class || l[0] == PedoDataListActivity.class
					|| l[0] == HumidityDataListActivity.class) {
				// The title row "2020-03-05数据" and the one reading stored above make 2 rows.
				assertEquals(l[0].toString(), "2020-03-05数据", rows(a).get(0));
				assertEquals(2, rows(a).size());
			} else {
				assertEquals(l[0].toString(), day, rows(a));
			}
			// If the activity's list and the adapter's mListArray were not the same object, paging
			// and refresh would fill a list the screen does not show.
			assertSame(l[0].toString(), field(a, (String) l[1]), field(field(a, "adapter"), "mListArray"));
		}
	}

	/** A pulse, steps and temperature/humidity reading in the local database, as the watch's SMS replies are stored. */
	private static void storeReadings(Context c) {
		PulseDataBean p = new PulseDataBean();
		PedoDataBean s = new PedoDataBean();
		TempDataBean t = new TempDataBean();
		// All three readings share one date and time, so one date title covers each list.
		p.dateInfo = s.dateInfo = t.dateInfo = "2020-03-05";
		p.timeInfo = s.timeInfo = t.timeInfo = "08:00";
		CommonDBOpt.insertPulseData(c, p);
		CommonDBOpt.insertPedoData(c, s);
		CommonDBOpt.insertTempData(c, t);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends WXXBaseActivity> cls(Object[] l) {
		return (Class<? extends WXXBaseActivity>) l[0];
	}

	/** Picks the day in the date row's picker (the date view ignores a tap within 500 ms of the last). */
	private static void chooseDay(WXXBaseActivity a, int y, int m, int d) throws Exception {
		// Waits past the date view's 500 ms guard since any earlier tap.
		Thread.sleep(600);
		list(a).getChildAt(0).findViewById(R.id.query_date_tv).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(dialog).getView()).updateDate(y, m - 1, d);
		// A second wait keeps the confirming tap clear of the 500 ms guard too.
		Thread.sleep(600);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> !dialog.isShowing());
		// Confirming reloads the chosen day. Its progress dialog closes when the rows are in.
		loaded(a);
	}

	/** Drags the list down from its top by three header heights and lets go. */
	private static void pull(WXXBaseActivity a) {
		View v = pullDown(a);
		int h = a.getResources().getDimensionPixelSize(R.dimen.pulldown_headerview_height);
		long t = SystemClock.uptimeMillis();
		// Down at y 20, then moves past one and three header heights. With h = 50 px the pointer
		// is let go at 170, far enough to trigger a refresh.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 20 }, { MotionEvent.ACTION_MOVE, 20 + h },
				{ MotionEvent.ACTION_MOVE, 20 + 3 * h }, { MotionEvent.ACTION_UP, 20 + 3 * h } };
		for (int[] m : moves) {
			// x stays at 100, and every event uses the same down and event time.
			MotionEvent e = MotionEvent.obtain(t, t, m[0], 100, m[1], 0);
			v.dispatchTouchEvent(e);
			// recycle returns the event to the pool once it has been dispatched.
			e.recycle();
		}
		// Letting go past the threshold must start loading at once.
		assertEquals("加载中...", text(a, R.id.pulldown_header_text));
	}

	private static View footer(WXXBaseActivity a) {
		ListAdapter ad = list(a).getAdapter();
		// The footer is always the adapter's last item.
		return ad.getView(ad.getCount() - 1, null, list(a));
	}

	private static String footerText(WXXBaseActivity a) {
		return ((TextView) footer(a).findViewById(R.id.pulldown_footer_text)).getText().toString();
	}

	private static String text(WXXBaseActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
