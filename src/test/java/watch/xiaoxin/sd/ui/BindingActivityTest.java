/*
 * With a logged-in user and no number saved, the binding screen shows the unbound hint and at once
 * starts the input screen. A blank entry is refused with a toast and the input screen stays open,
 * while a real number finishes it. After a pause and resume, the binding screen shows the number
 * and the rebinding button background. A second, fresh binding screen starts nothing and shows the
 * saved number, so the number lasts beyond the first instance.
 */
package watch.xiaoxin.sd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import watch.icare.sd.R;
import watch.xiaoxin.sd.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BindingActivityTest {

	@Test
	public void opensTheInputWithoutANumberAndShowsTheNumberSavedThere() throws Exception {
		TestSupport.login();
		ActivityController<BindingActivity> c = Robolectric.buildActivity(BindingActivity.class).setup();
		BindingActivity a = c.get();
		TextView hint = (TextView) a.findViewById(R.id.hint_tv);
		assertEquals("尚未绑定号码", hint.getText().toString());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(InputPhoneNumActivity.class.getName(), next.getComponent().getClassName());

		InputPhoneNumActivity in = Robolectric.buildActivity(InputPhoneNumActivity.class, next).setup().get();
		((EditText) in.findViewById(R.id.input_et)).setText("  ");
		in.findViewById(R.id.confirm_btn).performClick();
		assertEquals("请输入号码", ShadowToast.getTextOfLatestToast());
		assertFalse(in.isFinishing());
		((EditText) in.findViewById(R.id.input_et)).setText("13912345678");
		in.findViewById(R.id.confirm_btn).performClick();
		assertTrue(in.isFinishing());

		// The hint changes only after this pause and resume, so the binding screen reads the saved
		// number again when it resumes.
		c.pause().resume(); // back from the input
		assertEquals("已绑定号码：13912345678", hint.getText().toString());
		assertEquals(R.drawable.rebindingbtn_selector,
				shadowOf(a.findViewById(R.id.second_btn).getBackground()).getCreatedFromResId());

		// A new instance proves the number was stored and not just held by the first activity.
		BindingActivity again = Robolectric.buildActivity(BindingActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertEquals("已绑定号码：13912345678", ((TextView) again.findViewById(R.id.hint_tv)).getText().toString());
	}
}
