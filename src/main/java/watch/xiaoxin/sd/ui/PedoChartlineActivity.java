/*
 * Draws a line chart of one day's pedometer data, showing steps, energy or distance depending on
 * which of three buttons is selected. Each load opens a progress dialog, fetches the list for the
 * chosen date on a background thread through PedoAction, then posts message 1 with the item index
 * in arg1 to requestHandler. The handler dismisses the dialog and calls the matching freshUI
 * method on the UI thread. currItem remembers the selected item so a date change reloads that same
 * item, while onResume and a PEDO_REFRESH broadcast received while visible reload the step item.
 */
package watch.xiaoxin.sd.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.PedoAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.domain.PedoDataBean;
import watch.xiaoxin.sd.util.DateSelectAction;
import watch.xiaoxin.sd.util.DateSelectView;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.PedoStatusChar;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

/**
 * 步履数据图表显示界面
 * 
 */
public class PedoChartlineActivity extends WXXBaseActivity {
	private static final String TAG = "PedoChartlineActivity";

	private LinearLayout chartLineView; // 图表显示区

	private PedoStatusChar chart; // 步履数据图表

	private DateSelectView dateSelView; // 日期选择区

	private String currDate; // 当前选择的日期

	/**
	 * Written by the worker thread in getPedoDataList and read by the freshUI methods once message
	 * 1 arrives, so each chart uses the list from the latest finished query.
	 */
	private ArrayList<PedoDataBean> dataList; // 当前显示的数据列表集合

	private Button bushuShowBtn; // 步数按钮

	private Button energyShowBtn; // 能量按钮

	private Button distanceShowBtn; // 距离按钮

	/**
	 * Set in onResume and cleared in onPause, so refresh broadcasts trigger a reload only while
	 * the screen is in front.
	 */
	private boolean isShow = false; // 当前Activity是否处于显示状态

	/**
	 * 0 is steps, 1 energy and 2 distance; the date selector uses it to reload the same item for a
	 * new date.
	 */
	private int currItem = 0; // 当前显示的是那一项

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pedo_chartline_ly);

		chart = new PedoStatusChar();
		chartLineView = (LinearLayout) findViewById(R.id.chartline_view);

		// 日期选择区
		currDate = WXXUtils.dateToStr(new Date());
		dateSelView = (DateSelectView) findViewById(R.id.dateselect_view);
		dateSelView.setAction(new DateSelectAction() {
			@Override
			public void doAction(DateSelectView v, String selDate) {
				currDate = selDate;

				// 查询步履信息
				if (currItem == 0) {
					getPedoDataList(selDate, 0);
				} else if (currItem == 1) {
					getPedoDataList(selDate, 1);
				} else if (currItem == 2) {
					getPedoDataList(selDate, 2);
				}
			}
		});

		// 步数按钮
		bushuShowBtn = (Button) findViewById(R.id.bushu_show);
		bushuShowBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPedoDataList(dateSelView.getSelectDateStr(), 0);

				currItem = 0;
				// Only the selected button is drawn in the green color; the other two go back to
				// black.
				bushuShowBtn.setTextColor(getResources().getColor(R.color.wxx_green));
				energyShowBtn.setTextColor(Color.BLACK);
				distanceShowBtn.setTextColor(Color.BLACK);
			}
		});
		// Steps is the initial selection, matching the starting currItem of 0.
		bushuShowBtn.setTextColor(getResources().getColor(R.color.wxx_green));

		// 能量按钮
		energyShowBtn = (Button) findViewById(R.id.energy_show);
		energyShowBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPedoDataList(dateSelView.getSelectDateStr(), 1);

				currItem = 1;
				bushuShowBtn.setTextColor(Color.BLACK);
				energyShowBtn.setTextColor(getResources().getColor(R.color.wxx_green));
				distanceShowBtn.setTextColor(Color.BLACK);
			}
		});

		// 距离按钮
		distanceShowBtn = (Button) findViewById(R.id.distance_show);
		distanceShowBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPedoDataList(dateSelView.getSelectDateStr(), 2);

				currItem = 2;
				bushuShowBtn.setTextColor(Color.BLACK);
				energyShowBtn.setTextColor(Color.BLACK);
				distanceShowBtn.setTextColor(getResources().getColor(R.color.wxx_green));
			}
		});

		// 添加广播接收器
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction(WXXConstants.PEDO_REFRESH);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity, while isShow limits reloads to visible periods.
		registerReceiver(refreshReceiver, refreshFilter);

		// 添加Activity便于整体退出
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((WXXApplication) getApplication()).setCurrPage(WXXConstants.PAGE_EXERCISE);

		isShow = true;

		// Reloads the step item for the date shown in the selector each time the screen comes to
		// the front.
		getPedoDataList(dateSelView.getSelectDateStr(), 0);
	}

	@Override
	protected void onPause() {
		super.onPause();

		isShow = false;
	}

	@Override
	protected void onDestroy() {
		// Unregistering pairs with the registration in onCreate; a receiver still registered when
		// the activity is destroyed is reported by Android as leaked.
		unregisterReceiver(refreshReceiver);

		super.onDestroy();
	}

	/**
	 * 获取步履数据列表
	 * 
	 * @param dateStr 指定的日期
	 * @param type 显示的数据项（0：步数，1：能量，2：距离）
	 */
	private void getPedoDataList(final String dateStr, final int type) {
		// The dialog is opened through the base class; message 1 or DIALOG_CANCEL_CODE in
		// requestHandler closes it.
		showProgressDialog(requestHandler);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// requestHandler is passed along with the date; its 1500 and 1401 cases show
				// network and login-expiry toasts, and the list is stored in the field before
				// message 1 is posted.
				dataList = PedoAction.queryPedoDataForLst(getApplicationContext(), requestHandler, dateStr);

				Message msg = new Message();
				// what 1 marks a finished query and arg1 carries the item index, so the handler
				// picks freshUI, freshUI1 or freshUI2.
				msg.what = 1;
				msg.arg1 = type;
				requestHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 显示个人步数信息图表
	 */
	private void freshUI() {
		if (dataList != null && dataList.size() != 0) {
			// Reversing in place flips the fetched order before plotting; for example items [c, b,
			// a] become points in the order [a, b, c].
			Collections.reverse(dataList);
		}

		ArrayList<Date[]> dates = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();

		int dataSize = dataList.size();
		// bushuIx is the series count, so the outer loop builds exactly one series of dates and
		// step values.
		int bushuIx = 1;

		for (int i = 0; i < bushuIx; ++i) {
			// 日期集合
			Date[] dateArr = new Date[dataSize];
			dates.add(dateArr);

			// 步数数据集合
			double[] stepsArr = new double[dataSize];

			int j = 0;
			for (PedoDataBean col : dataList) {
				// The j-th date and the j-th value form one point, so both arrays stay the same
				// length, dataSize.
				dates.get(i)[j] = new Date(col.datatime);
				stepsArr[j] = col.bushu;
				++j;
			}
			values.add(stepsArr);
		}

		String[] titles = new String[] { getResources().getString(R.string.zongbufu_t) };
		int[] colors = new int[] { getResources().getColor(R.color.wxx_green) };
		// titles, colors and styles each hold one entry, one for the single series; old chart
		// views are removed below before the new one is added, so only one chart is shown.
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT };

		// 绘制图表
		chartLineView.removeAllViews();

		// 显示指定数据
		chartLineView.addView(chart.getChartView(getApplicationContext(), titles,
				"", colors, styles, dates, values));
	}

	/**
	 * 显示个人能量信息图表
	 */
	private void freshUI1() {
		// Same steps as freshUI, but the y values come from energy and the series uses the energy
		// title and the red color.
		if (dataList != null && dataList.size() != 0) {
			Collections.reverse(dataList);
		}

		ArrayList<Date[]> dates = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();

		int dataSize = dataList.size();
		int bushuIx = 1;

		for (int i = 0; i < bushuIx; ++i) {
			// 日期集合
			Date[] dateArr = new Date[dataSize];
			dates.add(dateArr);

			// 能量数据集合
			double[] energyArr = new double[dataSize];

			int j = 0;
			for (PedoDataBean col : dataList) {
				dates.get(i)[j] = new Date(col.datatime);
				energyArr[j] = col.energy;
				++j;
			}
			values.add(energyArr);
		}

		String[] titles = new String[] { getResources().getString(R.string.fireenergy_t) };
		int[] colors = new int[] { getResources().getColor(R.color.wxx_red) };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT };

		// 绘制图表
		chartLineView.removeAllViews();

		// 显示指定数据
		chartLineView.addView(chart.getChartView(getApplicationContext(), titles,
				"", colors, styles, dates, values));
	}

	/**
	 * 显示个人距离信息图表
	 */
	private void freshUI2() {
		// Same steps as freshUI, but the y values come from distance and the series uses the
		// distance title and the wxx_coffice color.
		if (dataList != null && dataList.size() != 0) {
			Collections.reverse(dataList);
		}

		ArrayList<Date[]> dates = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();

		int dataSize = dataList.size();
		int bushuIx = 1;

		for (int i = 0; i < bushuIx; ++i) {
			// 日期集合
			Date[] dateArr = new Date[dataSize];
			dates.add(dateArr);

			// 距离数据集合
			double[] distanceArr = new double[dataSize];

			int j = 0;
			for (PedoDataBean col : dataList) {
				dates.get(i)[j] = new Date(col.datatime);
				distanceArr[j] = col.distance;
				++j;
			}
			values.add(distanceArr);
		}

		String[] titles = new String[] { getResources().getString(R.string.disntacce_t) };
		int[] colors = new int[] { getResources().getColor(R.color.wxx_coffice) };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT };

		// 绘制图表
		chartLineView.removeAllViews();

		// 显示指定数据
		chartLineView.addView(chart.getChartView(getApplicationContext(), titles,
				"", colors, styles, dates, values));
	}

	/**
	 * Created on the UI thread when the activity is constructed, so the freshUI methods run on the
	 * UI thread even though the query runs on a worker thread.
	 */
	Handler requestHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: // 自定义请求获取步履数据请求成功
				{
					// A pending DIALOG_CANCEL_CODE message is removed so it cannot later dismiss a
					// dialog opened by a newer request.
					requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);

					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					// Values other than 0, 1 and 2 leave the chart unchanged.
					int type = msg.arg1;
					if (0 == type) {
						// 步数
						freshUI();
					} else if (1 == type) {
						// 能量
						freshUI1();
					} else if (2 == type) {
						// 距离
						freshUI2();
					}

					break;
				}
				// 1500 and 1401 only show a toast and leave the progress dialog open; message 1 or
				// DIALOG_CANCEL_CODE closes it.
				case 1500:
					Toast.makeText(getApplicationContext(), "网络异常，请确认！", Toast.LENGTH_SHORT).show();
					break;

				case 1401:
					Toast.makeText(getApplicationContext(), "登录信息过期，请注销应用重新登录！", Toast.LENGTH_SHORT).show();
					break;

				// On timeout the dialog is closed without redrawing, so the previous chart stays
				// on screen.
				case WXXConstants.DIALOG_CANCEL_CODE: {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * 广播接收器
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actionStr = intent.getAction();

			// 收到刷新步履数据广播
			if (actionStr.equals(WXXConstants.PEDO_REFRESH)) {
				// A broadcast that arrives while paused is dropped; onResume reloads anyway when
				// the screen returns.
				if (isShow) {
					getPedoDataList(dateSelView.getSelectDateStr(), 0);
				}
			}
		}
	};
}
