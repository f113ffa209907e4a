/*
 * Hosts two temperature tabs, a data list and a chart, each running as its own activity inside a
 * TabActivity with a custom title bar. onCreate builds the tabs and wires the back and settings
 * buttons. It also registers tempHandler with the application under PAGE_TEMP. On
 * TEMP_COMMAND_CODE the handler dismisses any wait dialog and opens DialogActivity with the
 * received value. When that dialog returns, onActivityResult broadcasts TEMP_REFRESH.
 */
package watch.xiaoxin.sd.ui;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.TempAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.util.CustomPopMenu;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.OnCustomMenuClickListener;
import watch.xiaoxin.sd.util.WXXConstants;

public class TempActivity extends TabActivity {

	private static final String TAG = "TempActivity";
	private TabHost myTabhost;
	private CustomPopMenu menu;
	private LinearLayout noDataLy;
	private boolean hasDataFlag = false;
	private ProgressDialog progressDialog;
	private ImageView firstBtn, secondBtn;
	private TextView titleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Has to come before setContentView; the setFeatureInt call further down then installs the
		// title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tabdata_ly);		
		
		myTabhost = this.getTabHost();
		
		// Whether readings are stored on the phone; the tabs are built either way (their lists
		// come from the server), so the flag is set once they are.
		hasDataFlag = TempAction.isTempDataExist(getApplicationContext());
		
		loadTabInfo();
		hasDataFlag = true;
		
		// The menu reports a position to listener, which opens another page.
		menu = new CustomPopMenu(getApplicationContext(), listener);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_0_1);
		titleTV = (TextView)this.findViewById(R.id.title_tv);
		titleTV.setText(R.string.temp_name_t);
		
		firstBtn = (ImageView)findViewById(R.id.first_btn);
		
		firstBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen and plays the left-to-right transition back.
				TempActivity.this.finish();
				TempActivity.this.overridePendingTransition(R.anim.in_lefttoright, R.anim.out_righttoleft);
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

		WXXApplication appInst = (WXXApplication)getApplication();
		appInst.setCurrPage(WXXConstants.PAGE_TEMP);
		// Registered under PAGE_TEMP so that the application can deliver readings to this screen.
		appInst.addHandler(WXXConstants.PAGE_TEMP, tempHandler);
		ExitApplication.getInstance().addActivity(this);//对所有Activity进行管理
	}
	
    /**
     * Each tab's content is an Intent, so the tab runs that activity; the tag and the label both
     * come from the same string resource.
     */
    private void loadTabInfo() {
    	Intent intent0 = new Intent();
    	intent0.setClass(this, TempDataListActivity.class);
    	myTabhost.addTab(myTabhost.newTabSpec(getString(R.string.datalist_t))
    			.setIndicator(createTabView(getString(R.string.datalist_t)))
    			.setContent(intent0));
    	
    	Intent intent2 = new Intent();
    	intent2.setClass(this, TempChartlineActivity.class);
    	myTabhost.addTab(myTabhost.newTabSpec(getString(R.string.statistics_t))
    			.setIndicator(createTabView(getString(R.string.statistics_t)))
    			.setContent(intent2));
    }	
	
	private View createTabView(String tabName) {
		View view = LayoutInflater.from(this).inflate(R.layout.tabbar_ly, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_tv);
		tv.setText(tabName);
		return view;
	}
	
	/**
	 * Runs on the UI thread, because it is created with the activity.
	 */
	Handler tempHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case WXXConstants.TEMP_COMMAND_CODE:
				if(progressDialog != null) {
					progressDialog.dismiss();
					tempHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				}
				if(hasDataFlag == false) {
					hasDataFlag = true;
					myTabhost.setVisibility(View.VISIBLE);
					noDataLy.setVisibility(View.GONE);
					loadTabInfo();
				}
				Object obj = msg.obj;
				Intent intent = new Intent();
				intent.setClass(TempActivity.this, DialogActivity.class);
				// The hint text is joined to msg.obj through string concatenation, so a null obj
				// appears as "null".
				intent.putExtra("Message", getString(R.string.temp_received_hint)+obj);
				startActivityForResult(intent, 1004);
				break;
			// Shows the hint only when a dialog was open; with no dialog, the message does
			// nothing.
			case WXXConstants.DIALOG_CANCEL_CODE:
				if(progressDialog != null) {
					progressDialog.dismiss();
					Intent intent2 = new Intent();
					intent2.setClass(TempActivity.this, DialogActivity.class);	
					intent2.putExtra("Message", getString(R.string.sendmsg_hintinfo));
					startActivity(intent2);
				}
				break;
			}
		}
	};

	/**
	 * Each handled position opens its page and finishes this one; position 0 adds CLEAR_TOP to
	 * return to MainActivity, while position 3 and any other unlisted position do nothing.
	 */
	OnCustomMenuClickListener listener = new OnCustomMenuClickListener() {
		
		@Override
		public void onMenuItemClick(int pos) {
			Intent intent = new Intent();
			switch(pos) {
			case 0:
				intent.setClass(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case 1:
				intent.setClass(getApplicationContext(), PulseActivity.class);
				startActivity(intent);
				finish();
				break;
			case 2:
				intent.setClass(getApplicationContext(), PedoActivity.class);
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
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		((WXXApplication)getApplication()).setCurrPage(WXXConstants.PAGE_TEMP);
	}

	public void goBindingInputActivity() {
		Intent intent = new Intent();
		intent.setClass(this, InputPhoneNumActivity.class);
		this.startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1004 is the request code of the received-reading dialog; any result code triggers the
		// TEMP_REFRESH broadcast.
		if(requestCode == 1004) {
			Intent intent = new Intent();
			intent.setAction(WXXConstants.TEMP_REFRESH);
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Cancelable spinner; DIALOG_CANCEL_CODE is posted 30,000 ms later to dismiss it and show a
	 * hint, unless TEMP_COMMAND_CODE removes that message first.
	 */
	private void showProgressDialog() {
		progressDialog = ProgressDialog.show(this, getString(R.string.common_hint_t), 
			getString(R.string.waitmessage), false, true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Message msg = new Message();
		msg.what = WXXConstants.DIALOG_CANCEL_CODE;
    	tempHandler.sendMessageDelayed(msg, 30000);		
	}
}
