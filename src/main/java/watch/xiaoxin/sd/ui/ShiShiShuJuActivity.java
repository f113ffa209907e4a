/*
 * Lets the user ask a watch for a reading by text message. onCreate shows a wait dialog and starts
 * getNumTextRun on a worker thread, which asks the server for the watch's SIM number for the user
 * saved in the "setting" preferences and posts the raw reply to getNumTextHandeler. That handler
 * runs on the main thread, closes the dialog and stores the number in phone_number. Each of six
 * panels then sends one fixed keyword (PULSE, PEDO, TEMP, STATUS, GPS or LBS) to that number, and
 * hasNumber blocks every send until a number has arrived.
 */
package watch.xiaoxin.sd.ui;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.telephony.SmsManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import watch.icare.sd.R;
import watch.xiaoxin.sd.domain.ResponseBean;
import watch.xiaoxin.sd.net.WXXHttpUtils;
import watch.xiaoxin.sd.util.CommonUtils;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.ProgressShow;
import watch.xiaoxin.sd.util.WXXConstants;

public class ShiShiShuJuActivity extends WXXBaseActivity {
	
	private static final String TAG = "JujiaSettingActivity";
	
	private ImageView prev_btn;
	/**
	 * Written only by getNumTextHandeler on the main thread after a successful parse; until then
	 * it stays null, so taps before the reply only get the no-number toast.
	 */
	private String phone_number = null;
	/**
	 * Created and shown before the request thread starts, so it already exists when the handler
	 * dismisses it.
	 */
	private ProgressDialog mProessdia = null;	
	private LinearLayout pulseLy;
	private LinearLayout pedoLy;
	private LinearLayout tempLy;
	private LinearLayout statusLy;
	private LinearLayout GPSLy;
	private LinearLayout lbsLy;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 设置标题
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		// requestWindowFeature must run before setContentView or Android throws; the custom title
		// layout is installed after the content view is set.
		this.setContentView(R.layout.realtimeactivity);
		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_5);
		
		// 返回页面
		prev_btn = (ImageView) findViewById(R.id.prev_btn);
		prev_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShiShiShuJuActivity.this.finish();
			}
		});
		// 提示用户
		mProessdia = ProgressShow.showProgressDia(this, "请稍候...");
		// The number lookup does network I/O, so it runs off the main thread and hands its result
		// back through getNumTextHandeler.
		mProessdia.show();
		// 开线程请求手机号码
		new Thread(getNumTextRun).start();
		
		// This policy covers only the calling main thread: disk and network access there is
		// logged, not blocked; the worker thread started above is outside it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		
		// Process-wide: a leaked SQLite cursor or database is logged and then ends the process
		// because of penaltyDeath.
		StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build();
		StrictMode.setVmPolicy(vmpolicy);
		
		pulseLy = (LinearLayout) findViewById(R.id.pulse_ly);
		pulseLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// && short-circuits, so hasNumber and its toast run only when
				// isFastDoubleClickCommon returns false; the same guard precedes every send below.
				if (!CommonUtils.isFastDoubleClickCommon() && hasNumber()) {
					SmsManager smsManager = SmsManager.getDefault();
					// 发送短信
					smsManager
							.sendTextMessage(phone_number.trim(), null, "PULSE", null, null);
					// The toast appears as soon as sendTextMessage returns; no sent or delivery
					// report is awaited.
					Toast.makeText(ShiShiShuJuActivity.this, "短信发送完成",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		pedoLy = (LinearLayout) findViewById(R.id.pedo_ly);
		pedoLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isFastDoubleClickCommon() && hasNumber()) {
					// This panel alone passes a sent PendingIntent, a broadcast of an empty Intent
					// fired once the send result is known; the other panels pass null.
					PendingIntent sentPI = PendingIntent.getBroadcast(
							ShiShiShuJuActivity.this, 0, new Intent(), 0);
					
					SmsManager smsManager = SmsManager.getDefault();
					smsManager.sendTextMessage(phone_number, null, "PEDO", sentPI, null);
					Toast.makeText(ShiShiShuJuActivity.this, "短信发送完成",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		tempLy = (LinearLayout) findViewById(R.id.temp_ly);
		tempLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isFastDoubleClickCommon() && hasNumber()) {
					SmsManager smsManager = SmsManager.getDefault();
					// 发送短信
					smsManager.sendTextMessage(phone_number, null, "TEMP", null, null);
					Toast.makeText(ShiShiShuJuActivity.this, "短信发送完成",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		statusLy = (LinearLayout) findViewById(R.id.status_ly);
		statusLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isFastDoubleClickCommon() && hasNumber()) {
					SmsManager smsManager = SmsManager.getDefault();
					// 发送短信
					smsManager
							.sendTextMessage(phone_number, null, "STATUS", null, null);
					Toast.makeText(ShiShiShuJuActivity.this, "短信发送完成",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		GPSLy = (LinearLayout) findViewById(R.id.gps_ly);
		GPSLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isFastDoubleClickCommon() && hasNumber()) {
					SmsManager smsManager = SmsManager.getDefault();
					// 发送短信
					smsManager.sendTextMessage(phone_number, null, "GPS", null, null);
					Toast.makeText(ShiShiShuJuActivity.this, "短信发送完成",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		lbsLy = (LinearLayout) findViewById(R.id.lbs_ly);
		lbsLy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isFastDoubleClickCommon() && hasNumber()) {
					SmsManager smsManager = SmsManager.getDefault();
					// 发送短信
					smsManager.sendTextMessage(phone_number, null, "LBS", null, null);
					Toast.makeText(ShiShiShuJuActivity.this, "短信发送完成",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		
		ExitApplication.getInstance().addActivity(ShiShiShuJuActivity.this);
		
	}
	// 没有手表号码时提示，不发短信
	private boolean hasNumber() {
		// Also rejects a reply whose Num was only spaces, because the handler stores the trimmed
		// value.
		if (phone_number == null || phone_number.equals("")) {
			Toast.makeText(this, "没有手表sim卡号码，请确认网络是否正常和是否已设置手表号码！", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	// 请求网络得到手机号码
	private Runnable getNumTextRun = new Runnable() {
		
		@Override
		public void run() {
			
			// Gives this new worker thread a Looper, so code run on it can create a Handler
			// without the no-Looper exception; loop() is never called, so no messages are
			// processed here.
			Looper.prepare();
			SharedPreferences mSP = getApplication().getSharedPreferences("setting",
					Context.MODE_PRIVATE);
			String userName = mSP.getString("userName", "");
			
			Message msg = new Message();
			// The request is built by plain concatenation with single-quoted keys, then
			// URL-encoded whole and sent as the jsonString query parameter of getdata.jsp.
			String jsonString = "{'modle':'NUMSOS','method':'2',"
					+ "'username':'" + userName + "'}";
			
			String url = WXXConstants.SETTIME_URL + "/WatchWeb/getdata.jsp?jsonString=" + URLEncoder.encode(jsonString);
			ResponseBean resBean = WXXHttpUtils.httpGetData(getApplicationContext(), url, null);
			
			// A null ResponseBean becomes a null obj, which the handler reports as a network
			// error.
			msg.obj = resBean == null ? null : resBean.content;
			getNumTextHandeler.sendMessage(msg);
		}
	};
	// 设置手机号码
	private Handler getNumTextHandeler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			mProessdia.dismiss();
			if (msg.obj != null) {
				try {
					
					// The reply must be a JSON array whose first object carries Num; for [{"Num":"
					// 123 "}] phone_number becomes "123".
					JSONArray js = new JSONArray(msg.obj.toString());
					
					JSONObject tempObj = js.getJSONObject(0);
					phone_number = tempObj.getString("Num").trim();
					
				} catch (JSONException e) {
					// An empty array, a missing Num or non-JSON text all land here, leaving
					// phone_number as it was.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	
}
