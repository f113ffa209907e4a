/*
 * Logs in and opens the home-area screen. Its web view must have loaded the map page at the
 * server.url system property plus the saved access token as a query parameter. The page fetched
 * from that URL must give the wearer's position from the newest GPS reading. Tapping the view
 * labelled 刷新 must reload the web view exactly once.
 */
package watch.xiaoxin.sd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class JujiaActivityTest {

	@Test
	public void mapTabLoadsTheWearersLastPosition() throws Exception {
		TestSupport.login();
		JujiaActivity a = Robolectric.buildActivity(JujiaActivity.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.about_webview);
		// The token is read back from the same preferences file the login wrote, so the URL check
		// follows whatever token that login saved.
		String token = a.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("access_token", "");
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals(System.getProperty("server.url") + "/android/map?token=" + token, url);
		// the sample's newest GPS reading of demo's watch (today 11:40)
		String page = TestSupport.fetch(url);
		assertTrue(page, page.contains("张秀英的位置：东经 116.4034，北纬 39.9151"));

		ArrayList<View> refresh = new ArrayList<View>();
		// The refresh control is found by its text, and the first match is the one clicked.
		a.getWindow().getDecorView().findViewsWithText(refresh, "刷新", View.FIND_VIEWS_WITH_TEXT);
		refresh.get(0).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}
}
