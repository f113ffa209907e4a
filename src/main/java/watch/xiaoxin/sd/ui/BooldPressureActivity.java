/*
 * Hosts a two-tab blood pressure screen under a custom title bar, one tab for
 * BloodPressureDataListActivity and one for BloodPressureChartlineActivity. In onCreate it builds
 * the tabs, wires the back and settings buttons, and hands pulseHandler to the application object
 * under the PAGE_PULSE key. When pulseHandler receives a PULSE_COMMAND_CODE message, it closes any
 * waiting dialog and cancels its timeout. It then opens DialogActivity for result with request
 * code 1000. When that dialog returns, onActivityResult broadcasts PULSE_REFRESH.
 */
package watch.xiaoxin.sd.ui;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.util.CustomPopMenu;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.OnCustomMenuClickListener;
import watch.xiaoxin.sd.util.WXXConstants;

public class BooldPressureActivity extends TabActivity{

	private static final String TAG = "BooldPressureActivity";
	private TabHost myTabhost;
	private ProgressDialog progressDialog;
	private LinearLayout noDataLy;
	/**
	 * Records whether the tabs have been added; onCreate sets it right after the first loadTabInfo
	 * call.
	 */
	private boolean hasDataFlag = false;
	private TextView titleTV;
	private ImageView firstBtn;
	private ImageView secondBtn;
	/**
	 * Pop-up menu whose item positions are turned into destination screens by listener.
	 */
	private CustomPopMenu menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws; the
		// title layout is applied afterwards through setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tabdata_ly);
		
		myTabhost = getTabHost();
		loadTabInfo();
		hasDataFlag = true;
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_0_1);
		// The title text and both buttons come from the custom title layout, so these lookups only
		// work after setFeatureInt.
		titleTV = (TextView)findViewById(R.id.title_tv);
		titleTV.setText(R.string.setting_blood_pressure);
		firstBtn = (ImageView)findViewById(R.id.first_btn);
		firstBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
                // The animation is applied right after finish so that the close slides in the
                // chosen direction.
                overridePendingTransition(R.anim.in_lefttoright, R.anim.out_righttoleft);
			}
		});
		secondBtn = (ImageView)findViewById(R.id.second_btn);
		secondBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SettingActivity.class);
				startActivity(intent);
			}
		});
		
		menu = new CustomPopMenu(getApplicationContext(), listener);
		
		WXXApplication app = (WXXApplication)getApplication();
		// Marks PAGE_PULSE as the current page in the application object; onResume repeats this so
		// that it is set again whenever the screen comes back to the front.
		app.setCurrPage(WXXConstants.PAGE_PULSE);
		
		app.addHandler(WXXConstants.PAGE_PULSE, pulseHandler);
		ExitApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Each call adds two more tabs, list first and statistics second, with the same string used as
	 * tag and indicator text; this is why repeat calls are guarded by hasDataFlag.
	 */
	private void loadTabInfo(){
		
		Intent datalist = new Intent();
		datalist.setClass(this, BloodPressureDataListActivity.class);
		myTabhost.addTab(myTabhost.newTabSpec(getString(R.string.datalist_t)).setIndicator(createTabView(getString(R.string.datalist_t))).setContent(datalist));
		
		Intent statisticsInfo = new Intent();
		statisticsInfo.setClass(this, BloodPressureChartlineActivity.class);
		myTabhost.addTab(myTabhost.newTabSpec(getString(R.string.statistics_t)).setIndicator(createTabView(getString(R.string.statistics_t))).setContent(statisticsInfo));
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
	
	private View createTabView(String title) {
		  // The layout is inflated with no parent because the TabHost attaches it as the tab
		  // indicator.
		  View view = LayoutInflater.from(this).inflate(R.layout.tabbar_ly, null);
		  TextView tv = (TextView) view.findViewById(R.id.tab_tv);
		  tv.setText(title);
		  return view;
		}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		WXXApplication app = (WXXApplication)getApplication();
		app.setCurrPage(WXXConstants.PAGE_PULSE);
	}

	public void goBindingInputActivity(){
		Intent input = new Intent();
        input.setClass(this, InputPhoneNumActivity.class);
        startActivity(input);
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1000 matches the startActivityForResult call in pulseHandler. resultCode is
		// not checked, so PULSE_REFRESH goes out however the dialog closes.
		if(requestCode == 1000){
			Intent intent = new Intent();
			intent.setAction(WXXConstants.PULSE_REFRESH);
			sendBroadcast(intent);
			Log.d(TAG, "send PULSE_REFRESH..........");
		}
		
	}
	
	/**
	 * Shows a waiting dialog and schedules a timeout message after 30 seconds.
	 */
	private synchronized void showProgressDialog(){
		progressDialog = ProgressDialog.show(this, getString(R.string.common_hint_t), getString(R.string.waitmessage), false, true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// A DIALOG_CANCEL_CODE message pending for 30000 ms acts as the timeout; a pulse result
		// that arrives earlier removes it in pulseHandler.
		Message msg = new Message();
		msg.what = WXXConstants.DIALOG_CANCEL_CODE;
		pulseHandler.sendMessageDelayed(msg, 30000);
	}
	
	/**
	 * Handles two codes: a pulse result, which shows the value, and the timeout, which shows the
	 * send-failure hint.
	 */
	Handler pulseHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case WXXConstants.PULSE_COMMAND_CODE:
				if(progressDialog != null){
					progressDialog.dismiss();
					pulseHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				}
				Log.d(TAG, "dialog dismiss!");
				
				// onCreate sets the flag once it has added the tabs, so they are added at most
				// once.
				if(!hasDataFlag){
					hasDataFlag = true;
					myTabhost.setVisibility(View.VISIBLE);
					noDataLy.setVisibility(View.GONE);
					loadTabInfo();
				}
				
				// msg.obj is joined to the hint text by string concatenation, so any object type
				// is shown through its toString().
				Object obj = msg.obj;
				Intent pulseDialog = new Intent();
        		pulseDialog.setClass(BooldPressureActivity.this, DialogActivity.class);
            	pulseDialog.putExtra("Message", getString(R.string.pulse_received_hint)+obj );
            	BooldPressureActivity.this.startActivityForResult(pulseDialog, 1000);
				break;
			case WXXConstants.DIALOG_CANCEL_CODE:
				// The hint is shown only when a dialog was created, so a timeout with no dialog
				// does nothing.
				if(progressDialog != null){
					progressDialog.dismiss();
					Intent intent = new Intent();
	        		intent.setClass( BooldPressureActivity.this,DialogActivity.class);
	        		intent.putExtra("Message", getString(R.string.sendmsg_hintinfo));
	        		startActivity(intent);
				}
				break;
			}
		}
	};
	
	/**
	 * Positions 0 and 2 to 6 open other screens; position 1 and any other value fall through to
	 * default and do nothing. Position 0 uses FLAG_ACTIVITY_CLEAR_TOP to return to an existing
	 * MainActivity; every case that navigates also finishes this screen.
	 */
	OnCustomMenuClickListener listener = new OnCustomMenuClickListener() {
		public void onMenuItemClick(int position) {
			Intent intent = new Intent();

			switch (position) {
			case 0:
				intent.setClass(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case 2:
				intent.setClass(getApplicationContext(), PedoActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3:
				intent.setClass(getApplicationContext(), TempActivity.class);
				startActivity(intent);
				finish();
				break;
			case 4:
				intent.setClass(getApplicationContext(), HumidityActivity.class);
				startActivity(intent);
				finish();
				break;
			case 5:
				intent.setClass(getApplicationContext(), JujiaActivity.class);
				startActivity(intent);
				finish();
				break;
			case 6:
				intent.setClass(getApplicationContext(), ShiShiShuJuActivity.class);
				startActivity(intent);
				finish();
				break;
			
			default:
				break;
			}
		}
	};
}
