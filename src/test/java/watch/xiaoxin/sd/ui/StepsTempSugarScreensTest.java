package watch.xiaoxin.sd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static watch.xiaoxin.sd.ui.HealthScreensTest.field;
import static watch.xiaoxin.sd.ui.HealthScreensTest.loaded;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;
import watch.xiaoxin.sd.util.WXXUtils;

/**
 * The steps, temperature, humidity and blood-sugar screens, on the readings of the sample's account
 * wangli (today and yesterday; none the day before).
 */
@RunWith(RobolectricTestRunner.class)
public class StepsTempSugarScreensTest {

	/**
	 * Every expected row and chart string below is this account's data, so they hold only for this
	 * login.
	 */
	@Before
	public void logIn() {
		TestSupport.login("wangli", "246810");
	}

	@Test
	public void stepsScreen() throws Exception {
		tabScreen(PedoActivity.class, "计步", PedoDataListActivity.class, PedoChartlineActivity.class, "006", 101, "收到计步数据：1200");
		// The list runs latest first, while the chart below draws the same readings earliest
		// first.
		listDays(PedoDataListActivity.class, "[19:40, 510, 17, 290], [14:20, 3300, 98, 1900], [08:10, 1200, 41, 700]",
				"[17:45, 2450, 72, 1400], [10:05, 860, 26, 500]");
		WXXBaseActivity a = chartDays(PedoChartlineActivity.class, "[08:10=1200.0, 14:20=3300.0, 19:40=510.0]",
				"[10:05=860.0, 17:45=2450.0]", "pedo_datalist_refresh");
		// After chartDays the chart shows yesterday, whose largest reading is 2450.
		assertTrue("the last, largest reading stays under the axis top", renderer(a).getYAxisMax() >= 2450);
		// The energy switch keeps the chosen day: 26 and 72 are yesterday's third column in the
		// list above.
		a.findViewById(R.id.energy_show).performClick();
		loaded(a);
		assertEquals("[10:05=26.0, 17:45=72.0]", chart(a));
	}

	@Test
	public void temperatureScreen() throws Exception {
		tabScreen(TempActivity.class, "体温", TempDataListActivity.class, TempChartlineActivity.class, "003", 102, "收到体温数据：36.5");
		listDays(TempDataListActivity.class, "[19:40, 36.8℃], [14:20, 37.1℃], [08:10, 36.2℃]",
				"[17:45, 36.9℃], [10:05, 36.5℃]");
		chartDays(TempChartlineActivity.class, "[08:10=36.2, 14:20=37.1, 19:40=36.8]", "[10:05=36.5, 17:45=36.9]",
				"temp_datalist_refresh");
	}

	@Test
	public void humidityScreen() throws Exception {
		// started by intent: only the pop menu, which nothing shows, leads here
		tabScreen(HumidityActivity.class, "湿度", HumidityDataListActivity.class, HumidityChartlineActivity.class, "004", 105, "收到湿度数据：48%");
		listDays(HumidityDataListActivity.class, "[19:40, 59%], [14:20, 63%], [08:10, 48%]",
				"[17:45, 66%], [10:05, 44%]");
		chartDays(HumidityChartlineActivity.class, "[08:10=48.0, 14:20=63.0, 19:40=59.0]", "[10:05=44.0, 17:45=66.0]",
				"humidity_datalist_refresh");
	}

	@Test
	public void bloodSugarScreen() throws Exception {
		tabScreen(BloodSugarActivity.class, "血糖", BloodSugarDataListActivity.class, BloodSugarChartlineActivity.class, "009", 106, "收到血糖数据：101");
		View row = listDays(BloodSugarDataListActivity.class, "[19:40, 84], [14:20, 165], [08:10, 101]",
				"[17:45, 143], [10:05, 97]");
		// Row 1 is today's 19:40 reading (84).
		assertEquals(R.drawable.list_item_bloodsugar,
				shadowOf(row.findViewById(R.id.imageRight).getBackground()).getCreatedFromResId());
		chartDays(BloodSugarChartlineActivity.class, "[08:10=101.0, 14:20=165.0, 19:40=84.0]", "[10:05=97.0, 17:45=143.0]",
				"bloodsugar_datalist_refresh");
	}

	/**
	 * The list shows today's rows under the date row, the previous-day arrow yesterday's, and once
	 * more the empty day without an error; returns today's first reading row.
	 */
	private static View listDays(Class<? extends WXXBaseActivity> c, String today, String yesterday)
			throws Exception {
		WXXBaseActivity a = open(c);
		ListView list = HealthScreensTest.list(a);
		// Row 0 is the date row and holds only the date.
		assertEquals("[[" + day(0) + "], " + today + "]", rows(list));
		// Taken before paging back, because afterwards position 1 holds yesterday's row.
		View row = list.getAdapter().getView(1, null, list);
		previousDay(a, list.getChildAt(0));
		assertEquals("[[" + day(-1) + "], " + yesterday + "]", rows(list));
		previousDay(a, list.getChildAt(0));
		assertEquals("[[" + day(-2) + "]]", rows(list));
		assertNull(ShadowToast.getTextOfLatestToast());
		return row;
	}

	/**
	 * The chart draws today's readings, and yesterday's after the previous-day arrow; back from the
	 * data dialog (resumed, then the refresh broadcast) it keeps the chosen day.
	 */
	private static WXXBaseActivity chartDays(Class<? extends WXXBaseActivity> c, String today, String yesterday,
			String refresh) throws Exception {
		// The controller is kept so the chart can be paused and resumed, which open() does not
		// allow.
		ActivityController<? extends WXXBaseActivity> ctl = Robolectric.buildActivity(c).setup();
		WXXBaseActivity a = ctl.get();
		loaded(a);
		assertEquals(today, chart(a));
		previousDay(a, a.findViewById(R.id.dateselect_view));
		assertEquals(yesterday, chart(a));
		// Pausing and resuming must reload the chosen day (yesterday), not fall back to today.
		ctl.pause().resume();
		loaded(a);
		assertEquals(yesterday, chart(a));
		HealthScreensTest.refresh(a, refresh);
		assertEquals(yesterday, chart(a));
		return a;
	}

	/**
	 * The tab screen opens with its title and two tabs hosting its list and chart; settings opens
	 * SettingActivity, a reading for its page (what) opens the dialog that shows it, back closes it.
	 */
	private static void tabScreen(Class<? extends TabActivity> c, String title, Class<?> list, Class<?> chart,
			String page, int what, String shown) {
		TabActivity a = Robolectric.buildActivity(c).setup().get();
		assertEquals(title, ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		// Each tab's tag doubles as its indicator text, and both must match exactly.
		String[] tabs = { "数据列表", "统计图" };
		Class<?>[] hosted = { list, chart };
		for (int i = 0; i < 2; i++) {
			TabHost.TabSpec spec = shadowOf(a.getTabHost()).getSpecByTag(tabs[i]);
			assertEquals("[" + tabs[i] + "]", TestSupport.texts(shadowOf(spec).getIndicatorAsView()).toString());
			assertEquals(hosted[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		a.findViewById(R.id.second_btn).performClick();
		// getNextStartedActivity removes the intent from the queue, so the dialog check that
		// follows sees only its own.
		assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		HealthScreensTest.dataMessage(a, page, what, shown);
		a.findViewById(R.id.first_btn).performClick();
		assertTrue(a.isFinishing());
	}

	private static WXXBaseActivity open(Class<? extends WXXBaseActivity> c) {
		WXXBaseActivity a = Robolectric.buildActivity(c).setup().get();
		loaded(a);
		return a;
	}

	/** Clicks the previous-day arrow of the date row (it ignores a click within 0.5 s of the last). */
	private static void previousDay(WXXBaseActivity a, View dateRow) throws Exception {
		HealthScreensTest.dayBefore(dateRow);
		loaded(a);
	}

	/**
	 * Read from the clock at call time: offset -1 gives yesterday in WXXUtils' format, so a run
	 * across midnight can expect the wrong days.
	 */
	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return WXXUtils.dateToStr(c.getTime());
	}

	/** The texts of each row the list's adapter makes (the date row first). */
	private static String rows(ListView list) {
		ListAdapter ad = list.getAdapter();
		List<List<String>> out = new ArrayList<List<String>>();
		// Footers are left out but headers are not, so a header would push the date row off
		// position 0.
		for (int i = 0; i < ad.getCount() - list.getFooterViewsCount(); i++) {
			out.add(TestSupport.texts(ad.getView(i, null, list)));
		}
		return out.toString();
	}

	private static XYMultipleSeriesRenderer renderer(Activity a) throws Exception {
		// The chart is the first child of chartline_view, and its renderer is read by field name.
		return (XYMultipleSeriesRenderer) field(((ViewGroup) a.findViewById(R.id.chartline_view)).getChildAt(0), "renderer");
	}

	/** The chart drawn into chartline_view: each point of its one series as "X label=value". */
	private static String chart(Activity a) throws Exception {
		View g = ((ViewGroup) a.findViewById(R.id.chartline_view)).getChildAt(0);
		Map<Double, String> labels = renderer(a).getXTextLabels();
		XYMultipleSeriesDataset d = (XYMultipleSeriesDataset) field(g, "dataset");
		// A second series would not show up in the string built below, so it fails here instead.
		assertEquals(1, d.getSeriesCount());
		XYSeries s = d.getSeriesAt(0);
		List<String> out = new ArrayList<String>();
		for (int k = 0; k < s.getItemCount(); k++) {
			// An X without a text label prints as "null", e.g. "null=36.2".
			out.add(labels.get(s.getX(k)) + "=" + s.getY(k));
		}
		return out.toString();
	}
}
