/*
 * Gives one-tap rows that send fixed SMS commands (TEMP, PULSE, STATUS, PEDO, GPS, LBS) straight
 * to the watch's own phone number. onCreate reads that number once from CommonAction.getDeviceInfo
 * into phone_number, and every click handler uses it. Each handler skips the send when
 * CommonUtils.isFastDoubleClickCommon() returns true. The StrictMode policies set here apply to
 * the main thread and the whole process from then on.
 */
package watch.xiaoxin.sd.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.CommonAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.domain.RegisterBean;
import watch.xiaoxin.sd.util.CommonUtils;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.UpdateManager;

public class JujiaSettingActivity extends WXXBaseActivity {

	private LinearLayout eventalertLy,jujiazhaoguLy;
	private LinearLayout wearInfoLly,abountUsLy,updateUsLy,watchphonenumLy;
	private Button zhuxiao_btn, exitBtn;
	private ImageView prevBtn,prev1Btn;
	private TextView devicewpnTv,titleTV;
	private UpdateManager mUpdateManager;
	/**
	 * phone_number is read once in onCreate, so a later change to the device number is not seen
	 * until this activity is created again.
	 */
	private String phone_number;

	private static final String TAG = "JujiaSettingActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置使用自定义的 title Bar
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.realtimeactivity);
		//设置自定义的 title Bar 的相关属性
		this.getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_5);

		((TextView) findViewById(R.id.title_tv)).setText("获取实时信息");

		// The thread policy logs disk and network access on the main thread. The VM policy kills
		// the process when a leaked SQLite object is detected, because penaltyDeath is set.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads()
				.detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
				.penaltyLog().penaltyDeath().build();
		StrictMode.setVmPolicy(vmPolicy);
		// 返回
		prevBtn = (ImageView) findViewById(R.id.prev_btn);
		prevBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				JujiaSettingActivity.this.finish();
			}
		});

		WXXApplication application = (WXXApplication) getApplication();
		RegisterBean registerBean = CommonAction.getDeviceInfo(getApplicationContext());
		phone_number = registerBean.devicePhoneNum;
	    Log.d("dddddd", phone_number);
		// TEMP
		jujiazhaoguLy = (LinearLayout) findViewById(R.id.eventalert_ly);
		jujiazhaoguLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isFastDoubleClickCommon())
				{
					//创建一个短信发送者相关的类
					SmsManager manager=SmsManager.getDefault();
					// Only this command trims the number before sending; the others pass
					// phone_number as it was read. Sending needs the SEND_SMS permission. The
					// toast appears as soon as the message is handed to SmsManager, not when
					// sending or delivery is confirmed.
					manager.sendTextMessage(phone_number.trim(), null, "TEMP", null, null);
					Toast.makeText(JujiaSettingActivity.this,"短信发送完成",Toast.LENGTH_LONG).show();
				}

			}
		});

		// PULSE
		jujiazhaoguLy = (LinearLayout) findViewById(R.id.jujiazhaogu_ly);
		jujiazhaoguLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isFastDoubleClickCommon())
				{
					// The PendingIntent wraps an empty Intent with request code 0 and no flags, so
					// the sent-status broadcast it fires carries no action or target.
					PendingIntent pi= PendingIntent.getBroadcast(JujiaSettingActivity.this, 0,new Intent(), 0);
					//创建一个短信发送者相关的类
					SmsManager manager=SmsManager.getDefault();
					manager.sendTextMessage(phone_number, null, "PULSE", pi, null);
					Toast.makeText(JujiaSettingActivity.this,"短信发送完成",Toast.LENGTH_LONG).show();
				}

			}
		});
		// STATUS
		jujiazhaoguLy = (LinearLayout) findViewById(R.id.shishidata_ly);
		jujiazhaoguLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isFastDoubleClickCommon())
				{
					Log.e("dddddd", "eeee"+phone_number.length());

					//创建一个短信发送者相关的类
					SmsManager manager=SmsManager.getDefault();
					// The STATUS command goes out without trimming; the length logged just above
					// shows whether the stored number has extra characters.
					manager.sendTextMessage(phone_number, null, "STATUS", null, null);
					Toast.makeText(JujiaSettingActivity.this,"短信发送完成",Toast.LENGTH_LONG).show();
				}

			}
		});
		// PEDO
		jujiazhaoguLy = (LinearLayout) findViewById(R.id.real_time_pedo);
		jujiazhaoguLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isFastDoubleClickCommon())
				{
					Log.e("dddddd", phone_number);

					//创建一个短信发送者相关的类
					SmsManager manager=SmsManager.getDefault();
					manager.sendTextMessage(phone_number, null, "PEDO", null, null);
					Toast.makeText(JujiaSettingActivity.this,"短信发送完成",Toast.LENGTH_LONG).show();
				}

			}
		});
		// GPS
		jujiazhaoguLy = (LinearLayout) findViewById(R.id.about_ly);
		jujiazhaoguLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isFastDoubleClickCommon())
				{
					Log.e("dddddd", phone_number);

					//创建一个短信发送者相关的类
					SmsManager manager=SmsManager.getDefault();
					manager.sendTextMessage(phone_number, null, "GPS", null, null);
					Toast.makeText(JujiaSettingActivity.this,"短信发送完成",Toast.LENGTH_LONG).show();
				}

			}
		});

		// LBS
		jujiazhaoguLy = (LinearLayout) findViewById(R.id.update_ly);
		jujiazhaoguLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isFastDoubleClickCommon())
				{
					Log.e("dddddd", phone_number);

					//创建一个短信发送者相关的类
					SmsManager manager=SmsManager.getDefault();
					// LBS follows the same pattern as the other rows: debounce check, a plain send
					// with no status callbacks, then an immediate toast.
					manager.sendTextMessage(phone_number, null, "LBS", null, null);
					Toast.makeText(JujiaSettingActivity.this,"短信发送完成",Toast.LENGTH_LONG).show();
				}

			}
		});
		ExitApplication.getInstance().addActivity(this);
	}
}
