/*
 * Draws one day of blood-sugar readings as a single line series inside the chart tab. Three things
 * call getBloodSugarDataList: the date bar's selection, every resume, and a BloodSugar_REFRESH
 * broadcast received while the screen is visible. That method shows a progress dialog, runs the
 * query on a worker thread, stores the result in dataList and posts message 1. The main-thread
 * handler then dismisses the dialog and calls freshUI, which turns dataList into date and value
 * arrays and replaces the chart view. The receiver lives from onCreate to onDestroy, while isShow
 * tracks whether the screen is between onResume and onPause.
 */
package watch.xiaoxin.sd.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.BloodSugarAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.domain.BloodSugarDataBean;
import watch.xiaoxin.sd.util.BloodSugarStatusChar;
import watch.xiaoxin.sd.util.DateSelectAction;
import watch.xiaoxin.sd.util.DateSelectView;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

/**
 * 血糖报表
 * 
 * 
 */
public class BloodSugarChartlineActivity extends WXXBaseActivity {
	private static final String TAG = "BloodSugarChartlineActivity";
	private LinearLayout chartLineView;
	private BloodSugarStatusChar chart;
	private DateSelectView dateSelView;
	private boolean isShow = false;
	/**
	 * Written by the worker thread and read by freshUI on the main thread. The worker posts its
	 * message after the assignment, so freshUI sees the new list.
	 */
	ArrayList<BloodSugarDataBean> dataList;
	Handler requestHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Code 1 means the worker has finished, whether or not the query returned data. The
			// queued dialog timeout is dropped before the chart is redrawn.
			case 1:
				requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				freshUI();
				break;
			// A timeout only closes the dialog, and the chart keeps what it last drew.
			case WXXConstants.DIALOG_CANCEL_CODE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			// Codes 1500 and 1401 only show a toast (a network error, and an expired login that
			// needs logging out and back in). Closing the dialog is left to code 1 or the timeout.
			case 1500:
				Toast.makeText(getApplicationContext(), "网络异常，请确认！",
						Toast.LENGTH_SHORT).show();
				break;
			case 1401:
				Toast.makeText(getApplicationContext(), "登录信息过期，请注销应用重新登录！",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_chartline_ly);
		chart = new BloodSugarStatusChar();
		chartLineView = (LinearLayout) findViewById(R.id.chartline_view);
		dateSelView = (DateSelectView) findViewById(R.id.dateselect_view);
		dateSelView.setAction(new DateSelectAction() {
			@Override
			public void doAction(DateSelectView selView, String selDateStr) {
				// Picking a date in the bar reloads the chart for that date string.
				getBloodSugarDataList(selDateStr);
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction(WXXConstants.BloodSugar_REFRESH);
		// Registered for the whole life of the activity rather than only while it is visible,
		// which is why onReceive also checks isShow.
		this.registerReceiver(refreshReceiver, filter);
		ExitApplication.getInstance().addActivity(this);
	}

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while the tab is paused are dropped; onResume reloads the
			// shown day anyway.
			if (intent.getAction().equals(WXXConstants.BloodSugar_REFRESH) && isShow) {
				Log.d(TAG, "get BloodSugar_REFRESH.........." + BloodSugarChartlineActivity.this);
				getBloodSugarDataList(dateSelView.getSelectDateStr());
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		((WXXApplication) getApplication()).setCurrPage(WXXConstants.PAGE_BloodSugar);
		isShow = true;
		// Every time the screen resumes it reloads the day its date bar shows, so the chart never
		// shows stale data after switching tabs.
		getBloodSugarDataList(dateSelView.getSelectDateStr());
	}

	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate. A receiver left registered past
		// onDestroy is reported by Android as leaked.
		this.unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	private void getBloodSugarDataList(final String date) {
		// The dialog is shown on the main thread before the worker starts. The worker posts
		// message 1 even when the query returns null, so every call ends in freshUI.
		showProgressDialog(requestHandler);

		new Thread(new Runnable() {
			@Override
			public void run() {
				dataList = BloodSugarAction.queryBloodSugarDataForLst(
						getApplicationContext(), requestHandler, date);
				Message msg = new Message();
				msg.what = 1;
				requestHandler.sendMessage(msg);
			}
		}).start();

	}

	private void freshUI() {
		// Reverses the list in place before plotting, so readings returned as [a, b, c] are drawn
		// as [c, b, a], and x index 0 gets c's time.
		if (dataList != null && dataList.size() != 0) {
			Collections.reverse(dataList);
		}
		// a failed query leaves no list; draw an empty chart instead
		if (dataList == null) {
			dataList = new ArrayList<BloodSugarDataBean>();
		}

		ArrayList<Date[]> xValues = new ArrayList<Date[]>();
		List<double[]> yValues = new ArrayList<double[]>();

		int dataCnt = dataList.size();
		// The loop runs once and builds exactly one series. For three readings it adds one
		// Date[3], made from each datatime read as milliseconds, and one double[3] of
		// BloodSugarCount values. This matches the single title, colour and point style below. An
		// empty list gives zero-length arrays and an empty chart.
		for (int i = 0; i < 1; i++) {
			xValues.add(new Date[dataCnt]);
			double[] tmpDoubles = new double[dataCnt];
			int j = 0;
			for (BloodSugarDataBean bean : dataList) {
				xValues.get(i)[j] = new Date(bean.datatime);
				tmpDoubles[j] = bean.BloodSugarCount;
				j++;
			}
			yValues.add(tmpDoubles);
		}
		String[] titles = new String[] { "bloodsugar" };
		int[] pressClrs = new int[] { getResources().getColor(R.color.wxx_green) };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT };
		// The old chart is removed first, so each refresh replaces the view instead of stacking
		// another chart beneath it.
		chartLineView.removeAllViews();
		chartLineView.addView(chart.getChartView(getApplicationContext(),
				titles, "", pressClrs, styles, xValues, yValues));
	}

}
