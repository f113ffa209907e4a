package watch.xiaoxin.sd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class EventAlertSettingActivityTest {

	@Test
	public void showsTheSwitchesPostsAToggleAndTurnsBackARefusedOne() throws Exception {
		TestSupport.login();
		EventAlertSettingActivity a = open();
		// the sample: pulse, low battery and SOS alerts on, the home-range (e-fence) alert off
		assertEquals("true false true true", states(a));

		// the post runs off the UI thread: its toast comes once the main looper runs
		ToggleButton efence = (ToggleButton) a.findViewById(R.id.alertjujia_togbtn);
		efence.performClick();
		// No toast right after the click shows that the post has not finished yet.
		assertEquals(0, ShadowToast.shownToastCount());
		TestSupport.waitFor(() -> "超出居家范围提醒设置成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reopening reloads the switches from the server, so this is the saved state, not just the
		// button's own.
		assertEquals("true true true true", states(open()));
		efence.performClick(); // back to the sample's state
		// The second toast marks the second post as done. Waiting on the text alone would match
		// the first toast again.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("true false true true", states(open()));

		// a token the server no longer accepts: the post is refused and the switch turns back
		a.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("access_token", "expired").commit();
		ToggleButton sos = (ToggleButton) a.findViewById(R.id.alertsos_togbtn);
		sos.performClick();
		TestSupport.waitFor(() -> "您未登录或登录已过期".equals(ShadowToast.getTextOfLatestToast()));
		// SOS started on, so being checked again after a refused click means the switch was turned
		// back.
		assertTrue(sos.isChecked());
	}

	@Test
	public void closingTheScreenWhileLoadingClosesItsDialog() {
		TestSupport.login();
		// The screen is destroyed right after resume, before its load can return. The dialog
		// opened on create must not outlive it.
		EventAlertSettingActivity a = Robolectric.buildActivity(EventAlertSettingActivity.class).create().start().resume()
				.pause().stop().destroy().get();
		assertFalse(a.progressDialog.isShowing());
	}

	private static EventAlertSettingActivity open() {
		final EventAlertSettingActivity a = Robolectric.buildActivity(EventAlertSettingActivity.class).setup().get();
		// The progress dialog closes when the load returns. Switches read earlier would still show
		// their layout defaults.
		TestSupport.waitFor(() -> !a.progressDialog.isShowing());
		return a;
	}

	private static String states(EventAlertSettingActivity a) {
		StringBuilder b = new StringBuilder();
		// The order of these ids fixes the order in the states string: pulse, home range, low
		// battery, SOS.
		for (int id : new int[] { R.id.alertpulse_togbtn, R.id.alertjujia_togbtn, R.id.alertlowbattery_togbtn, R.id.alertsos_togbtn }) {
			b.append(b.length() > 0 ? " " : "").append(((ToggleButton) a.findViewById(id)).isChecked());
		}
		return b.toString();
	}
}
