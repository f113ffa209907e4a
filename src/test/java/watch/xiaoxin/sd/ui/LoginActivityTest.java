/*
 * Drives the log-in screen as a user would, through TestSupport: launch the app, fill the two
 * fields and click with logIn, then check which screen was started next, which toasts appeared and
 * whether the screen finishes. Tests that reach the server call TestSupport.startServer first. The
 * token tests call TestSupport.login before launching instead, so the screen starts with a saved
 * token and decides by itself whether to move on.
 */
package watch.xiaoxin.sd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.tabbar.TabBarTest;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherOpensTheLogInScreen() throws Exception {
		Activity a = TestSupport.launch().get();
		assertEquals(LoginActivity.class, a.getClass());
		List<String> texts = TestSupport.texts(a.findViewById(android.R.id.content));
		// The collected list is also the failure message, so a missing label shows everything that
		// was found instead.
		assertTrue(texts.toString(), texts.contains("[用户名]") && texts.contains("[密码]"));
		assertTrue(texts.toString(), texts.contains("登录") && texts.contains("注册") && texts.contains("忘记密码？"));
		assertTrue(a.findViewById(R.id.login_btn).isShown());
	}

	/** Types the user name and password and clicks 登录, as a user does. */
	static void logIn(Activity a, String user, String password) {
		((EditText) a.findViewById(R.id.username_et)).setText(user);
		((EditText) a.findViewById(R.id.passwd_et)).setText(password);
		a.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void logInOpensTheTabBar() throws Exception {
		TestSupport.startServer();
		Activity a = TestSupport.launch().get();
		logIn(a, "demo", "123456");
		// With a good password the tab screen is the next started activity, the user name is kept
		// on the application object and the log-in screen finishes.
		assertEquals(TabBarTest.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
		assertEquals("demo", ((WXXApplication) a.getApplication()).getUsername());
		assertTrue(a.isFinishing());
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		TestSupport.startServer();
		Activity a = TestSupport.launch().get();
		logIn(a, "", "123456");
		// The two empty-field checks toast at once, with no server call, so their toasts are read
		// straight after the click.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		logIn(a, "demo", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		logIn(a, "demo", "654321");
		// The wrong password is refused only when the server answers, so the test waits for the
		// third toast before reading it.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 3);
		assertEquals("用户名或密码不正确。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void savedTokenLogsInAutomatically() throws Exception {
		// Storing demo's token before launch makes the screen move on to the tabs without the
		// fields being touched.
		TestSupport.login("demo", "123456");
		Activity a = TestSupport.launch().get();
		assertEquals(TabBarTest.class.getName(), TestSupport.nextStarted(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void savedTokenOfADisabledUserStaysOnTheLogInScreen() throws Exception {
		TestSupport.login("laoli", "654321");
		Activity a = TestSupport.launch().get();
		// The saved token is refused with a toast; the screen neither starts another one nor
		// finishes.
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("此用户已经被禁用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}
}
