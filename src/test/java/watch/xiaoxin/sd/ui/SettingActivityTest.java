/*
 * Runs the settings tab as a user would, logged in as setuser before every test. settings opens
 * the screen and waits for its DeviceInfo load, and open taps an entry and builds whichever screen
 * it started from that Intent. type, click, press and alert fill fields, click labelled buttons,
 * confirm dialogs and read the alert that follows a save. SMS commands are checked through the
 * shadow SmsManager, and serverLog counts matching lines of target/server.log to see which
 * requests the server received.
 */
package watch.xiaoxin.sd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;
import watch.xiaoxin.sd.action.CommonAction;
import watch.xiaoxin.sd.domain.WearerInfo;
import watch.xiaoxin.sd.tabbar.RemindListViewActivity;
import watch.xiaoxin.sd.tabbar.SosTextSettingActivity;

/**
 * The settings tab, run as a user: SettingActivity and the screens its entries open, against the
 * stand-in server. The account setuser (sample data, settings tab) has a watch of its own (SIM
 * 13800138006), so its saves leave demo's sample values alone.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * setuser's watch number; the number and real-time tests expect messages sent there, and the
	 * number test puts it back.
	 */
	private static final String SIM = "13800138006";

	@Before
	public void logIn() {
		TestSupport.login("setuser", "123456");
	}

	@Test
	public void settingsAskDeviceInfoAndEachEntryOpensItsScreen() throws Exception {
		// Counting before and after asserts exactly one DeviceInfo request per opening, whatever
		// earlier tests left in the log.
		long before = serverLog("GET /api/Setting/DeviceInfo -> 200");
		SettingActivity s = settings();
		assertEquals(before + 1, serverLog("GET /api/Setting/DeviceInfo -> 200"));
		assertTrue(TestSupport.texts(s.getWindow().getDecorView()).contains("系统设置"));
		// rows and screens pair by index: each entry must start the screen at the same position.
		int[] rows = { R.id.wearInfo_ly, R.id.watchphonenum_ly, R.id.sostext_ly, R.id.remindtext_ly, R.id.shishidata_ly,
				R.id.about_ly };
		Class<?>[] screens = { WearInfoActivity.class, InputWatchPhoneNumActivity.class, SosTextSettingActivity.class,
				RemindListViewActivity.class, ShiShiShuJuActivity.class, AboutUsActivity.class };
		for (int i = 0; i < rows.length; i++) {
			Activity a = open(s, rows[i]);
			assertEquals(screens[i], a.getClass());
		}
		// as tab 5 (extra viewController) the screen has no title bar of its own
		Intent tab = new Intent().putExtra("viewController", "setting");
		// Built with an Intent carrying viewController, as the tab screen starts it.
		SettingActivity t = Robolectric.buildActivity(SettingActivity.class, tab).setup().get();
		assertFalse(TestSupport.texts(t.getWindow().getDecorView()).contains("系统设置"));
		assertTrue(t.findViewById(R.id.update_ly).isShown());
	}

	@Test
	public void wearerInfoShowsTheProfileAndSavesTheEditedValues() throws Exception {
		SettingActivity s = settings();
		Activity w = open(s, R.id.wearInfo_ly);
		// form lists the screen's texts in order, labels and values interleaved, so one string
		// checks both layout and loaded profile.
		assertEquals("[姓名, 李建国, 性别, 男, 女, 生日, 1950-03-15, 体重(kg), 65, 身高(cm), 170, 步幅(cm), 70, 确定]", form(w));
		assertTrue(((RadioButton) w.findViewById(R.id.gender_m_rb)).isChecked());
		type(w, R.id.name_et, "李建新");
		w.findViewById(R.id.gender_f__rb).performClick();
		w.findViewById(R.id.birthday_et).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens on the saved birthday's year; month 5 is June, giving 1951-06-20 below.
		assertEquals(1950, d.getDatePicker().getYear());
		d.updateDate(1951, 5, 20);
		press(d);
		type(w, R.id.tizhong_et, "66");
		type(w, R.id.shengao_et, "171");
		type(w, R.id.bufu_et, "71");
		w.findViewById(R.id.queding_btn).performClick();
		assertEquals(0, ShadowToast.shownToastCount()); // the save runs off the UI thread
		TestSupport.waitFor(() -> "佩戴者信息更新成功".equals(ShadowToast.getTextOfLatestToast()));
		WearerInfo saved = CommonAction.getWearerInfo(w, null);
		assertEquals("60 100", saved.safePulseMin + " " + saved.safePulseMax); // the sample's limits stay
		// Reopening from settings loads the profile again, so the edited values shown come from a
		// fresh load.
		Activity again = open(s, R.id.wearInfo_ly);
		assertEquals("[姓名, 李建新, 性别, 男, 女, 生日, 1951-06-20, 体重(kg), 66, 身高(cm), 171, 步幅(cm), 71, 确定]", form(again));
		assertTrue(((RadioButton) again.findViewById(R.id.gender_f__rb)).isChecked());
		// the screen's own check, then the server's refusal, each shown with its message
		type(again, R.id.shengao_et, "");
		// An empty height is refused by the screen at once, before any request.
		again.findViewById(R.id.queding_btn).performClick();
		assertEquals("身高不能为空", ShadowToast.getTextOfLatestToast());
		type(again, R.id.shengao_et, "0");
		// 0 gets past the screen's own check, and the wait is for the server's refusal to arrive
		// as a toast.
		again.findViewById(R.id.queding_btn).performClick();
		TestSupport.waitFor(() -> "身高应为1到300之间的数字".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void watchNumberIsShownAndSavedAndAWrongOneIsNotSent() throws Exception {
		SettingActivity s = settings();
		Activity n = open(s, R.id.watchphonenum_ly);
		assertEquals(SIM, text(n, R.id.numText));
		type(n, R.id.numText, "13912345678");
		n.findViewById(R.id.btnNumOk).performClick();
		assertEquals("恭喜你，设置成功", alert());
		Activity again = open(s, R.id.watchphonenum_ly);
		assertEquals("13912345678", text(again, R.id.numText));
		// A number starting 129 is refused on the screen, nothing is sent and the saved
		// 13912345678 stays.
		type(again, R.id.numText, "12912345678");
		again.findViewById(R.id.btnNumOk).performClick();
		assertEquals("号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertEquals("13912345678", text(open(s, R.id.watchphonenum_ly), R.id.numText));
		Activity n17 = open(s, R.id.watchphonenum_ly);
		type(n17, R.id.numText, "17712345678");
		n17.findViewById(R.id.btnNumOk).performClick();
		assertEquals("恭喜你，设置成功", alert());
		// back to the sample's number, which the SMS jobs send to
		Activity last = open(s, R.id.watchphonenum_ly);
		type(last, R.id.numText, SIM);
		last.findViewById(R.id.btnNumOk).performClick();
		assertEquals("恭喜你，设置成功", alert());
		assertEquals(SIM, text(open(s, R.id.watchphonenum_ly), R.id.numText));
	}

	@Test
	public void sosTextIsShownSavedAndShownAgain() throws Exception {
		SettingActivity s = settings();
		Activity a = open(s, R.id.sostext_ly);
		assertEquals("救救我", text(a, R.id.sosText));
		type(a, R.id.sosText, "快来 帮帮我");
		click(a, "保存");
		assertEquals("恭喜你，设置成功", alert());
		assertEquals("快来 帮帮我", text(open(s, R.id.sostext_ly), R.id.sosText));
		// saving the watch number sends the SOS text back with it, unchanged
		Activity n = open(s, R.id.watchphonenum_ly);
		// The number is saved as loaded, without being typed in.
		n.findViewById(R.id.btnNumOk).performClick();
		assertEquals("恭喜你，设置成功", alert());
		assertEquals("快来 帮帮我", text(open(s, R.id.sostext_ly), R.id.sosText));
	}

	@Test
	public void reminderGoesToTheWatchAsTodoset() throws Exception {
		SettingActivity s = settings();
		Activity r = open(s, R.id.remindtext_ly);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// Cleared first, so a null after the empty-content click proves that click sent nothing.
		sms.clearLastSentTextMessageParams();
		r.findViewById(R.id.pickdate).performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 0 is January, so the date field shows 2030-01-05; the time 7:05 shows as 07:05.
		d.updateDate(2030, 0, 5);
		press(d);
		r.findViewById(R.id.picktime).performClick();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(7, 5);
		press(t);
		assertEquals("2030-01-05", text(r, R.id.et_date));
		assertEquals("07:05", text(r, R.id.et_time));
		click(r, "发送提醒");
		assertEquals("请输入提醒内容！", ShadowToast.getTextOfLatestToast());
		assertNull(sms.getLastSentTextMessageParams());
		type(r, R.id.remindText, "按时吃药");
		click(r, "发送提醒");
		assertEquals(SIM, sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("TODOSET 2030010507050按时吃药", sms.getLastSentTextMessageParams().getText());
		assertEquals("恭喜你，提醒信息发送成功！", alert());
	}

	@Test
	public void realTimeEntriesSendTheirCommands() throws Exception {
		Activity a = open(settings(), R.id.shishidata_ly);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		int[] rows = { R.id.pulse_ly, R.id.pedo_ly, R.id.temp_ly, R.id.status_ly, R.id.gps_ly, R.id.lbs_ly };
		String[] commands = { "PULSE", "PEDO", "TEMP", "STATUS", "GPS", "LBS" };
		for (int i = 0; i < rows.length; i++) {
			// Cleared before each tap, so each assertion sees only that tap's message.
			sms.clearLastSentTextMessageParams();
			tap(a.findViewById(rows[i]));
			assertEquals(SIM, sms.getLastSentTextMessageParams().getDestinationAddress());
			assertEquals(commands[i], sms.getLastSentTextMessageParams().getText());
			assertEquals("短信发送完成", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void realTimeEntriesSendNothingWithoutAWatchNumber() throws Exception {
		TestSupport.login("nosim", "123456");
		Activity a = open(settings(), R.id.shishidata_ly);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		sms.clearLastSentTextMessageParams();
		tap(a.findViewById(R.id.pulse_ly));
		tap(a.findViewById(R.id.temp_ly));
		// Still null after two taps: neither tap sent a message.
		assertNull(sms.getLastSentTextMessageParams());
		assertEquals("没有手表sim卡号码，请确认网络是否正常和是否已设置手表号码！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheManifestsVersionName() throws Exception {
		Activity a = open(settings(), R.id.about_ly);
		String name = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
		assertEquals("1.0", name);
		assertEquals("当前版本：1.0", text(a, R.id.softwarever_tv));
	}

	@Test
	public void updateCheckOffersANewerVersionElseSaysLatest() throws Exception {
		SettingActivity s = settings();
		tap(s.findViewById(R.id.update_ly));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(offer.isShowing());
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("发现新版本 2.0.0"));
		offer.dismiss();
		// Toasts are reset so the toast read later can only come from the second check.
		ShadowToast.reset();
		// installed as the offered versionCode 99: the app's X-App-Version header tells the server so
		shadowOf(s.getPackageManager()).getInternalMutablePackageInfo(s.getPackageName()).versionCode = 99;
		tap(s.findViewById(R.id.update_ly));
		assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
		// The earlier, dismissed offer is still the latest alert, so the second check showed no
		// new one.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void logOutClearsTheTokenAndTheNextStartAsksForThePassword() throws Exception {
		SettingActivity s = settings();
		s.findViewById(R.id.zhuxiao_btn).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog());
		// Log-out stores an empty access_token rather than removing it, so the read returns an
		// empty string, not the null default.
		assertEquals("", s.getSharedPreferences("setting", 0).getString("access_token", null));
		Intent i = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(65538, i.getIntExtra("flag", 0));
		// MainActivity, started with that flag extra, finishes at once and starts the log-in
		// screen.
		Activity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Dialogs are reset so the launch below can be seen to show none.
		ShadowDialog.reset();
		Activity login = TestSupport.launch().get();
		TestSupport.waitFor(() -> true);
		assertNull(ShadowDialog.getLatestDialog());
		// With the token empty nothing is started and the password is empty, so the user must type
		// it.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", text(login, R.id.passwd_et));
	}

	@Test
	public void exitFinishesEveryRegisteredScreen() throws Exception {
		SettingActivity s = settings();
		Activity about = open(s, R.id.about_ly);
		Activity number = open(s, R.id.watchphonenum_ly);
		s.findViewById(R.id.exit_btn).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog());
		// The screens opened from settings finish together with it.
		assertTrue(s.isFinishing());
		assertTrue(about.isFinishing());
		assertTrue(number.isFinishing());
	}

	private static SettingActivity settings() {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class, new Intent()).setup().get();
		// Returning only once progressDialog closes hands tests the screen with DeviceInfo loaded.
		TestSupport.waitFor(() -> !s.progressDialog.isShowing());
		return s;
	}

	/** Clicks an entry of the settings screen and opens the screen it starts, loaded. */
	@SuppressWarnings("unchecked")
	private static Activity open(Activity from, int row) throws Exception {
		// The tap only records an Intent; the screen is built from that Intent's class name, so
		// whatever class was started is returned.
		tap(from.findViewById(row));
		Intent i = shadowOf(from).getNextStartedActivity();
		Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i)
				.setup().get();
		// Waits until the latest dialog is no longer showing, so the new screen is returned
		// loaded.
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/** A user's tap: the entries refuse a second tap within 500 ms (CommonUtils.isFastDoubleClickCommon). */
	private static void tap(View v) throws InterruptedException {
		// 500 ms of real time before each tap clears the repeat guard; idling the main looper then
		// runs what the click posted.
		Thread.sleep(500);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(AlertDialog d) {
		// Presses the positive button and runs what it posted, so the dialog's effect is in place
		// on return.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message of the alert that follows the progress dialog. */
	private static String alert() {
		// A ProgressDialog is itself an AlertDialog, so this waits until another alert, the save's
		// result, is the latest one.
		TestSupport.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view that shows the label (a button without an id). */
	private static void click(View v, String label) {
		// Searches depth-first from v; every TextView, buttons included, whose text equals the
		// label is clicked, not only the first.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
			v.performClick();
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				click(((ViewGroup) v).getChildAt(i), label);
			}
		}
	}

	private static void click(Activity a, String label) {
		click(a.findViewById(android.R.id.content), label);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String form(Activity a) {
		return TestSupport.texts(a.findViewById(android.R.id.content)).toString();
	}

	private static long serverLog(String line) throws Exception {
		// The log file is read whole on each call, and only lines containing the text are counted.
		return Files.readAllLines(Paths.get("target/server.log")).stream().filter(l -> l.contains(line)).count();
	}
}
