/*
 * Shows humidity readings in two tabs, a HumidityDataListActivity list and a
 * HumidityChartlineActivity chart, both always built in onCreate. It registers humidityHandler
 * with the application under PAGE_HUMIDITY. A HUMIDITY_COMMAND_CODE message then dismisses any
 * waiting dialog and opens DialogActivity with the received value for request 1002. When that
 * dialog returns, onActivityResult broadcasts HUMIDITY_REFRESH. The popup menu listener switches
 * to the chosen section and finishes this screen.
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
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.util.CustomPopMenu;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.OnCustomMenuClickListener;
import watch.xiaoxin.sd.util.WXXConstants;

public class HumidityActivity extends TabActivity
{

	private TabHost	myTabhost;
	private static final String TAG = "HumidityActivity";
	
	private TextView titleTV; // 标题
	private ImageView firstBtn; // 第一个按钮
	private ImageView secondBtn; // 第二个按钮

	private CustomPopMenu menu;
	
	private ProgressDialog progressDialog;//进度条
	
	private LinearLayout noDataLy;
	/**
	 * Set to true right after the tabs are added, so the handler's build step never adds them a
	 * second time.
	 */
	private boolean hasDataFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView; setFeatureInt then
		// applies the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tabdata_ly);

		myTabhost = getTabHost();
		// Tabs are built unconditionally here, without any check for stored readings.
		loadTabInfo();
		// tab已加载
		hasDataFlag = true;

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_0_1);

		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText(R.string.humidity_name_t);

		firstBtn = (ImageView) findViewById(R.id.first_btn);
		firstBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				// Called right after finish so the exit uses the left-to-right slide animations
				// instead of the default transition.
				overridePendingTransition(R.anim.in_lefttoright,
						R.anim.out_righttoleft);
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
		application.setCurrPage(WXXConstants.PAGE_HUMIDITY);
		// Ties this page's key to humidityHandler, so messages the application routes to
		// PAGE_HUMIDITY land in handleMessage below.
		application.addHandler(WXXConstants.PAGE_HUMIDITY, humidityHandler);
		
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * 加载tab信息
	 */
	private void loadTabInfo()
	{
		// 加载第一个TAB
		Intent datalistTabIntent = new Intent();
		// The first tab lists readings and the second plots them; each tab's tag is its localized
		// label.
		datalistTabIntent.setClass(this, HumidityDataListActivity.class);
		String listTabName = getString(R.string.datalist_t);
		myTabhost.addTab(myTabhost.newTabSpec(listTabName)
				.setIndicator(createTabView(listTabName))
				.setContent(datalistTabIntent));

		
		// 加载第二个TAB
		Intent statisticsTabIntent = new Intent();
		statisticsTabIntent.setClass(this, HumidityChartlineActivity.class);
		String statisticsTabName = getString(R.string.statistics_t);
		myTabhost.addTab(myTabhost.newTabSpec(statisticsTabName)
				.setIndicator(createTabView(statisticsTabName))
				.setContent(statisticsTabIntent));
	}

	// 创建Tab标签视图
	private View createTabView(String title)
	{
		View view = LayoutInflater.from(HumidityActivity.this).inflate(
				R.layout.tabbar_ly, null); // 把一个Layout 转换成一个View                                           
		TextView tv = (TextView) view.findViewById(R.id.tab_tv);
		tv.setText(title);
		return view;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		((WXXApplication) getApplication()).setCurrPage(WXXConstants.PAGE_HUMIDITY);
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
					// it. Index 4 is this page, so it does nothing rather than restart the screen.
					// The remaining listed items start their target and finish this one, and
					// unlisted values are ignored.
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
					break;
				case 5: //居家
					intent.setClass(getApplicationContext(),
							JujiaActivity.class);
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
		// 1002 is the request code of the received-humidity dialog. The refresh broadcast goes out
		// whatever result code that dialog returned.
		if (requestCode == 1002)
		{
			Intent intent = new Intent();
			intent.setAction(WXXConstants.HUMIDITY_REFRESH);
			sendBroadcast(intent);
		}
	}
	
	//handler
	Handler humidityHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case WXXConstants.HUMIDITY_COMMAND_CODE:
					if (null != progressDialog)
					{
						progressDialog.dismiss();
						// Removing the pending timeout keeps the wait-timeout hint from appearing
						// after a reply has arrived.
						humidityHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
					}
					
					//判断若未加载tab，则进行更新
					if (!hasDataFlag)
					{
						hasDataFlag = true;
						myTabhost.setVisibility(View.VISIBLE); 
						noDataLy.setVisibility(View.GONE);
						loadTabInfo();
					}
					
					Object obj = msg.obj;
					Intent intent = new Intent();
					intent.setClass(HumidityActivity.this, DialogActivity.class);
					// msg.obj is joined to the hint by string concatenation, so it is shown
					// through its toString.
					intent.putExtra("Message", getString(R.string.humidity_received_hint)+obj);
					startActivityForResult(intent, 1002);
					break;
					
				case WXXConstants.DIALOG_CANCEL_CODE:
					// Runs when the 30-second delay passes without a reply removing it; the user
					// then sees the send hint instead of a result.
					if (null != progressDialog)
					{
						progressDialog.dismiss();
						Intent intentWaitTimeout = new Intent();
						intentWaitTimeout.setClass(HumidityActivity.this, DialogActivity.class);
						intentWaitTimeout.putExtra("Message", getString(R.string.sendmsg_hintinfo));
						startActivity(intentWaitTimeout);
					}
					break;
			}
		};
	};
	
	private void showProgressDialog()
	{
		// Opens a spinner that the user may cancel (last argument true) and that is not
		// indeterminate.
		progressDialog = ProgressDialog.show(HumidityActivity.this,
											getString(R.string.common_hint_t),
											getString(R.string.waitmessage),
											false, true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Message msg = new Message();
		msg.what = WXXConstants.DIALOG_CANCEL_CODE;
		// Arms the timeout 30000 ms ahead; a HUMIDITY_COMMAND_CODE reply before then removes it.
		humidityHandler.sendMessageDelayed(msg, 30000L);
	}
}
