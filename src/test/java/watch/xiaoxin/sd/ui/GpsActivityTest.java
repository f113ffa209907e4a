/*
 * Checks the location screens. With no stored record, the GPS screen hides its tabs and shows the
 * no-data layout. Two watch replies are then passed through CommonAction.processMsg, with
 * WXXUtils.activity set, and a new screen shows both tabs. Each tab's list holds a row with
 * today's date, then the reported coordinates. The second test checks DialogActivity: a plain
 * message is shown as it is, while Command 103 reformats the coordinates and adds a map button.
 * That button opens GpsMapInfoActivity, whose loaded page must contain the same coordinates.
 */
package watch.xiaoxin.sd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;
import watch.xiaoxin.sd.action.CommonAction;
import watch.xiaoxin.sd.util.WXXUtils;

@RunWith(RobolectricTestRunner.class)
public class GpsActivityTest {

	@Test
	public void noRecordShowsNoDataAndRecordsFillTheGpsAndLbsTabs() throws Exception {
		GpsActivity empty = Robolectric.buildActivity(GpsActivity.class).setup().get();
		assertEquals(View.GONE, empty.getTabHost().getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.no_data_ly).getVisibility());

		// the watch's replies as the SMS path hands them on (MainActivity sets WXXUtils.activity)
		WXXUtils.activity = empty;
		// The finally resets the static activity even if processMsg throws, so no later test sees
		// this activity there.
		try {
			// One GPS reply and one LBS reply, in the exact form the parser takes, ending in OK.
			// after the coordinates.
			CommonAction.processMsg("GPS:116.4034,39.9151OK.");
			CommonAction.processMsg("LBS:116.39,39.90OK.");
		} finally {
			WXXUtils.activity = null;
		}

		// A second activity is built because the first was set up before any record existed and
		// keeps its no-data view.
		GpsActivity tabs = Robolectric.buildActivity(GpsActivity.class).setup().get();
		assertEquals(View.VISIBLE, tabs.getTabHost().getVisibility());
		// each tab holds GpsDataListActivity for its type; TabHost starts none here: start them as it would
		String today = WXXUtils.dateToStr(WXXUtils.getNow());
		List<String> gps = rows(tabs, "GPS定位");
		assertEquals(2, gps.size());
		// The first row must hold today's date and the second must end with the coordinates, so
		// the record carries the date it was processed on.
		assertTrue(gps.toString(), gps.get(0).contains(today) && gps.get(1).endsWith(" 116.4034,39.9151"));
		List<String> lbs = rows(tabs, "基站定位");
		assertTrue(lbs.toString(), lbs.size() == 2 && lbs.get(1).endsWith(" 116.39,39.90"));
	}

	@Test
	public void dialogShowsAMessageOrALocationWhoseMapOpens() throws Exception {
		TestSupport.login();
		// Without a Command extra the message text is shown unchanged and the map button stays
		// hidden.
		Intent plain = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
				.putExtra("Message", "收到定位数据：116.39,39.90");
		DialogActivity d = Robolectric.buildActivity(DialogActivity.class, plain).setup().get();
		assertEquals("收到定位数据：116.39,39.90", ((TextView) d.findViewById(R.id.text_info)).getText().toString());
		assertEquals(View.GONE, d.findViewById(R.id.gomap_btn).getVisibility());

		Intent location = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
				.putExtra("Command", 103).putExtra("Message", "116.3975,39.9087");
		DialogActivity l = Robolectric.buildActivity(DialogActivity.class, location).setup().get();
		// The comma-joined pair 116.3975,39.9087 comes back split into a longitude part and a
		// latitude part, each with a label.
		assertEquals("东经  116.3975,北纬  39.9087", ((TextView) l.findViewById(R.id.text_info)).getText().toString());
		assertEquals(View.VISIBLE, l.findViewById(R.id.gomap_btn).getVisibility());
		l.findViewById(R.id.gomap_btn).performClick();
		Intent map = shadowOf(l).getNextStartedActivity();
		assertEquals(GpsMapInfoActivity.class.getName(), map.getComponent().getClassName());

		GpsMapInfoActivity m = Robolectric.buildActivity(GpsMapInfoActivity.class, map).setup().get();
		assertTrue("no title bar above its own header", m.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		String url = shadowOf((WebView) m.findViewById(R.id.about_webview)).getLastLoadedUrl();
		String page = TestSupport.fetch(url);
		// The page repeats both numbers exactly, separated by a fullwidth comma, so the
		// coordinates reach the map page through its URL or the server.
		assertTrue(url + "\n" + page, page.contains("东经 116.3975，北纬 39.9087"));
	}

	/**
	 * Builds GpsDataListActivity straight from the tab's content intent and renders every adapter
	 * position with a null convertView. Unlike HealthScreensTest.rows, it keeps the first
	 * position, which is where the date row appears.
	 */
	private static List<String> rows(GpsActivity tabs, String tag) throws Exception {
		Intent i = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		GpsDataListActivity a = Robolectric.buildActivity(GpsDataListActivity.class, i).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.gpsdata_list);
		List<String> out = new ArrayList<String>();
		for (int k = 0; k < lv.getAdapter().getCount(); k++) {
			out.add(String.join(" ", TestSupport.texts(lv.getAdapter().getView(k, null, lv))));
		}
		return out;
	}
}
