/*
 * Runs the login screen, either by re-checking a saved session or by logging in with typed
 * credentials, and opens the tab screen when the server approves the account. With a saved token,
 * onCreate starts isUserNameUnBtOkRun on a worker thread, and its handler decides whether to move
 * on. A button login calls LoginAction.login on a worker thread, which reports to handler. A
 * result of 200 starts isUserNameOkRun, whose handler stores the username in the application
 * object and moves on. All handlers are created during construction, so they deliver on the main
 * thread that worker threads post to.
 */
package watch.xiaoxin.sd.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.LoginAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.domain.ResponseBean;
import watch.xiaoxin.sd.net.WXXHttpUtils;
import watch.xiaoxin.sd.tabbar.TabBarTest;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.ProgressShow;
import watch.xiaoxin.sd.util.WXXConstants;

public class LoginActivity extends WXXBaseActivity{
	private EditText usernameEt;
	private EditText passwdEt;
	private Button loginBtn;
	private TextView forgetpwTv,zhuceBtn;
	/**
	 * Built once in onCreate and shown only for the saved-token check; both account-check handlers
	 * dismiss it.
	 */
	private ProgressDialog mProessdia = null;
	/**
	 * Filled only from saved preferences; the click listener declares a local of the same name
	 * that hides this field.
	 */
	private String userName = null;
	private ImageView userIMG = null;
	private ImageView pswIMG = null;
	private static final String TAG = "LoginActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_ly);
		mProessdia = ProgressShow.showProgressDia(LoginActivity.this, "请稍候...");
		usernameEt = (EditText) findViewById(R.id.username_et);
		passwdEt = (EditText) findViewById(R.id.passwd_et);
		userIMG = (ImageView)findViewById(R.id.userimg);
		pswIMG = (ImageView)findViewById(R.id.pswimg);
		// On focus the icon is always the active one. When focus is lost it falls back to the
		// alternate icon only if the field is empty, so a filled field keeps the active icon.
		usernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					userIMG.setImageResource(R.drawable.zh);
				}else{
					if(usernameEt.getText().toString().equals("")){
						userIMG.setImageResource(R.drawable.zh2);
					}else{
						userIMG.setImageResource(R.drawable.zh);
					}
					
				}
			}
		});
		passwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					pswIMG.setImageResource(R.drawable.mm);
				}else{
					if(passwdEt.getText().toString().equals("")){
						pswIMG.setImageResource(R.drawable.mm2);
					}else{
						pswIMG.setImageResource(R.drawable.mm);
					}
				}
			}
		});
		loginBtn = (Button) findViewById(R.id.login_btn);
		forgetpwTv = (TextView) findViewById(R.id.forgetpw_tv);
		zhuceBtn = (TextView) findViewById(R.id.zhuce_btn);
		// An empty default for a missing "access_token" key makes "no saved session" and "empty
		// token" the same case.
		SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);
		String token_id = sp.getString("access_token", "");
		// a saved token means the user logged in before: only check that the account is still enabled
		if(!"".equals(token_id)){
			mProessdia.show();
			userName = sp.getString("userName", "");
			new Thread(isUserNameUnBtOkRun).start();
		}
		loginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Username is checked before password, so if both are empty only the username
				// toast appears.
				if (TextUtils.isEmpty(usernameEt.getText())) {
					Toast.makeText(getApplicationContext(), "请输入用户名", Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(passwdEt.getText())) {
					Toast.makeText(getApplicationContext(), "请输入密码", Toast.LENGTH_LONG).show();
				} else {
					final String userName = usernameEt.getText().toString();
					final String passWord = passwdEt.getText().toString();
					showProgressDialog(handler);
					// The login request runs off the main thread; its outcome arrives only through
					// messages to handler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							LoginAction.login(getApplicationContext(), userName, passWord, handler);
						}
					}).start();
				}
			}
		});
		zhuceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Register1Activity.class);
				startActivity(intent);
				// Finishing here means leaving registration does not return to this screen.
				finish();
			}
		});
		forgetpwTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://app.example/android/m/account/foRgotpassword");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		// Registers this activity with the shared ExitApplication instance.
		ExitApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Every message first dismisses the base class's progress dialog. A 200 does not finish the
	 * login; it starts the account-enabled check, using whatever text is in the username field at
	 * that moment. Other listed codes only show a toast, unlisted codes are ignored, and any
	 * exception is logged.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				if(progressDialog!=null)
					progressDialog.dismiss();
				switch (msg.what) {
					case 200:
						new Thread(isUserNameOkRun).start();
						break;
					case 400:
						Toast.makeText(getApplicationContext(), msg.obj + "", Toast.LENGTH_LONG).show();
						break;
					case 408:
						Toast.makeText(getApplicationContext(), "服务器访问超时", Toast.LENGTH_LONG).show();
						break;
					case 404:
						Toast.makeText(getApplicationContext(), "访问的服务不存在", Toast.LENGTH_LONG).show();
						break;
					case 500:
						Toast.makeText(getApplicationContext(), "服务器内部错误", Toast.LENGTH_LONG).show();
						break;
					case 9999:
						Toast.makeText(getApplicationContext(), "未知错误！", Toast.LENGTH_LONG).show();
						break;
					case WXXConstants.DIALOG_CANCEL_CODE:
						if(progressDialog != null) {
							progressDialog.dismiss();
						}
						break;
					default:
						break;
				}
			}
			catch (Exception e) {
				Log.e(TAG, "Message process error occured");
			}
		}
	 };
	 /**
	  * Reads usernameEt from the worker thread and URL-encodes it into the query string. A null
	  * response becomes a null obj, which the handler reports as a server or network error.
	  */
	 private Runnable isUserNameOkRun = new Runnable() {
		@Override
		public void run() {
			Looper.prepare();
			Message message = new Message();
			String uri = WXXConstants.SETTIME_URL + "/WatchWeb/isUserOk.jsp?username=" + Uri.encode(usernameEt.getText().toString());
		   	ResponseBean bean = WXXHttpUtils.httpGetData(getApplicationContext(), uri, null);
			message.obj = bean == null ? null : bean.content;
			isUserNameOkHandler.sendMessage(message);
			Looper.myLooper().quit();
		}
	};
	/**
	 * Same request as isUserNameOkRun, but it uses the userName field loaded from preferences
	 * instead of the text box.
	 */
	private Runnable isUserNameUnBtOkRun = new Runnable() {
		@Override
		public void run() {
			Looper.prepare();
			Message message = new Message();
			String uri = WXXConstants.SETTIME_URL + "/WatchWeb/isUserOk.jsp?username=" + Uri.encode(userName);
		   	ResponseBean bean = WXXHttpUtils.httpGetData(getApplicationContext(), uri, null);
			message.obj = bean == null ? null : bean.content;
			isUserNameUnBtOkHandler.sendMessage(message);
			Looper.myLooper().quit();
		}
	};
	
	
	/**
	 * Only a reply that equals "OK" after trimming opens TabBarTest and finishes this activity.
	 * For example, "OK\n" passes, while "ok" or any other text shows the disabled-account toast
	 * and leaves the user on this screen.
	 */
	private Handler isUserNameUnBtOkHandler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			mProessdia.dismiss();
			if(message.obj == null){
				Toast.makeText(getApplicationContext(), "服务器错误或网络异常", Toast.LENGTH_SHORT).show();
			}else if(message.obj.toString().trim().equals("OK")){
				Intent intent = new Intent();
    			intent.setClass(getApplicationContext(), TabBarTest.class);
    			startActivity(intent);
    			finish();
			}else{
				Toast.makeText(getApplicationContext(), "此用户已经被禁用", Toast.LENGTH_SHORT).show();}
		}
	};
	private Handler isUserNameOkHandler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			mProessdia.dismiss();
			if(message.obj == null){
				Toast.makeText(getApplicationContext(), "服务器错误或网络异常", Toast.LENGTH_SHORT).show();
			}else if(message.obj.toString().trim().equals("OK")){
				// Only the typed-login path stores the username on the application object. The
				// saved-token path leaves it unchanged.
				WXXApplication app = (WXXApplication)LoginActivity.this.getApplication();
				app.setUsername(usernameEt.getText().toString());
			    Intent intent = new Intent();
    			intent.setClass(getApplicationContext(), TabBarTest.class);
    			startActivity(intent);
    			finish();
			}else{
				Toast.makeText(getApplicationContext(), "此用户已经被禁用", Toast.LENGTH_SHORT).show();}
		}
	};
}
