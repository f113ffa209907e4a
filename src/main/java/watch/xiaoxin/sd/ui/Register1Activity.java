/*
 * First registration step: the user enters a watch device number and an optional 11-character
 * bound phone number, and two background checks must pass before the second step opens. The next
 * button stores both values in the shared RegisterBean, shows the progress dialog and starts
 * checkInfoRun, which posts a result string to checkInfoRunHandler. On "OK" that handler starts
 * isImeiOkRun, whose response body goes to isImeiOkHandler, which passes the bean to
 * Register2Activity. When step two sends the user back, the bean arrives as an intent extra and
 * refills both fields.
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

import java.net.URLEncoder;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.LoginAction;
import watch.xiaoxin.sd.domain.ActionResultModel;
import watch.xiaoxin.sd.domain.RegisterBean;
import watch.xiaoxin.sd.domain.ResponseBean;
import watch.xiaoxin.sd.net.WXXHttpUtils;
import watch.xiaoxin.sd.util.CommonUtils;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.ProgressShow;
import watch.xiaoxin.sd.util.WXXConstants;

public class Register1Activity extends Activity {
	private ImageView prevBtn;//返回
	private EditText deviceIdEt;//手表设备号
	private EditText devicephonenumEt;//手表绑定号码
	private Button goNextBtn;//下一步
	/**
	 * Read from the intent or created fresh at the end of onCreate; clicks only run after onCreate
	 * returns, so the listeners see it non-null.
	 */
	private RegisterBean registerInfo;
	private static final String TAG = "Register1Activity";
	
	//注册的进度框
	private ProgressDialog mProessdia = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.register1_ly);				
		
		//创建转圈对话框
		mProessdia = ProgressShow.showProgressDia(this, "请稍候...");
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_3);
		
		prevBtn = (ImageView)findViewById(R.id.prev_btn);
		prevBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Register1Activity.this, LoginActivity.class);
				startActivity(intent);
				Register1Activity.this.finish();
			}
		});
		deviceIdEt = (EditText)findViewById(R.id.deviceid_et);
		devicephonenumEt = (EditText)findViewById(R.id.devicephonenum_et);
		goNextBtn = (Button)findViewById(R.id.gonext_btn);
		goNextBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When this reports a fast repeated tap, the click is dropped before any
				// validation or thread start.
				if(CommonUtils.isFastDoubleClickReg()) {
				    return;	
				}
				
               if(TextUtils.isEmpty(deviceIdEt.getText())) {
            	   mProessdia.dismiss();
            	   Toast.makeText(getApplicationContext(), "请输入手表设备号", Toast.LENGTH_LONG).show();   
               } else {
            	   String deviceId = deviceIdEt.getText().toString();  
            	   String phoneNum = devicephonenumEt.getText().toString();
            	   // The phone number is optional: blank or all-space input becomes "". Otherwise
            	   // only the trimmed length is checked, so "138 0013 800" (12 characters) is
            	   // refused, and the untrimmed text is what gets stored.
            	   if(phoneNum.trim().length() == 0) {
            		   phoneNum = "";
            	   } else if(phoneNum.trim().length() != 11) {
            		   mProessdia.dismiss();
            		   Toast.makeText(getApplicationContext(), "手机号码格式不正确，应为11位数字", Toast.LENGTH_LONG).show();  
            		   return;
            	   }
            	   
            	   //保存设备号码和手机号码
            	   registerInfo.deviceId = deviceId;
            	   registerInfo.devicePhoneNum = phoneNum;
            	   // Every later path dismisses this dialog: the first handler does so on refusal,
            	   // and the second handler always does.
            	   mProessdia.show();
            	   new Thread(checkInfoRun).start();  
               }
			}
		});
				
		// Filled only when step two sends the user back with the bean it received.
		registerInfo = (RegisterBean)getIntent().getSerializableExtra(WXXConstants.REG_INFO_KEY);	
		if(registerInfo != null) {
			deviceIdEt.setText(registerInfo.deviceId);
			devicephonenumEt.setText(registerInfo.devicePhoneNum);
		} else {
			//创建一个
			registerInfo = new RegisterBean();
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
			// The call returns its result directly, so it runs here on the worker thread instead
			// of in the click listener.
			ActionResultModel result = LoginAction.checkDeviceInfo(getApplicationContext(), registerInfo.getDeviceInfoJson());
			// A null result is shown by the handler like a refusal's message.
			if(result == null) {
				//服务器错误或网络异常
                message.obj = "服务器错误或网络异常";	
			} else if(result.code == 0) {
				message.obj = "OK";
			} else {
				message.obj = result.message;
			}
			// Both handlers are built as fields while the activity is constructed, so their
			// messages are handled on the UI thread and may touch views and dialogs.
			checkInfoRunHandler.sendMessage(message);
			Looper.myLooper().quit();
		}
	};
	
	private Handler checkInfoRunHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Only the exact string "OK" starts the IMEI check; any other text, including the
			// server's refusal message, is shown as a toast.
			if("OK".equals(message.obj)) {
               new Thread(isImeiOkRun).start();				
			} else {
				mProessdia.dismiss();
				if(message.obj != null) {
					Toast.makeText(getApplicationContext(), message.obj.toString(), Toast.LENGTH_SHORT).show();	
				}
			}
		}
	};
	
	//判断IMEI是否存在
	private Runnable isImeiOkRun = new Runnable() {
		
		@Override
		public void run() {
			Looper.prepare();
			Message message = new Message();
			// The device number is read again from the edit text, not from the bean, and
			// URL-encoded into the query string.
			String url = WXXConstants.SETTIME_URL + "/WatchWeb/imeiCheck.jsp?IMEI="+URLEncoder.encode(deviceIdEt.getText().toString());
			ResponseBean resp =  WXXHttpUtils.httpGetData(getApplicationContext(), url, null);
			// A missing response or missing body both become null, which the handler reports as a
			// server or network error.
			message.obj = resp == null ? null : resp.content;
			isImeiOkHandler.sendMessage(message);
			Looper.myLooper().quit();
		}
	};
	
	private Handler isImeiOkHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			mProessdia.dismiss();
			if(message.obj == null) {
				Toast.makeText(getApplicationContext(), "服务器错误或网络异常", Toast.LENGTH_SHORT).show();
			} else if(message.obj.toString().trim().equals("OK")) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Register2Activity.class);
				intent.putExtra(WXXConstants.REG_INFO_KEY, registerInfo);
			    startActivity(intent);
				Register1Activity.this.finish();
			} else {
			    Toast.makeText(getApplicationContext(), "不存在这个IMEI号，请确认输入是否正确", Toast.LENGTH_SHORT).show();	
			}
		}
	};
	/**
	 * System back clears the stack to MainActivity with the ZHUXIAO_APPLICATION flag, unlike the
	 * on-screen back button, which opens LoginActivity.
	 */
	public void onBackPressed() {
		Intent mIntent = new Intent();
		mIntent.setClass(getApplicationContext(), MainActivity.class);
		mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mIntent.putExtra("flag", WXXConstants.ZHUXIAO_APPLICATION);
        startActivity(mIntent);
	};
}
