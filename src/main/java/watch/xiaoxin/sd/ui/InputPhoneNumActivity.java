/*
 * Dialog-style screen that asks for a phone number and saves it for the current user. On confirm,
 * an entry that is blank after trimming shows a hint and keeps the screen open. Otherwise the
 * untrimmed text is saved under a key built from the username plus BINDING_PHONE_NUM, and the
 * screen closes. The soft keyboard is brought up as soon as the screen opens.
 */
package watch.xiaoxin.sd.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

/**
 * 输入报警号码的对话框
 * 
 */
public class InputPhoneNumActivity extends Activity {

	private static final String TAG = "InputPhoneNumActivity";
	
	private EditText inputEdit;

	private Button confirmBtn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inputphone_ly);

		inputEdit = (EditText) findViewById(R.id.input_et);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				String phoneNum = inputEdit.getText().toString();
				Log.e("dddddd", "ddddd");
				// The check trims, but the saved value does not: "   " is rejected, while " 123 "
				// is saved with its spaces.
				if("".equals(phoneNum.trim())){
					Toast.makeText(getApplicationContext(), R.string.binding_empty_hint, Toast.LENGTH_LONG).show();
				}else{
					//Write settings
				    WXXApplication app = (WXXApplication)getApplication();
					// The key combines the username with a constant, so each account keeps its own
					// number.
					WXXUtils.saveBindingPhoneNum(InputPhoneNumActivity.this,app.getUsername()+WXXConstants.BINDING_PHONE_NUM, phoneNum);
					InputPhoneNumActivity.this.finish();
				}
			}
		});
		
		// The field takes focus before the keyboard is requested, because showSoftInput is given
		// this view.
		inputEdit.setFocusable(true);
		inputEdit.setFocusableInTouchMode(true);
		inputEdit.requestFocus();
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
    			InputMethodManager.HIDE_IMPLICIT_ONLY);
		
		ExitApplication.getInstance().addActivity(this);
	}
	
}
