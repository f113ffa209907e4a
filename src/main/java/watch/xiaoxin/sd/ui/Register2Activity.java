/*
 * Second registration step: it collects user name, password and confirmation, name, phone and
 * email into the RegisterBean carried over from step one, and checks them on a background thread.
 * A click on next validates the fields, copies them into the bean, compares the passwords, then
 * shows the dialog and starts checkInfoRun. That runnable posts a result string to
 * checkInfoRunHandler, which either opens Register3Activity with the bean or shows the refusal.
 * The on-screen back button returns the bean to Register1Activity so both screens keep what was
 * typed.
 */
package watch.xiaoxin.sd.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.LoginAction;
import watch.xiaoxin.sd.domain.ActionResultModel;
import watch.xiaoxin.sd.domain.RegisterBean;
import watch.xiaoxin.sd.util.CommonUtils;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.ProgressShow;
import watch.xiaoxin.sd.util.WXXConstants;

public class Register2Activity extends Activity {
	private ImageView prevBtn;//返回
	private EditText userNameEt;//用户名
	private EditText passwdEt;//密码
	private EditText confirmPasswdEt;//确认密码
	private EditText nameEt;//姓名
	private EditText phoneNumEt;//手机号
	private EditText emailEt;  //电子邮箱
	private Button goNextBtn;//下一步	
	/**
	 * Taken only from the intent extra; unlike step one, no new bean is created here, so this
	 * screen must be opened with REG_INFO_KEY set.
	 */
	private RegisterBean registerInfo;//注册信息	
	private static final String TAG = "Register2Activity";
	
	//注册的进度框
	private ProgressDialog mProessdia = null;
	
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.register2_ly);
		
		
		//创建转圈对话框
		mProessdia = ProgressShow.showProgressDia(this, "请稍候...");
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_3);
		
		prevBtn = (ImageView)findViewById(R.id.prev_btn);
		prevBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();	
				// Sending the bean back lets step one refill its device fields and keeps this
				// step's entries for when the user comes forward again.
				intent.putExtra(WXXConstants.REG_INFO_KEY, registerInfo);
				intent.setClass(Register2Activity.this, Register1Activity.class);
				startActivity(intent);
				Register2Activity.this.finish();
			}
		});
		userNameEt = (EditText)findViewById(R.id.username_et);
		passwdEt = (EditText)findViewById(R.id.passwd_et);
		confirmPasswdEt = (EditText)findViewById(R.id.confirmpasswd_et);
		nameEt = (EditText)findViewById(R.id.name_et);
		phoneNumEt = (EditText)findViewById(R.id.phonenum_et);
		emailEt = (EditText)findViewById(R.id.email_et);
		goNextBtn = (Button)findViewById(R.id.gonext_btn);
		goNextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				if(CommonUtils.isFastDoubleClickReg()) {
				    return;	
				}
				
				//检查数据的合法性
				if(TextUtils.isEmpty(userNameEt.getText())) {
					Toast.makeText(getApplicationContext(), "用户名不能为空", Toast.LENGTH_LONG).show();  	
				} else if(TextUtils.isEmpty(passwdEt.getText())) {
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_LONG).show();  	
				} else if(TextUtils.isEmpty(confirmPasswdEt.getText())) {
					Toast.makeText(getApplicationContext(), "确认密码不能为空", Toast.LENGTH_LONG).show();  	
				}  else if(TextUtils.isEmpty(nameEt.getText())) {
					Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_LONG).show();  	
				}   else if(TextUtils.isEmpty(phoneNumEt.getText())) {
					Toast.makeText(getApplicationContext(), "手机号不能为空", Toast.LENGTH_LONG).show();  	
				} else if(phoneNumEt.getText().toString().trim().length() != 11) {
					String phoneNum = phoneNumEt.getText().toString();
					Toast.makeText(getApplicationContext(), "手机号码格式不正确，应为11位数字", Toast.LENGTH_LONG).show();  	
				}  
				else if(TextUtils.isEmpty(emailEt.getText())) {
					Toast.makeText(getApplicationContext(), "电子邮箱不能为空", Toast.LENGTH_LONG).show();  	
				} else {
					String userName = userNameEt.getText().toString();
					String password = passwdEt.getText().toString();
					String confirmPasswd = confirmPasswdEt.getText().toString();
					String name = nameEt.getText().toString();
					String phoneNum = phoneNumEt.getText().toString();
					String eMail = emailEt.getText().toString();
					//填入到bean中
					registerInfo.userName = userName;
					registerInfo.passWord = password;
					registerInfo.confirmPasswd = confirmPasswd;
					registerInfo.name = name;
					registerInfo.phoneNum = phoneNum;
					registerInfo.email = eMail;
					// This check runs only after every field is non-empty and before the dialog is
					// shown, so there is nothing to dismiss on this path.
					if(!password.equals(confirmPasswd)) {
						Toast.makeText(getApplicationContext(), "两次密码输入不一致，请检查！", Toast.LENGTH_LONG).show(); 
						return;
					}
					mProessdia.show();
					new Thread(checkInfoRun).start();  
				}
			}
		});
		
		registerInfo = (RegisterBean)getIntent().getSerializableExtra(WXXConstants.REG_INFO_KEY);
		//有信息就赋值
		if(registerInfo != null) {
		    userNameEt.setText(registerInfo.userName);
		    passwdEt.setText(registerInfo.passWord);
		    confirmPasswdEt.setText(registerInfo.confirmPasswd);
		    nameEt.setText(registerInfo.name);
		    phoneNumEt.setText(registerInfo.phoneNum);
		    emailEt.setText(registerInfo.email);
		}
		
		ExitApplication.getInstance().addActivity(this);
	}

	//检查数据正确性
	private Runnable checkInfoRun = new Runnable() {		
		@Override
		public void run() {
			// The looper is quit at the end, so the thread ends once the result is sent.
			Looper.prepare();
			Message message = new Message();			
			// A code of 0 means the server accepted the step-two fields; any other code passes its
			// message on for display.
			ActionResultModel result = LoginAction.checkUserInfo(getApplicationContext(), registerInfo.getUserInfoJson());
			// A null result is shown by the handler like a refusal's message.
			if(result == null) {
				//服务器错误或网络异常
				message.obj = "服务器错误或网络异常";
			} else if(result.code == 0) {
				message.obj = "OK";
			} else {
				message.obj = result.message;
			}
			checkInfoRunHandler.sendMessage(message);
			Looper.myLooper().quit();
		}
	};
	
	private Handler checkInfoRunHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Dismissed first on every result; a null text, possible when a refusal carries no
			// message, closes the dialog without a toast.
			mProessdia.dismiss();
			if("OK".equals(message.obj)) {   
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Register3Activity.class);
				intent.putExtra(WXXConstants.REG_INFO_KEY, registerInfo);
			    startActivity(intent);
				// Finishing here removes step two from the stack, so step three gets its data only
				// from the bean extra.
				Register2Activity.this.finish();
			} else if(message.obj != null) {
			    Toast.makeText(getApplicationContext(), message.obj.toString(), Toast.LENGTH_SHORT).show();	
			}
		}
	};
	
	/**
	 * Same as step one: system back clears the stack to MainActivity with the ZHUXIAO_APPLICATION
	 * flag instead of returning to step one.
	 */
	public void onBackPressed() {
		Intent mIntent = new Intent();
		mIntent.setClass(getApplicationContext(), MainActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("flag", WXXConstants.ZHUXIAO_APPLICATION);
        startActivity(mIntent);
	};
}
