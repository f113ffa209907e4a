package watch.xiaoxin.sd.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.StrictMode;
import android.telephony.SmsManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;

/**
 * The six entry ids are paired with the six commands by index; the ids' names do not tell which
 * command an entry sends.
 */
@RunWith(RobolectricTestRunner.class)
public class JujiaSettingActivityTest {

	/** The screen sets a VM policy that kills the process on a leaked SQLite object: not for later tests. */
	@After
	public void laxPolicy() {
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
	}

	@Test
	public void eachEntryTextsItsCommandToTheWatchNumber() throws Exception {
		TestSupport.login();
		JujiaSettingActivity a = Robolectric.buildActivity(JujiaSettingActivity.class).setup().get();
		assertEquals("获取实时信息", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		// Entry i must send commands[i]. Reordering either array breaks the pairing.
		int[] entries = { R.id.eventalert_ly, R.id.jujiazhaogu_ly, R.id.shishidata_ly, R.id.real_time_pedo,
				R.id.about_ly, R.id.update_ly };
		String[] commands = { "TEMP", "PULSE", "STATUS", "PEDO", "GPS", "LBS" };
		for (int i = 0; i < entries.length; i++) {
			a.findViewById(entries[i]).performClick();
			// Only the last sent message is kept, so each entry's text is checked right after its
			// own click.
			TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
			// the sample watch's SIM, from /api/Setting/DeviceInfo
			assertEquals("13800138000", sms.getDestinationAddress());
			assertEquals(commands[i], sms.getText());
			Thread.sleep(600); // past the double-click guard (500 ms of System.currentTimeMillis)
		}
	}
}
