/*
 * Checks the pulse, sleep and blood-pressure screens and also holds helpers that
 * HealthListRulesTest imports statically. The open helper logs in, builds a screen and waits in
 * loaded until the progress dialog closes. The rows helper renders each adapter position between
 * the date row and the footer. The chart helper reads the chart view's private renderer and
 * dataset by reflection. Each list and chart check reads today's data, taps the previous-day
 * arrow, waits again and reads the day before.
 */
package watch.xiaoxin.sd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.util.PullDownView;

/** The pulse, sleep and blood-pressure screens: tabs, then each list and chart on today and the day before. */
@RunWith(RobolectricTestRunner.class)
public class HealthScreensTest {

	@Test
	public void tabScreensOpenWithTitleTabsAndButtons() {
		// Each entry holds the tab activity, its title, then its list and chart activities; index
		// 2 + i ties those two to the tab tags in order.
		Object[][] screens = { { PulseActivity.class, "脉搏", PulseDataListActivity.class, PulseChartlineActivity.class },
				{ SleepActivity.class, "睡眠", SleepDataListActivity.class, SleepChartlineActivity.class },
				{ BooldPressureActivity.class, "血压", BloodPressureDataListActivity.class, BloodPressureChartlineActivity.class } };
		// each listens on page 002 for message 100, a pulse value
		for (Object[] s : screens) {
			// The unchecked cast lets buildActivity take the class stored in the Object array.
			@SuppressWarnings("unchecked")
			TabActivity a = Robolectric.buildActivity((Class<TabActivity>) s[0]).setup().get();
			assertEquals(s[1], ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
			TabHost host = a.getTabHost();
			String[] tabs = { "数据列表", "统计图" };
			for (int i = 0; i < 2; i++) {
				TabHost.TabSpec spec = shadowOf(host).getSpecByTag(tabs[i]);
				assertEquals(TestSupport.texts(shadowOf(spec).getIndicatorAsView()), Arrays.asList(tabs[i]));
				assertEquals(((Class<?>) s[2 + i]).getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
			}
			a.findViewById(R.id.second_btn).performClick();
			assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			// The dialog check runs before first_btn, because that tap finishes the screen.
			dataMessage(a, "002", 100, "收到脉搏数据：72");
			a.findViewById(R.id.first_btn).performClick();
			assertTrue(a.isFinishing());
		}
	}

	/**
	 * A reading handed to the open tab screen through the handler it registered for its page: the
	 * received-data dialog opens and the screen keeps its two tabs.
	 */
	static void dataMessage(TabActivity a, String page, int what, String shown) {
		// The handler comes from the application's registry under the page id the screen
		// registered.
		Handler h = ((WXXApplication) a.getApplication()).getHandlerByPageId(page);
		// Only the part after the fullwidth colon is sent: 收到脉搏数据：72 sends 72. The Message extra
		// must then equal the whole string, so the screen adds the prefix back itself.
		h.obtainMessage(what, shown.substring(shown.indexOf('：') + 1)).sendToTarget();
		// Idling the main looper delivers the message before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent dialog = shadowOf(a).getNextStartedActivity();
		assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals(shown, dialog.getStringExtra("Message"));
		// Both tab labels are still there after the dialog starts, so receiving a reading does not
		// rebuild the tabs.
		assertEquals("[数据列表, 统计图]", TestSupport.texts(a.getTabHost()).toString());
	}

	@Test
	public void pulseListAndChart() throws Exception {
		// The list shows newest first, and only 104 and 58 carry pulse_notice_icon; the values
		// from 68 to 88 show pulse_icon.
		checkList(PulseDataListActivity.class,
				"18:30 pulse_icon 72, 15:00 pulse_icon 82, 12:30 pulse_notice_icon 104, 09:00 pulse_icon 76, 07:30 pulse_icon 68",
				"20:00 pulse_icon 74, 16:00 pulse_notice_icon 58, 11:00 pulse_icon 88, 08:00 pulse_icon 70");
		// The chart lists X labels, then a bar, then each series' values, in time order: the
		// list's first row, 18:30 72, is the chart's last point.
		checkChart(PulseChartlineActivity.class, "07:30 09:00 12:30 15:00 18:30 | 68 76 104 82 72",
				"08:00 11:00 16:00 20:00 | 70 88 58 74");
	}

	@Test
	public void sleepListAndChart() throws Exception {
		// The chart labels each sleep by its end time: 22:30-06:30 at 82% becomes 06:30 with 82.
		checkList(SleepDataListActivity.class, "11:40-12:40 sleep 65%, 22:30-06:30 sleep 82%", "23:00-06:00 sleep 74%");
		checkChart(SleepChartlineActivity.class, "06:30 12:40 | 82 65", "06:00 | 74");
	}

	@Test
	public void bloodPressureListAndChart() throws Exception {
		// In each row, boold1 precedes the lower value and boold2 the higher one. For 12:10 that
		// gives 90 and 142, and the chart puts 142 in its first series and 90 in its second.
		checkList(BloodPressureDataListActivity.class,
				"18:10 boold1 78 boold2 124, 12:10 boold1 90 boold2 142, 07:10 boold1 82 boold2 128",
				"18:10 boold1 76 boold2 121, 07:10 boold1 85 boold2 132");
		// the high line, then the low one
		checkChart(BloodPressureChartlineActivity.class, "07:10 12:10 18:10 | 128 142 124 | 82 90 78",
				"07:10 18:10 | 132 121 | 85 76");
	}

	/**
	 * The date row is child 0 of the list and holds the date view with the previous-day arrow;
	 * rows skips it.
	 */
	private static void checkList(Class<? extends WXXBaseActivity> c, String today, String yesterday) throws Exception {
		WXXBaseActivity a = open(c);
		assertEquals(today, String.join(", ", rows(a)));
		dayBefore(list(a).getChildAt(0));
		loaded(a);
		assertEquals(yesterday, String.join(", ", rows(a)));
	}

	/**
	 * Uses the controller so the screen can be paused and resumed. The chart must keep the day
	 * before through the resume and the refresh broadcast, and must not jump back to today.
	 */
	private static void checkChart(Class<? extends WXXBaseActivity> c, String today, String yesterday) throws Exception {
		TestSupport.login();
		ActivityController<? extends WXXBaseActivity> ctl = Robolectric.buildActivity(c).setup();
		WXXBaseActivity a = ctl.get();
		loaded(a);
		assertEquals(today, chart(a));
		dayBefore(a.findViewById(R.id.dateselect_view));
		loaded(a);
		assertEquals(yesterday, chart(a));
		// back from the data dialog: the chart resumes, then its tab screen's refresh arrives
		ctl.pause().resume();
		loaded(a);
		assertEquals(yesterday, chart(a));
		// The same action is sent for all three charts, including sleep and blood pressure.
		refresh(a, "pulse_datalist_refresh");
		assertEquals(yesterday, chart(a));
	}

	/** Sends the refresh broadcast that a tab screen sends when its data dialog closes. */
	static void refresh(WXXBaseActivity a, String action) {
		a.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		loaded(a);
	}

	static <T extends WXXBaseActivity> T open(Class<T> c) {
		TestSupport.login();
		T a = Robolectric.buildActivity(c).setup().get();
		loaded(a);
		return a;
	}

	/** Waits until the screen's query has come back (it closes the progress dialog). */
	static void loaded(WXXBaseActivity a) {
		// Must follow each step that starts a query, or the next read may still see the previous
		// day's rows.
		TestSupport.waitFor(() -> !a.progressDialog.isShowing());
	}

	/** Taps the date view's previous-day arrow (the view ignores a tap within 500 ms of the last). */
	static void dayBefore(View dateView) throws Exception {
		Thread.sleep(600);
		dateView.findViewById(R.id.time_left_btn).performClick();
	}

	static ListView list(Activity a) {
		return pullDown(a).getListView();
	}

	/** The screen's PullDownView, whichever of the list layouts it uses. */
	static PullDownView pullDown(Activity a) {
		// Ids are tried in order and the first one present wins; if none is found this returns
		// null, and list then throws NullPointerException.
		for (int id : new int[] { R.id.pulse_list, R.id.pedo_list, R.id.temp_list, R.id.bloodsugar_list }) {
			if (a.findViewById(id) != null) {
				return (PullDownView) a.findViewById(id);
			}
		}
		return null;
	}

	/** The reading rows (not the date row, not the footer): visible texts and background icons. */
	static List<String> rows(Activity a) {
		ListView lv = list(a);
		ListAdapter ad = lv.getAdapter();
		List<String> out = new ArrayList<String>();
		// Index 1 skips the date row and count - 1 skips the footer. When the adapter holds only
		// those two, the result is empty.
		for (int i = 1; i < ad.getCount() - 1; i++) {
			ViewGroup row = (ViewGroup) ad.getView(i, null, lv);
			List<String> s = new ArrayList<String>();
			for (int k = 0; k < row.getChildCount(); k++) {
				View v = row.getChildAt(k);
				// Hidden children are left out, so a field a row hides does not show up in the
				// joined text.
				if (v.getVisibility() != View.VISIBLE) {
					continue;
				}
				// A child adds its text if it has any, or else its background's resource entry
				// name, such as pulse_icon; an ImageView's source drawable is not read.
				if (v instanceof TextView && ((TextView) v).length() > 0) {
					s.add(((TextView) v).getText().toString());
				} else if (v instanceof ImageView && v.getBackground() != null) {
					s.add(a.getResources().getResourceEntryName(shadowOf(v.getBackground()).getCreatedFromResId()));
				}
			}
			out.add(String.join(" ", s));
		}
		return out;
	}

	/** The chart's X labels, then each series' values. */
	static String chart(Activity a) throws Exception {
		// The chart view is taken as the first child of the chartline_view container.
		View g = ((ViewGroup) a.findViewById(R.id.chartline_view)).getChildAt(0);
		XYMultipleSeriesRenderer r = (XYMultipleSeriesRenderer) field(g, "renderer");
		XYMultipleSeriesDataset d = (XYMultipleSeriesDataset) field(g, "dataset");
		StringBuilder s = new StringBuilder(String.join(" ", r.getXTextLabels().values()));
		for (int i = 0; i < d.getSeriesCount(); i++) {
			XYSeries series = d.getSeriesAt(i);
			s.append(" |");
			for (int k = 0; k < series.getItemCount(); k++) {
				// The cast to long drops any fraction: 72.0 prints as 72, and 72.9 would also
				// print as 72.
				s.append(" ").append((long) series.getY(k));
			}
		}
		return s.toString();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, not its superclasses, so an
		// inherited field throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
