package watch.xiaoxin.sd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void launcherOpensTheLogInScreen() throws Exception {
		Activity a = TestSupport.launch().get();
		assertEquals(LoginActivity.class, a.getClass());
		List<String> texts = TestSupport.texts(a.findViewById(android.R.id.content));
		assertTrue(texts.toString(), texts.contains("[用户名]") && texts.contains("[密码]"));
		assertTrue(texts.toString(), texts.contains("登录") && texts.contains("注册") && texts.contains("忘记密码？"));
		assertTrue(a.findViewById(R.id.login_btn).isShown());
	}
}
