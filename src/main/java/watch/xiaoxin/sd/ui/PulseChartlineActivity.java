/*
 * Fetches the pulse records for one date and draws them as a line chart with one series. onCreate
 * wires the date selector and a receiver for PULSE_REFRESH, and onResume fetches for the selected
 * date. The receiver refetches only while isShow is true, which is between onResume and onPause.
 * getPulseDataList shows the progress dialog, runs the query on a worker thread and posts message
 * 1 to requestHandler. On the main thread the handler dismisses the dialog, stores the list in
 * dataList and calls freshUI, which rebuilds the chart from that field.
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
import watch.xiaoxin.sd.action.PulseAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.domain.PulseDataBean;
import watch.xiaoxin.sd.util.DateSelectAction;
import watch.xiaoxin.sd.util.DateSelectView;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.PulseStatusChar;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

/**
 * 脉搏时间折线图
 */
public class PulseChartlineActivity extends WXXBaseActivity {
	// 日志标记
	private static final String TAG = "PulseChartlineActivity";
	/**
	 * Source of the date string for every fetch: a picked date arrives through its action, and
	 * onResume and the receiver read its current selection.
	 */
	private DateSelectView dateSelView;
	private PulseStatusChar chart;
	private LinearLayout chartLineView;
	// 脉搏数据列表
	ArrayList<PulseDataBean> dataList;
	// 页面是否处于前台
	private boolean isShow = false;

	/**
	 * 重新加载广播接收器
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 如果是刷新
			if (intent.getAction().equals(WXXConstants.PULSE_REFRESH)
					&& isShow) {
				Log.d(TAG, "get PULSE_REFRESH.........." + PulseChartlineActivity.this);
				// Refetches for whatever date the selector shows now, so a refresh never switches
				// the chosen day.
				getPulseDataList(dateSelView.getSelectDateStr());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_chartline_ly);
		chart = new PulseStatusChar();
		chartLineView = (LinearLayout) findViewById(R.id.chartline_view);

		dateSelView = (DateSelectView) findViewById(R.id.dateselect_view);
		dateSelView.setAction(new DateSelectAction() {
			public void doAction(DateSelectView selView, String dateStr) {
				getPulseDataList(dateStr);
			}
		});
		// 注册定时刷新的广播接收器
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction(WXXConstants.PULSE_REFRESH);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity; isShow keeps it from fetching while the page is in the background.
		registerReceiver(refreshReceiver, refreshFilter);

		// 注册Activity，便于程序退出
		ExitApplication.getInstance().addActivity(this);
	}

	// 重写onResume方法
	@Override
	protected void onResume() {
		super.onResume();
		// 设置当前页面为002页面
		((WXXApplication) this.getApplication()).setCurrPage(WXXConstants.PAGE_PULSE);

		// Set before the fetch, so refresh broadcasts are handled from now until onPause clears
		// the flag.
		isShow = true;

		// 获取数据
		getPulseDataList(dateSelView.getSelectDateStr());

	}
	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
	}

	// 销毁时注销所有的广播接收器
	@Override

	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	// 获取脉搏数据
	private void getPulseDataList(final String dateStr) {
		// 显示进进度条
		showProgressDialog(requestHandler);

		// The query runs off the main thread; the result reaches the UI only through message 1 on
		// requestHandler, which carries its own list, so two fetches at once never share one.
		new Thread(new Runnable() {
			public void run() {
				// 查询脉搏数据
				ArrayList<PulseDataBean> list = PulseAction.queryPulseDataForLst(
						getApplicationContext(), requestHandler, dateStr);
				// 设置取完成的消息
				Message msg = new Message();
				// Code 1 is the case that requestHandler treats as a finished fetch; the list
				// travels in obj.
				msg.what = 1;
				msg.obj = list;
				// 向请求句柄中发送消息
				requestHandler.sendMessage(msg);
			}
		}).start();
	}

	// 重新刷新加载数据
	private void freshUI() {
		// 心率列表的反转
		if (dataList != null && dataList.size() != 0) {
			// The list is reversed in place, once for each list a query returns.
			Collections.reverse(dataList);
		}
		// Builds one series, since numVals is 1: dates.get(0) and values.get(0) are filled index
		// by index from dataList. For example, three beans give a Date[3] and a double[3], and the
		// entries at the same index form one point.
		ArrayList<Date[]> dates = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();
		int length = dataList.size();
		int numVals = 1;
		for (int i = 0; i < numVals; i++) {
			dates.add(new Date[length]);
			double[] values1 = new double[length];
			int j = 0;
			for (PulseDataBean bean : dataList) {
				// datatime goes to Date(long), so it is read as milliseconds since the epoch;
				// pulseCount is the y value.
				dates.get(i)[j] = new Date(bean.datatime);
				values1[j] = bean.pulseCount;
				j++;
			}
			values.add(values1);
		}
		// titles, colors and styles each hold one entry, one for each series in dates and values.
		String[] titles = { getResources().getString(R.string.pulse_name_t) };
		int[] colors = { getResources().getColor(R.color.wxx_green) };
		PointStyle[] styles = { PointStyle.POINT };
		// The old chart view is removed first, so each refresh replaces the chart instead of
		// adding another one below it.
		chartLineView.removeAllViews();
		chartLineView.addView(chart.getChartView(getApplicationContext(),
				titles, "", colors, styles, dates, values));
	}

	/**
	 * 请求结果处理
	 */
	Handler requestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 取数据完成后要取消超时响应
				requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// 刷新画面
				dataList = (ArrayList<PulseDataBean>) msg.obj;
				// freshUI reads the dataList field, so the field is assigned from msg.obj first.
				freshUI();
				break;
			case WXXConstants.DIALOG_CANCEL_CODE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			// Codes 1500 and 1401 only show a short toast; the chart and the dialog are left as
			// they are.
			case 1500:
				Toast.makeText(getApplicationContext(),
						"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\uff01",
						Toast.LENGTH_SHORT).show();
				break;
			case 1401:
				Toast.makeText(getApplicationContext(),
						"\u767b\u5f55\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u6ce8\u9500\u5e94\u7528\u91cd\u65b0\u767b\u5f55\uff01",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
