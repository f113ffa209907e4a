/*
 * Edits four event alert toggles. The current settings are fetched on a worker thread and
 * delivered to requestHandler as a what=1 message while a progress dialog is shown. Change
 * listeners are attached only after the loaded state is applied. Each change sends an update with
 * a type string "0" to "3" and an {"Enabled": bool} body on a new thread, then posts the outcome
 * back through requestHandler. On failure the toggle is flipped back via revertChecked, which sets
 * isReverting so that listeners skip that change.
 */
package watch.xiaoxin.sd.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import org.json.JSONObject;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.CommonAction;
import watch.xiaoxin.sd.domain.ActionResultModel;
import watch.xiaoxin.sd.domain.AlertSettingBean;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.WXXConstants;

public class EventAlertSettingActivity extends WXXBaseActivity {

	private static final String TAG = "EventAlertSettingActivity";
	private ToggleButton pulseAlertTBtn;
	private ToggleButton jiajuAlertTBtn;
	private ToggleButton lowBatteryTBtn;
	private ToggleButton sosAlertTBtn;
	private ImageView prevBtn;
	private TextView titleTv;
	/**
	 * True only while revertChecked runs. Every listener and this flag are used on the main
	 * thread, since results are posted through requestHandler.
	 */
	private boolean isReverting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_alert_ly);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_3);
		titleTv = (TextView)findViewById(R.id.title_tv);
		titleTv.setText(R.string.setting_alert_t);
		prevBtn = (ImageView)findViewById(R.id.prev_btn);
		prevBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pulseAlertTBtn = (ToggleButton)findViewById(R.id.alertpulse_togbtn);
		jiajuAlertTBtn = (ToggleButton)findViewById(R.id.alertjujia_togbtn);
		lowBatteryTBtn = (ToggleButton)findViewById(R.id.alertlowbattery_togbtn);
		sosAlertTBtn = (ToggleButton)findViewById(R.id.alertsos_togbtn);
		
		// requestHandler is passed to the progress dialog helper; its DIALOG_CANCEL_CODE case
		// below closes the dialog.
		showProgressDialog(requestHandler);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				initEventAlertInfo();
			}
		}).start();
		
		ExitApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Runs on the worker thread; the bean may be null, and it travels to the main thread as
	 * msg.obj with what=1.
	 */
	private void initEventAlertInfo(){
		AlertSettingBean info = CommonAction.getAlertSettingInfo(this);
		Message msg = new Message();
		msg.what = 1;
		msg.obj = info;
		requestHandler.sendMessage(msg);
	}
	
	Handler requestHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				cancelProgressDialog();
				// Drops any pending DIALOG_CANCEL_CODE so that a late timeout cannot act after the
				// data has arrived.
				requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				if(msg.obj != null){
					AlertSettingBean info = (AlertSettingBean)msg.obj;
					
					if(info != null){
						pulseAlertTBtn.setChecked(info.pulseAlert);
						jiajuAlertTBtn.setChecked(info.effenseAlert);
						lowBatteryTBtn.setChecked(info.lowBatteryAlert);
						sosAlertTBtn.setChecked(info.sosAlert);
						
						// Listeners are attached after setChecked so that applying the loaded
						// values sends no update requests.
						initListener();
					}
				}else{
					// With no data the toggles keep their layout defaults but still become
					// editable.
					initListener();
				}
				break;
			case WXXConstants.DIALOG_CANCEL_CODE:
				cancelProgressDialog();
				break;
			}
		};
	};
	
	/**
	 * For example true gives {"Enabled":true}; if building the object throws, an empty string is
	 * returned.
	 */
	private String getJsonStr(boolean status){
		String jsonStr = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("Enabled", status);
			jsonStr = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        
		return jsonStr;
	}
	
	// Restores a toggle's state without sending another update request.
	private void revertChecked(ToggleButton button, boolean checked){
		// The flag must be set before setChecked because CompoundButton calls the change listener
		// synchronously during setChecked.
		isReverting = true;
		button.setChecked(checked);
		isReverting = false;
	}
	
	/**
	 * The four listeners differ only in their button, type string and success text;
	 * setOnCheckedChangeListener replaces any earlier listener on that button.
	 */
	private void initListener(){
		pulseAlertTBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				if(isReverting){
					return;
				}
				// The update runs on a worker thread; its result is shown back on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Type "0" pairs with the pulse toggle; isChecked is final so the worker
						// and posted runnables can capture it.
						final ActionResultModel ret = CommonAction.updateAlertSettingInfo(EventAlertSettingActivity.this,"0",getJsonStr(isChecked));
						requestHandler.post(new Runnable() {
							@Override
							public void run() {
								// A null result gets a network-error toast; code 0 means success;
								// any other code shows the returned message. Both failure paths
								// restore !isChecked, the state before the tap.
								if(ret == null){
									Toast.makeText(getApplicationContext(), "网络异常，请确认！", Toast.LENGTH_SHORT).show();
									revertChecked(pulseAlertTBtn, !isChecked);
								}else if(ret.code == 0){
									Toast.makeText(getApplicationContext(), "脉搏提醒设置成功", Toast.LENGTH_SHORT).show();
								}else{
									revertChecked(pulseAlertTBtn, !isChecked);
									Toast.makeText(getApplicationContext(), ret.message, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}
		});
		
		jiajuAlertTBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				if(isReverting){
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Type "1" pairs with jiajuAlertTBtn; the result handling matches the
						// pulse toggle.
						final ActionResultModel ret = CommonAction.updateAlertSettingInfo(EventAlertSettingActivity.this,"1",getJsonStr(isChecked));
						requestHandler.post(new Runnable() {
							@Override
							public void run() {
								if(ret == null){
									Toast.makeText(getApplicationContext(), "网络异常，请确认！", Toast.LENGTH_SHORT).show();
									revertChecked(jiajuAlertTBtn, !isChecked);
								}else if(ret.code == 0){
									Toast.makeText(getApplicationContext(), "超出居家范围提醒设置成功", Toast.LENGTH_SHORT).show();
								}else{
									revertChecked(jiajuAlertTBtn, !isChecked);
									Toast.makeText(getApplicationContext(), ret.message, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}
		});
		
		lowBatteryTBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				if(isReverting){
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Type "2" pairs with the low-battery toggle.
						final ActionResultModel ret = CommonAction.updateAlertSettingInfo(EventAlertSettingActivity.this,"2",getJsonStr(isChecked));
						requestHandler.post(new Runnable() {
							@Override
							public void run() {
								if(ret == null){
									Toast.makeText(getApplicationContext(), "网络异常，请确认！", Toast.LENGTH_SHORT).show();
									revertChecked(lowBatteryTBtn, !isChecked);
								}else if(ret.code == 0){
									Toast.makeText(getApplicationContext(), "低电量提醒设置成功", Toast.LENGTH_SHORT).show();
								}else{
									revertChecked(lowBatteryTBtn, !isChecked);
									Toast.makeText(getApplicationContext(), ret.message, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
				
			}
		});
		
		sosAlertTBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				if(isReverting){
					return;
				}
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Type "3" pairs with the SOS toggle; as with the others, failures revert
						// the toggle without sending another request.
						final ActionResultModel ret = CommonAction.updateAlertSettingInfo(EventAlertSettingActivity.this,"3",getJsonStr(isChecked));
						requestHandler.post(new Runnable() {
							@Override
							public void run() {
								if(ret == null){
									Toast.makeText(getApplicationContext(), "网络异常，请确认！", Toast.LENGTH_SHORT).show();
									revertChecked(sosAlertTBtn, !isChecked);
								}else if(ret.code == 0){
									Toast.makeText(getApplicationContext(), "呼叫提醒设置成功", Toast.LENGTH_SHORT).show();
								}else{
									revertChecked(sosAlertTBtn, !isChecked);
									Toast.makeText(getApplicationContext(), ret.message, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}
		});
	}
	
}
