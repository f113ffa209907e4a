/*
 * Builds each of two TabActivity classes in turn. For each one it checks that the home tab, its
 * title and its radio button start selected. It then checks that checking each of five radio
 * buttons sets the header title and makes the tab with the expected content class current. The
 * buttons, titles and screens arrays are matched by index.
 */
package watch.xiaoxin.sd.tabbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import watch.icare.sd.R;
import watch.xiaoxin.sd.ui.JujiaActivity;
import watch.xiaoxin.sd.ui.MainActivity;
import watch.xiaoxin.sd.ui.SettingActivity;
import watch.xiaoxin.sd.ui.WatchTimeSettingActivity;

@RunWith(RobolectricTestRunner.class)
public class TabBarTabsTest {

	/** TabBarTest (opened after log-in) and its twin TabBarActivity: each radio button shows its tab and title. */
	@Test
	public void eachRadioButtonShowsItsTabAndTitle() {
		int[] buttons = { R.id.main_tab_health, R.id.main_tab_gps, R.id.main_tab_remind, R.id.main_tab_settings,
				R.id.main_tab_index };
		String[] titles = { "健康", "居家", "手表设置", "系统设置", "首页" };
		Class<?>[] screens = { HealthListViewActivity.class, JujiaActivity.class, WatchTimeSettingActivity.class,
				SettingActivity.class, MainActivity.class };
		// Both classes must pass the same checks, so a change to one tab bar must be made in the
		// other too.
		for (Class<? extends TabActivity> c : Arrays.asList(TabBarTest.class, TabBarActivity.class)) {
			TabActivity a = Robolectric.buildActivity(c).setup().get();
			TabHost host = a.getTabHost();
			TextView title = (TextView) a.findViewById(R.id.tabbar_tv);
			assertEquals("首页", title.getText().toString());
			assertEquals(MainActivity.class.getName(), shown(host));
			assertTrue(((RadioButton) a.findViewById(R.id.main_tab_index)).isChecked());
			for (int i = 0; i < buttons.length; i++) {
				((RadioButton) a.findViewById(buttons[i])).setChecked(true);
				// The class and index are put in the failure message, so a failure shows which
				// activity and which button broke.
				assertEquals(c + " " + i, titles[i], title.getText().toString());
				assertEquals(c + " " + i, screens[i].getName(), shown(host));
			}
			// The spec tagged tabItem5 must also carry a viewController extra in both classes.
			assertEquals("TabViewActivity", shadowOf(shadowOf(host).getSpecByTag("tabItem5")).getContentAsIntent()
					.getStringExtra("viewController"));
		}
	}

	/**
	 * Reads the class from the current tab spec's content intent, because the tab activities
	 * themselves are not started here.
	 */
	private static String shown(TabHost host) {
		return shadowOf(shadowOf(host).getSpecByTag(host.getCurrentTabTag())).getContentAsIntent().getComponent()
				.getClassName();
	}
}
