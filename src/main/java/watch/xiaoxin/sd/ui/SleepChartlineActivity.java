/*
 * Draws the sleep chart tab. Every onResume, every date picked in DateSelectView and every
 * PULSE_REFRESH broadcast received while the tab is visible call getSleepDataList. That shows the
 * wait dialog, runs SleepAction.querySleepDataForLst on a worker thread into dataList, then posts
 * what 1 to requestHandler. On the main thread that closes the dialog and calls freshUI, which
 * rebuilds a single percentage-over-time line from the list.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.SleepAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.domain.SleepDataBean;
import watch.xiaoxin.sd.util.DateSelectAction;
import watch.xiaoxin.sd.util.DateSelectView;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.PulseStatusChar;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

/**
 * 统计 - 曲线
 */
public class SleepChartlineActivity extends WXXBaseActivity {
	private static final String TAG = "PulseChartlineActivity";

	/**
	 * Replaced by each worker thread and read by freshUI only after that thread's what 1 message
	 * reaches requestHandler.
	 */
	ArrayList<SleepDataBean> dataList;
	private PulseStatusChar chart;
	private LinearLayout chartLineView;
	private DateSelectView dateSelView;
	
	/**
	 * True between onResume and onPause; the receiver stays registered while paused, so this flag
	 * keeps broadcasts from reloading a hidden tab, and onResume reloads anyway.
	 */
	private boolean isShow = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_chartline_ly);

		chart = new PulseStatusChar();
		chartLineView = (LinearLayout) findViewById(R.id.chartline_view);
		dateSelView = (DateSelectView) findViewById(R.id.dateselect_view);
		
		// Picking a date reloads at once for that date string.
		dateSelView.setAction(new DateSelectAction() {			
			@Override
			public void doAction(DateSelectView view, String dateStr) {
				getSleepDataList(dateStr);
			}
		});
		
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction(WXXConstants.PULSE_REFRESH);
		registerReceiver(refreshReceiver, refreshFilter);
		
		ExitApplication.getInstance().addActivity(this);
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(WXXConstants.PULSE_REFRESH)) {
				if(isShow) {
					Log.d(TAG, "get PULSE_REFRESH.........." + SleepChartlineActivity.this);
					getSleepDataList(dateSelView.getSelectDateStr());
				}
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();

		((WXXApplication) getApplication()).setCurrPage(WXXConstants.PAGE_PULSE);
		
		isShow = true;
		// 加载数据集
		getSleepDataList(dateSelView.getSelectDateStr());
	}
	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
	}
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; without it the receiver would outlive this
		// activity.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
	/**
	 * 处理数据请求结果
	 */
	Handler requestHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			
			switch(msg.what){
			case 1:
				
				// Drops any DIALOG_CANCEL_CODE still queued on requestHandler, so a delayed cancel
				// does not arrive after the data.
				requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				if(progressDialog!=null)
					progressDialog.dismiss();
				freshUI();
				
				break;
			case WXXConstants.DIALOG_CANCEL_CODE:
				if(progressDialog!=null)
					progressDialog.dismiss();
				break;
			// 1500 and 1401 only show a toast; the dialog is closed by the what 1 message the
			// worker always sends after its query.
			case 1500:
				Toast.makeText(getApplicationContext(), "网络异常，请确认！", Toast.LENGTH_SHORT).show();
				break;
			case 1401:
				Toast.makeText(getApplicationContext(), "登录信息过期，请注销应用重新登录！", Toast.LENGTH_SHORT).show();
				break;
			}
			
		}
		
	};
	
	private void getSleepDataList(final String dateStr) {
		showProgressDialog(requestHandler);
		
		new Thread(new Runnable(){

		
			@Override
			public void run() {
				dataList = SleepAction.querySleepDataForLst(getApplicationContext(), requestHandler, dateStr);
				Message msg =new Message();
				msg.what = 1;
				requestHandler.sendMessage(msg);
			}
			
		}).start();
		
	}
	/**
	 * Reverses dataList in place before plotting, so a query returning [a, b, c] is drawn as c, b,
	 * a.
	 */
	private void freshUI(){
		// 是否倒置？
		if(dataList!=null&&dataList.size()!=0)
			Collections.reverse(dataList);
	    // 填充曲线值
	    ArrayList<Date[]> dates = new ArrayList<Date[]>();
	    List<double[]> values = new ArrayList<double[]>();
	    int length = dataList.size();
	    // 曲线数量
	    int chartLineNums = 1;
	    for (int i = 0; i < chartLineNums; i++) {
	    	int j = 0;
	    	dates.add(new Date[length]);
	    	double[] valueArr = new double[length];
	    	// HH:mm parses only the time of day, so "23:30" yields 23:30 on the epoch date in the
	    	// default zone; every point shares that date.
	    	SimpleDateFormat formatDate = new SimpleDateFormat("HH:mm");
	      for(SleepDataBean sdb : dataList) {
	      	try {
					// A timeEnd that fails to parse leaves null in that slot.
					dates.get(i)[j] = formatDate.parse(sdb.timeEnd);
				} catch (Exception e) {}
	      	
	      	// Strips the percent sign: "85%" becomes 85.0.
	      	valueArr[j] = Double.parseDouble(sdb.Percentage.replace("%", ""));
	      	j++;
	      }
	      values.add(valueArr);
	    }
		// 设置曲线名称
		String[] titles = new String[] { getResources().getString(
				R.string.pulse_name_t) };
		int[] colors = new int[] { getResources().getColor(
				R.color.wxx_green) };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT };
		
		// 填充曲线容器
		chartLineView.removeAllViews();
		// The container is emptied just above, so only the newest chart is shown.
		chartLineView.addView(chart.getChartView(getApplicationContext(), titles, "", colors, styles,
				dates, values));
	}

}
