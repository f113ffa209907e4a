/*
 * Hosts the blood-sugar screen as a two-tab container, list first and chart second, under a custom
 * title bar whose left button closes the screen and whose right button opens settings.
 * BloodSugarHandler is registered with the application under the blood-sugar page key. On a
 * reading message it closes any progress dialog, cancels the pending timeout and shows the reading
 * in a DialogActivity started with request code 1000. When that dialog returns, onActivityResult
 * broadcasts BloodSugar_REFRESH, which the chart tab uses to reload its day. A pop-up menu
 * listener switches to the other data screens and finishes this one.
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

/**
 * 血糖页面
 * 
 */
public class BloodSugarActivity extends TabActivity {
	private static final String TAG = "PluseActivity";
	private LinearLayout noDataLy;
	private ProgressDialog progressDialog;
	private TabHost myTabhost;
	private boolean hasDataFlag = false;
	private TextView titleTV;
	private ImageView firstBtn;
	private ImageView secondBtn;
	private CustomPopMenu menu;
	/**
	 * Runs on the main thread and handles two codes: the timeout queued by showProgressDialog and
	 * the reading message. Any other code is ignored.
	 */
	Handler BloodSugarHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WXXConstants.DIALOG_CANCEL_CODE:
				// Nothing is shown until showProgressDialog has run at least once, because until
				// then progressDialog is null.
				if (progressDialog != null) {
					progressDialog.dismiss();
					Intent timeoutIntent = new Intent();
					timeoutIntent.setClass(BloodSugarActivity.this,
							DialogActivity.class);
					timeoutIntent.putExtra("Message",
							getString(R.string.sendmsg_hintinfo));
					startActivity(timeoutIntent);
				}
				break;
			case WXXConstants.BloodSugar_COMMAND_CODE:
				if (progressDialog != null) {
					progressDialog.dismiss();
					// Removing the queued timeout here stops the "no reply" dialog from appearing
					// after the reading has already been shown.
					BloodSugarHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				}
				Log.d(TAG, "dialog dismiss!");
				// The flag keeps the tabs from being added a second time; onCreate sets it once it
				// has added them.
				if (hasDataFlag == false) {
					hasDataFlag = true;
					myTabhost.setVisibility(View.VISIBLE);
					noDataLy.setVisibility(View.GONE);
					loadTabInfo();
				}

				// msg.obj is joined to the hint text by string concatenation, so any object type
				// works and its toString() text is what the user sees.
				Object reading = msg.obj;
				Intent intent = new Intent();
				intent.setClass(BloodSugarActivity.this, DialogActivity.class);
				intent.putExtra("Message",
						getString(R.string.BloodSugar_received_hint) + reading);
				// Request code 1000 is what onActivityResult matches to send the chart refresh
				// once the user closes this dialog.
				startActivityForResult(intent, 1000);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Maps menu positions to screens. Position 1 and any unlisted position do nothing, and every
	 * other branch finishes this screen after starting the next one, so the screens do not pile
	 * up.
	 */
	OnCustomMenuClickListener listener = new OnCustomMenuClickListener() {

		@Override
		public void onMenuItemClick(int position) {
			Intent intent = new Intent();
			switch (position) {
			case 0:
				intent.setClass(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP removes the activities above an existing MainActivity in the task
				// instead of placing a new MainActivity on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				BloodSugarActivity.this.finish();
				break;
			case 1:
				break;
			case 2:
				intent.setClass(getApplicationContext(), PedoActivity.class);
				startActivity(intent);
				BloodSugarActivity.this.finish();
				break;
			case 3:
				intent.setClass(getApplicationContext(), TempActivity.class);
				startActivity(intent);
				BloodSugarActivity.this.finish();
				break;
			case 4:
				intent.setClass(getApplicationContext(), HumidityActivity.class);
				startActivity(intent);
				BloodSugarActivity.this.finish();
				break;
			case 5:
				intent.setClass(getApplicationContext(), JujiaActivity.class);
				startActivity(intent);
				BloodSugarActivity.this.finish();
				break;
			case 6:
				intent.setClass(getApplicationContext(),
						ShiShiShuJuActivity.class);
				startActivity(intent);
				BloodSugarActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView or Android throws,
		// while the title layout itself can only be set afterwards, which is why setFeatureInt
		// comes later.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tabdata_ly);

		myTabhost = getTabHost();
		// getTabHost works only after setContentView has supplied a layout containing the TabHost,
		// so the tabs are added right after it.
		loadTabInfo();
		hasDataFlag = true;

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_0_1);
		titleTV = (TextView) findViewById(R.id.title_tv);
		titleTV.setText("血糖");
		firstBtn = (ImageView) findViewById(R.id.first_btn);
		firstBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BloodSugarActivity.this.finish();
				// The transition override follows finish() so that it applies to this closing
				// animation.
				BloodSugarActivity.this.overridePendingTransition(
						R.anim.in_lefttoright, R.anim.out_righttoleft);
			}
		});
		secondBtn = (ImageView) findViewById(R.id.second_btn);
		secondBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SettingActivity.class);
				startActivity(intent);
			}
		});

		// The menu gets the application context and the listener. The next lines mark the
		// blood-sugar page current and register BloodSugarHandler under that same key.
		menu = new CustomPopMenu(getApplicationContext(), listener);

		((WXXApplication) getApplication()).setCurrPage(WXXConstants.PAGE_BloodSugar);
		((WXXApplication) getApplication()).addHandler(WXXConstants.PAGE_BloodSugar, BloodSugarHandler);
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * Adds the list tab, then the chart tab. The first tab added becomes current, so the screen
	 * opens on the list. Each tab's tag and indicator text come from the same string resource, and
	 * its content is an Intent, so each tab runs its own activity inside this one.
	 */
	private void loadTabInfo() {
		Intent dataListIntent = new Intent();
		dataListIntent.setClass(this, BloodSugarDataListActivity.class);
		myTabhost.addTab(myTabhost
				.newTabSpec(getString(R.string.datalist_t))
				.setIndicator(createTabView(getString(R.string.datalist_t)))
				.setContent(dataListIntent));

		Intent chartIntent = new Intent();
		chartIntent.setClass(this, BloodSugarChartlineActivity.class);
		myTabhost.addTab(myTabhost
				.newTabSpec(getString(R.string.statistics_t))
				.setIndicator(createTabView(getString(R.string.statistics_t)))
				.setContent(chartIntent));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private View createTabView(String titleStr) {
		// Inflated with no parent, so the tab bar supplies the layout parameters when it attaches
		// the view.
		View view = LayoutInflater.from(this).inflate(R.layout.tabbar_ly, null);
		TextView textView = (TextView) view.findViewById(R.id.tab_tv);
		textView.setText(titleStr);
		return view;
	}

	@Override
	protected void onResume() {
		// The current page is set again on each resume, not only in onCreate, so returning from
		// another screen marks blood sugar as current once more.
		super.onResume();
		((WXXApplication) getApplication()).setCurrPage(WXXConstants.PAGE_BloodSugar);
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so the chart refresh is sent however the reading dialog
		// was closed.
		if (requestCode == 1000) {
			Intent intent = new Intent();
			// Listened for by BloodSugarChartlineActivity, which reloads the shown day while it is
			// visible.
			intent.setAction(WXXConstants.BloodSugar_REFRESH);
			sendBroadcast(intent);
			Log.d(TAG, "send BloodSugar_REFRESH..........");
		}
	}

	private synchronized void showProgressDialog() {
		// The dialog is indeterminate and can be cancelled with back. A DIALOG_CANCEL_CODE message
		// is queued 30000 ms (30 s) later, and the handler turns it into the timeout dialog unless
		// a reading removes it first.
		progressDialog = ProgressDialog.show(this,
				getString(R.string.common_hint_t),
				getString(R.string.waitmessage), false, true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		Message msg = new Message();
		msg.what = WXXConstants.DIALOG_CANCEL_CODE;
		BloodSugarHandler.sendMessageDelayed(msg, 30000);
	}

}
