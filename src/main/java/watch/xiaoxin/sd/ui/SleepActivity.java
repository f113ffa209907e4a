/*
 * Sleep data screen built as a TabActivity: onCreate adds a data-list tab and a chart tab
 * (SleepChartlineActivity), sets the custom title and registers pulseHandler with WXXApplication
 * under PAGE_PULSE. pulseHandler reacts to two codes: a push arrival closes any wait dialog,
 * cancels its timeout and opens DialogActivity with the payload, while a timeout closes the dialog
 * and shows a hint. When that DialogActivity returns, onActivityResult broadcasts PULSE_REFRESH,
 * which the chart tab listens for to reload. The pop-up menu switches to other data pages and
 * finishes this one.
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
import android.view.View.OnClickListener;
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

/**
 * 数据查看页面
 */
public class SleepActivity extends TabActivity {
	private static final String TAG = "SleepActivity";

	private TextView titleTV;
	private ImageView firstBtn;
	private ImageView secondBtn;

	private TabHost myTabhost;
	
	private CustomPopMenu menu;
	
	/**
	 * Records whether the tabs have been added; onCreate sets it right after loadTabInfo, so a
	 * push does not add the two tabs a second time.
	 */
	private boolean hasDataFlag = false;
	private LinearLayout noDataLy;
	/**
	 * Set only by showProgressDialog; pulseHandler checks it for null because no dialog may have
	 * been shown.
	 */
	private ProgressDialog progressDialog;

	// 接收推送消息
	Handler pulseHandler = new Handler() {
		public void handleMessage(Message msg) {			
			switch(msg.what) {
			case WXXConstants.PULSE_COMMAND_CODE:// 接收到推送消息
				if(progressDialog != null) {
					progressDialog.dismiss();
					// Cancels the 30 s timeout posted by showProgressDialog, so a reply that came
					// in time is not followed by the timeout hint.
					pulseHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				}				
				
				Log.d(TAG, "dialog dismiss!");
				if(!hasDataFlag) {
					hasDataFlag = true;
					myTabhost.setVisibility(View.VISIBLE);				
					noDataLy.setVisibility(View.GONE);
					loadTabInfo();
				}
				Object dataObj = msg.obj;
				Intent intent = new Intent();
				intent.setClass(SleepActivity.this, DialogActivity.class);
				StringBuilder sbBuilder = new StringBuilder();
				sbBuilder.append(getString(R.string.pulse_received_hint));
				// append(Object) goes through String.valueOf, so a null payload shows as the text
				// null after the hint.
				sbBuilder.append(dataObj);
				intent.putExtra("Message", sbBuilder.toString());
				// Request code 1000 is what onActivityResult matches to send the refresh
				// broadcast.
				startActivityForResult(intent, 1000);
				break;
			case WXXConstants.DIALOG_CANCEL_CODE:// 获取推送数据超时
				// Acts only when a dialog has been created.
				if(progressDialog != null) {
					progressDialog.dismiss();		
					
					Intent intent1 = new Intent();
					intent1.setClass(SleepActivity.this,DialogActivity.class);
					intent1.putExtra("Message", getString(R.string.sendmsg_hintinfo));
					startActivity(intent1);
				}
				break;
			}
		}
	};
	// 弹出菜单动作
	OnCustomMenuClickListener listener = new OnCustomMenuClickListener() {

		@Override
		public void onMenuItemClick(int position) {
			Intent intent = new Intent();
			// Positions without a case, such as 1, do nothing; each handled one opens its page and
			// finishes this activity.
			switch(position) {
			case 0:// 位置
				intent.setClass(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP closes every activity above an existing MainActivity in the task, so
				// it ends up on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case 2://  运动
				intent.setClass(getApplicationContext(), PedoActivity.class);
				startActivity(intent);
				finish();
				break;
			case 3:// 体温
				intent.setClass(getApplicationContext(), TempActivity.class);
				startActivity(intent);
				finish();
				break;
			case 4:// 温湿度
				intent.setClass(getApplicationContext(), HumidityActivity.class);
				startActivity(intent);
				finish();
				break;
			case 5:// 居家
				intent.setClass(getApplicationContext(), JujiaActivity.class);
				startActivity(intent);
				finish();
				break;
			case 6:// 实时数据
				intent.setClass(getApplicationContext(), ShiShiShuJuActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tabdata_ly);
		
		myTabhost = getTabHost();
		loadTabInfo();
		hasDataFlag = true;
		
		// 改变标题
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_0_1);

		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.setting_sleep);
		
		firstBtn = (ImageView) findViewById(R.id.first_btn);
		firstBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
				// Called after finish so the slide animation applies to this exit.
				overridePendingTransition(R.anim.in_lefttoright,R.anim.out_righttoleft);
			}
		});
		secondBtn = (ImageView) findViewById(R.id.second_btn);
		secondBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						SettingActivity.class);
				// Settings opens on top without finishing this activity, so Back returns here.
				startActivity(intent);
			}
		});		
		menu = new CustomPopMenu(getApplicationContext(), listener);
		WXXApplication app = (WXXApplication) getApplication();
		// pulseHandler is registered with the application under PAGE_PULSE, the same key made
		// current here and again in each onResume.
		app.setCurrPage(WXXConstants.PAGE_PULSE);
		app.addHandler(WXXConstants.PAGE_PULSE, pulseHandler);
		
		ExitApplication.getInstance().addActivity(this);
	}
	private void loadTabInfo() {
		// 数据列表
		Intent intent = new Intent();
		intent.setClass(this, SleepDataListActivity.class);
		// Each tab runs its own activity inside the TabHost; the spec tag and the indicator text
		// are the same string.
		myTabhost.addTab(myTabhost
				.newTabSpec(getString(R.string.datalist_t))
				.setIndicator(createTabView(getString(R.string.datalist_t)))
				.setContent(intent));
		
		// 统计曲线
		Intent intent2 = new Intent();
		intent2.setClass(this, SleepChartlineActivity.class);
		myTabhost.addTab(myTabhost
				.newTabSpec(getString(R.string.statistics_t))
				.setIndicator(
						createTabView(getString(R.string.statistics_t)))
				.setContent(intent2));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
    }
    private View createTabView(String text) {
        // Inflated with a null parent, so layout_ attributes on the root of tabbar_ly are not
        // applied.
        View view = LayoutInflater
        		.from(this)
        		.inflate(R.layout.tabbar_ly, null);
        TextView tv = (TextView)view.findViewById(R.id.tab_tv);
        tv.setText(text); 
        return view;
    }
	@Override
	protected void onResume() {
		super.onResume();
		// 重置运行页面
		((WXXApplication) getApplication()).setCurrPage(WXXConstants.PAGE_PULSE);
	}
	public void goBindingInputActivity() {
		Intent intent = new Intent();
		intent.setClass(this, InputPhoneNumActivity.class);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	// 弹出结果处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code and data are ignored: any return from the pushed dialog sends
		// PULSE_REFRESH, and SleepChartlineActivity reloads on it only while it is showing.
		if(requestCode == 1000) {
			Intent intent = new Intent();
			intent.setAction(WXXConstants.PULSE_REFRESH);
			sendBroadcast(intent);
			Log.d(TAG, "send PULSE_REFRESH..........");
		}
	}
	// 创建弹出框
	private synchronized void showProgressDialog() {
		// Not indeterminate, but cancelable with Back; cancelling does not remove the pending
		// timeout message.
		progressDialog = 
				ProgressDialog.show(this
						, getString(R.string.common_hint_t),
						getString(R.string.waitmessage), false, true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置超时
		Message msg = new Message();
		msg.what = WXXConstants.DIALOG_CANCEL_CODE;	
		// If no push arrives within 30000 ms, pulseHandler gets DIALOG_CANCEL_CODE, closes the
		// dialog and shows the sendmsg_hintinfo text.
		pulseHandler.sendMessageDelayed(msg, 30000);
	}
	

}
