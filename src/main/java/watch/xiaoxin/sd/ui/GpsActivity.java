/*
 * Shows stored location records in two tabs, each a GpsDataListActivity, one given DATATYPE "GPS"
 * and the other "LBS". The tabs are built only when GpsAction reports saved data; otherwise the
 * tab host is hidden behind a no-data layout. The activity registers gpsHandler with the
 * application under PAGE_GPS. A GPS_COMMAND_CODE message then dismisses any waiting dialog, builds
 * the tabs if they are still missing, and opens DialogActivity for request 1001. When that dialog
 * returns, onActivityResult broadcasts GPS_REFRESH, and the list tabs receive it and reload from
 * the database.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.GpsAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.util.CustomPopMenu;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.OnCustomMenuClickListener;
import watch.xiaoxin.sd.util.WXXConstants;

public class GpsActivity extends TabActivity
{

	/**
	 * Filled only by loadTabInfo; hasDataFlag tells whether its two tabs already exist.
	 */
	private TabHost	myTabhost;
	private static final String TAG = "GpsActivity";
	
	private TextView titleTV; // 标题
	private ImageView firstBtn; // 第一个按钮
	private ImageView secondBtn; // 第二个按钮

	private CustomPopMenu menu;

	private ProgressDialog progressDialog;//进度条
	
	/**
	 * Assigned only in the no-data branch of onCreate, which is also the only state in which the
	 * handler touches it.
	 */
	private LinearLayout noDataLy;
	/**
	 * True once the tabs are added; it guards loadTabInfo so the two tabs are never added twice.
	 */
	private boolean hasDataFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and its layout is
		// applied afterwards with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tabdata_ly);
		
		myTabhost = getTabHost();

		//判断数据库是否存在记录，若存在则加载，否则不加载
		hasDataFlag = GpsAction.isGpsDataExist(getApplicationContext());
		if (hasDataFlag)  //不为空
		{
			loadTabInfo();
		}else //为空
		{
			// With no records the tab host stays empty and hidden; the handler shows and fills it
			// when the first location arrives.
			myTabhost.setVisibility(View.GONE); 
			noDataLy = (LinearLayout)findViewById(R.id.no_data_ly);
		}

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_0_1);

		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.gps_name_t);

		firstBtn = (ImageView) findViewById(R.id.first_btn);
		firstBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		secondBtn = (ImageView) findViewById(R.id.second_btn);
		secondBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SettingActivity.class);
				startActivity(intent);
			}
		});

		menu = new CustomPopMenu(getApplicationContext(), listener);

		WXXApplication application = (WXXApplication) getApplication();
		application.setCurrPage(WXXConstants.PAGE_GPS);
		// Registering under PAGE_GPS is how messages meant for this page reach gpsHandler;
		// setCurrPage marks this page as the active one.
		application.addHandler(WXXConstants.PAGE_GPS, gpsHandler);
		
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * 加载tab信息
	 */
	private void loadTabInfo()
	{
		// 加载第一个TAB
		Intent datalistTabIntent = new Intent();
		datalistTabIntent.setClass(this, GpsDataListActivity.class);
		// Both tabs host the same list activity, and only the DATATYPE extra decides which records
		// each one queries.
		datalistTabIntent.putExtra("DATATYPE", "GPS");
		
		String listTabName = getString(R.string.gps_datalist_t);
		
		// The tab tag and its visible label are the same localized string.
		myTabhost.addTab(myTabhost.newTabSpec(listTabName)
				.setIndicator(createTabView(listTabName))
				.setContent(datalistTabIntent));

		
		// 加载第二个TAB
		Intent statisticsTabIntent = new Intent();
		statisticsTabIntent.setClass(this, GpsDataListActivity.class);
		statisticsTabIntent.putExtra("DATATYPE", "LBS");
		
		String statisticsTabName = getString(R.string.lbs_datalist_t);
		
		myTabhost.addTab(myTabhost.newTabSpec(statisticsTabName)
				.setIndicator(createTabView(statisticsTabName))
				.setContent(statisticsTabIntent));
	}

	// 创建Tab标签视图
	private View createTabView(String title)
	{
		View view = LayoutInflater.from(GpsActivity.this).inflate(
				R.layout.tabbar_ly, null); // 把一个Layout 转换成一个View                                           
		TextView tv = (TextView) view.findViewById(R.id.tab_tv);
		tv.setText(title);
		return view;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		((WXXApplication) getApplication()).setCurrPage(WXXConstants.PAGE_GPS);
	}

	
	/**
	 * 进入号码绑定输入界面
	 */
	public void goBindingInputActivity()
	{
		Intent intent = new Intent();
		intent.setClass(this, InputPhoneNumActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * 界面跳转
	 */
	OnCustomMenuClickListener listener = new OnCustomMenuClickListener()
	{

		@Override
		public void onMenuItemClick(int which)
		{
			Intent intent = new Intent();
			switch (which)
			{
				case 0: //首页
					intent.setClass(getApplicationContext(),
							MainActivity.class);
					// CLEAR_TOP returns to an existing MainActivity by closing everything above
					// it. The other items just start their target and finish this screen so it is
					// not left on the back stack. Index 5 and unlisted values fall to default and
					// do nothing.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					break;
				case 1: //心率
					intent.setClass(getApplicationContext(),
							PulseActivity.class);
					startActivity(intent);
					finish();
					break;
				case 2: //计步
					intent.setClass(getApplicationContext(),
							PedoActivity.class);
					startActivity(intent);
					finish();
					break;
				case 3: //温度
					intent.setClass(getApplicationContext(),
							TempActivity.class);
					startActivity(intent);
					finish();
					break;
				case 4: //湿度
					intent.setClass(getApplicationContext(),
							HumidityActivity.class);
					startActivity(intent);
					finish();
					break;
				case 6: //实时数据
					intent.setClass(getApplicationContext(),
							ShiShiShuJuActivity.class);
					startActivity(intent);
					finish();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request 1001 is the received-location dialog started by the handler. Once it closes, the
		// GPS_REFRESH broadcast makes each list tab re-query its records so the new location
		// appears.
		if (requestCode == 1001)
		{
			Intent intent = new Intent();
			intent.setAction(WXXConstants.GPS_REFRESH);
			sendBroadcast(intent);
		}
	}
	
	//handler
	Handler gpsHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case WXXConstants.GPS_COMMAND_CODE:
					// progressDialog stays null until showProgressDialog has run.
					if (null != progressDialog)
					{
						progressDialog.dismiss();
						// Cancels the pending 30-second timeout so the wait-timeout hint does not
						// follow a reply that already arrived.
						gpsHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
					}
					
					//判断若未加载tab，则进行更新
					if (!hasDataFlag)
					{
						// The tabs are missing only when onCreate found no records, so this first
						// arrival shows and fills them.
						hasDataFlag = true;
						myTabhost.setVisibility(View.VISIBLE); 
						noDataLy.setVisibility(View.GONE);
						loadTabInfo();
					}
					
					Object obj = msg.obj;
					Intent intent = new Intent();
					intent.setClass(GpsActivity.this, DialogActivity.class);
					// msg.obj is appended to the hint by string concatenation, so a null object
					// would show as "null".
					intent.putExtra("Message", getString(R.string.gps_received_hint)+obj);
					startActivityForResult(intent, 1001);
					break;
					
				case WXXConstants.DIALOG_CANCEL_CODE:
					// Reached when the delayed message was not removed in time; it replaces the
					// spinner with the send-hint dialog.
					if (null != progressDialog)
					{
						progressDialog.dismiss();
						Intent intentWaitTimeout = new Intent();
						intentWaitTimeout.setClass(GpsActivity.this, DialogActivity.class);
						intentWaitTimeout.putExtra("Message", getString(R.string.sendmsg_hintinfo));
						startActivity(intentWaitTimeout);
					}
					break;
			}
		};
	};
	
	private void showProgressDialog()
	{
		// The spinner can be cancelled by the user (last argument true) and is not indeterminate.
		progressDialog = ProgressDialog.show(GpsActivity.this,
											getString(R.string.common_hint_t),
											getString(R.string.waitmessage),
											false, true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Message msg = new Message();
		msg.what = WXXConstants.DIALOG_CANCEL_CODE;
		// Arms the timeout 30000 ms ahead; a GPS_COMMAND_CODE reply before then removes it.
		gpsHandler.sendMessageDelayed(msg, 30000L);
	}
}
