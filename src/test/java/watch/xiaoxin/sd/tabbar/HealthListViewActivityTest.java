/*
 * Opens the health tab under Robolectric and reads each list row's icon resource name and first
 * text. It checks them against six expected pairs, then clicks each row and checks which activity
 * it starts. The expected strings and the screens array are matched to the rows by index, so all
 * three must stay in the same order.
 */
package watch.xiaoxin.sd.tabbar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;
import watch.xiaoxin.sd.ui.BloodSugarActivity;
import watch.xiaoxin.sd.ui.BooldPressureActivity;
import watch.xiaoxin.sd.ui.PedoActivity;
import watch.xiaoxin.sd.ui.PulseActivity;
import watch.xiaoxin.sd.ui.SleepActivity;
import watch.xiaoxin.sd.ui.TempActivity;

@RunWith(RobolectricTestRunner.class)
public class HealthListViewActivityTest {

	/** The health tab: six rows, each with its icon and text, each opening its screen. */
	@Test
	public void sixRowsEachOpensItsScreen() {
		HealthListViewActivity a = Robolectric.buildActivity(HealthListViewActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.setting_list);
		List<String> rows = new ArrayList<String>();
		// Only rows the ListView has laid out count as children, so this loop sees all six only if
		// they fit on the test screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			ImageView icon = (ImageView) row.findViewById(R.id.setting_list_item_imageView);
			rows.add(a.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()) + " "
					+ TestSupport.texts(row).get(0));
		}
		assertEquals(Arrays.asList("list_item_pulse 脉搏", "list_item_exercise 计步", "temp_icon 体温",
				"list_item_bloodpressure 血压", "sleep 睡眠", "list_item_bloodsugar 血糖"), rows);
		Class<?>[] screens = { PulseActivity.class, PedoActivity.class, TempActivity.class, BooldPressureActivity.class,
				SleepActivity.class, BloodSugarActivity.class };
		for (int i = 0; i < 6; i++) {
			// Each click queues one started intent and getNextStartedActivity takes it off the
			// queue, so each check reads only this click's intent.
			list.performItemClick(list.getChildAt(i), i, i);
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
