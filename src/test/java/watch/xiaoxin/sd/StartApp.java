package watch.xiaoxin.sd;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start here (README): `mvn test -Dtest=StartApp` starts the stand-in server with the
 * sample data, opens the manifest's launcher activity in Robolectric, prints the texts its screen
 * shows and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Activity a = TestSupport.launch().get();
		TestSupport.waitFor(() -> true);
		System.out.println("Screen " + a.getClass().getName() + ": " + TestSupport.texts(a.getWindow().getDecorView()));
		TestSupport.screenshot(a, "start");
		System.out.println("Screenshot: target/start.png");
	}
}
