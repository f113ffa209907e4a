/*
 * Walks through the three registration screens and back to log-in. On each screen the fields are
 * typed in and the next button is clicked, and next(from, class) checks the started Intent's class
 * and builds that screen from the same Intent. The full run ends by logging in as the new account
 * and reading the saved wearer profile back through CommonAction. The second test checks the
 * refusals: an unknown watch and a mismatched password confirmation.
 */
package watch.xiaoxin.sd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;
import watch.xiaoxin.sd.action.CommonAction;
import watch.xiaoxin.sd.domain.RegisterBean;
import watch.xiaoxin.sd.domain.WearerInfo;
import watch.xiaoxin.sd.tabbar.TabBarTest;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The screen the activity started next, started as Android would; it must be of class c. */
	private static Activity next(Activity from, Class<? extends Activity> c) {
		Intent i = TestSupport.nextStarted(from);
		assertEquals(c.getName(), i.getComponent().getClassName());
		// Building from the same Intent hands the new screen whatever extras the previous one put
		// in it, as a real start would.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/**
	 * Clicks 下一步 of Register1 or 2, whose guard refuses a click within 500 ms (real time) of the
	 * last one on either screen.
	 */
	private static void next(Activity r) throws InterruptedException {
		// 600 ms of real time clears the 500 ms guard with room; a click inside it is ignored and
		// no screen starts.
		Thread.sleep(600);
		r.findViewById(R.id.gonext_btn).performClick();
	}

	/**
	 * Fills the account screen with a fixed user; the confirmation is passed in so one test can
	 * make it differ from abc123.
	 */
	private static void fillAccount(Activity r2, String confirm) {
		type(r2, R.id.username_et, "xiaoming");
		type(r2, R.id.passwd_et, "abc123");
		type(r2, R.id.confirmpasswd_et, confirm);
		type(r2, R.id.name_et, "王小明");
		type(r2, R.id.phonenum_et, "13911112222");
		type(r2, R.id.email_et, "xiaoming@example.com");
	}

	/** The only test that registers the sample's free watch 860000000000002. */
	@Test
	public void registerInThreeStepsThenLogIn() throws Exception {
		TestSupport.startServer();
		Activity login = TestSupport.launch().get();
		login.findViewById(R.id.zhuce_btn).performClick();
		// Step one takes the watch's device number and its SIM number.
		Activity r1 = next(login, Register1Activity.class);
		type(r1, R.id.deviceid_et, "860000000000002");
		type(r1, R.id.devicephonenum_et, "13800138001");
		next(r1);

		Activity r2 = next(r1, Register2Activity.class);
		fillAccount(r2, "abc123");
		next(r2);

		Activity r3 = next(r2, Register3Activity.class);
		type(r3, R.id.name_et, "王大爷");
		// The male button is clicked rather than set, so the screen's own listener records the
		// choice.
		r3.findViewById(R.id.gender_m_rb).performClick();
		r3.findViewById(R.id.birthday_et).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 2 is March and the field shows 1950-03-08.
		picker.updateDate(1950, 2, 8);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals("1950-03-08", ((TextView) r3.findViewById(R.id.birthday_et)).getText().toString());
		type(r3, R.id.tizhong_et, "62");
		type(r3, R.id.shengao_et, "168");
		type(r3, R.id.bufu_et, "55");
		// Clicked without the 600 ms wait that next(Activity) adds for the first two screens.
		r3.findViewById(R.id.gonext_btn).performClick();

		Activity again = next(r3, LoginActivity.class);
		// A finished registration returns to the log-in screen with a success toast, and the new
		// account logs in at once.
		assertEquals("恭喜您已注册成功", ShadowToast.getTextOfLatestToast());
		LoginActivityTest.logIn(again, "xiaoming", "abc123");
		assertEquals(TabBarTest.class.getName(), TestSupport.nextStarted(again).getComponent().getClassName());
		WearerInfo w = CommonAction.getWearerInfo(again, null);
		// The profile reads back as name, gender 1 for the male button, birthday, then height 168
		// from shengao, weight 62 from tizhong and stride 55 from bufu.
		assertEquals("王大爷 1 1950-03-08 168 62 55",
				w.name + " " + w.gender + " " + w.birthday + " " + w.height + " " + w.weight + " " + w.stride);
	}

	@Test
	public void registerRefusesAnUnknownWatchAndMismatchedPasswords() throws Exception {
		TestSupport.startServer();
		// Step one is built on its own, with no log-in screen in front of it.
		Activity r1 = Robolectric.buildActivity(Register1Activity.class).setup().get();
		type(r1, R.id.deviceid_et, "860000000000999");
		next(r1);
		// The unknown number is refused only when the server answers, hence the wait for the first
		// toast.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("手表设备号不存在，请确认输入是否正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r1).getNextStartedActivity());

		// a blank typed after the watch's number
		type(r1, R.id.deviceid_et, "860000000001601 ");
		next(r1);
		// Even with the trailing blank the number is accepted, and step two is started.
		next(r1, Register2Activity.class);

		// Step two is built directly, given the bean that step one would pass under REGINFO.
		RegisterBean bean = new RegisterBean();
		bean.deviceId = "860000000000002";
		Activity r2 = Robolectric.buildActivity(Register2Activity.class,
				new Intent().putExtra("REGINFO", bean)).setup().get();
		fillAccount(r2, "abc124");
		next(r2);
		// The mismatch is caught on the screen itself, so the toast is there as soon as the click
		// returns and nothing is started.
		assertEquals("两次密码输入不一致，请检查！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(r2).getNextStartedActivity());
	}
}
