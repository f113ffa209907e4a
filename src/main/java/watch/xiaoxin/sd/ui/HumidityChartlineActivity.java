/*
 * Draws a single-series humidity line chart for the date picked in the date selector. A load runs
 * the query on a worker thread that fills dataList and then posts message 1 to requestHandler,
 * which closes the progress dialog and rebuilds the chart on the main thread in freshUI. A load
 * starts on every resume, on every date change, and on a HUMIDITY_REFRESH broadcast that arrives
 * while isShow is true, that is, between onResume and onPause.
 */
package watch.xiaoxin.sd.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.achartengine.chart.PointStyle;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.TempAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.domain.TempDataBean;
import watch.xiaoxin.sd.util.DateSelectAction;
import watch.xiaoxin.sd.util.DateSelectView;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.HumidityStatusChar;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

/**
 * 湿度图表
 */
public class HumidityChartlineActivity extends WXXBaseActivity{

	//log message tag
	private final static String TAG = "HumidityChartlineActivity";
	
	//图表展示区
	private LinearLayout chartLineView;
	
	//时间选择器
	private DateSelectView dateSelView;
	
	private HumidityStatusChar chart;
	
	//数据集合
	private ArrayList<TempDataBean> dataList ;
	
	/**
	 * True only between onResume and onPause; the broadcast receiver checks it so a paused screen
	 * does not start queries.
	 */
	private boolean isShow = false;
	
	/**
	 * Registered in onCreate and unregistered only in onDestroy, so it stays live while the screen
	 * is paused, which is why it checks isShow.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            if(intent.getAction().equals(WXXConstants.HUMIDITY_REFRESH)){
            	if(isShow){
            		getTempDataList(dateSelView.getSelectDateStr());
            	}
            }
        }

    };
	
	//请求管理Handler
	Handler requestHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Only code 1 is posted in this class; the other codes can only come from the calls
			// this handler is handed to, showProgressDialog and the TempAction query.
			switch(msg.what){
			case 1:
				// Drops any still-queued DIALOG_CANCEL_CODE message so it cannot act after this
				// result has been handled.
				requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				freshUI();
				break;
			case 1500:
				Toast.makeText(getApplicationContext(), "网络异常，请确认！", Toast.LENGTH_SHORT).show();
				break;
			case WXXConstants.DIALOG_CANCEL_CODE:
				if(progressDialog != null){
					
					progressDialog.dismiss();
				}
				break;
			case 1401:
				Toast.makeText(getApplicationContext(), "登录信息过期，请注销应用重新登录！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_chartline_ly);
		
		chart = new HumidityStatusChar();
		chartLineView = (LinearLayout) findViewById(R.id.chartline_view);
		dateSelView = (DateSelectView) findViewById(R.id.dateselect_view);
		
		// Each date picked in the selector starts a new load for that date string.
		dateSelView.setAction(new DateSelectAction(){

			@Override
			public void doAction(DateSelectView view, String dateStr) {
				
				getTempDataList(dateStr);
			}
			
		});
		
		//注册广播接收器
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction(WXXConstants.HUMIDITY_REFRESH);
		// The registration is balanced by unregisterReceiver in onDestroy.
		registerReceiver(refreshReceiver, refreshFilter);
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		((WXXApplication)getApplication()).setCurrPage(WXXConstants.PAGE_HUMIDITY);
		// Set before the load so a broadcast arriving during it is also honoured.
		isShow = true;
		getTempDataList(dateSelView.getSelectDateStr());
	}

	@Override
	protected void onPause() {

		super.onPause();
	
		isShow = false;
	}

	@Override
	protected void onDestroy() {
		
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
	
	/**
	 * Shows the progress dialog, then queries on a new thread; the thread overwrites the shared
	 * dataList field and freshUI reads it on the main thread after message 1. Overlapping calls
	 * each start their own thread, and the list written last is the one drawn.
	 */
	private void getTempDataList(final String dateStr){
		
		//加载框展示
		showProgressDialog(requestHandler);
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				dataList = TempAction.queryTempDataForLst(getApplicationContext(), requestHandler, dateStr);
				
				Message msg = new Message();
				msg.what = 1;
				requestHandler.sendMessage(msg);
			}
			
		}).start();
	}
	
	/**
	 * Turns dataList into the chart's input: one Date array for x and one double array for y,
	 * built in the same order so index j of both refers to the same reading.
	 */
	private void freshUI(){
		
		Context context = getApplicationContext();
		
		// Reverses the list in place, so [a, b, c] is plotted as c, b, a; each load replaces
		// dataList, so this runs once per fetched list.
		if(dataList != null && dataList.size() != 0){
			Collections.reverse(dataList);
		}
		
		int length ;
		
		//x轴坐标数据集合
        ArrayList<Date[]> x = new ArrayList<Date[]>();
        //y轴坐标数据集合
        List<double[]> values = new ArrayList<double[]>();
        length = dataList.size();
        
        double[] temp;
        // Runs exactly once with i = 0, giving one series whose index matches the single entry in
        // titles, colors and styles.
        for (int i = 0; i < 1; i++) {
        	x.add(new Date[length]);
        	temp = new double[length];
        	int j = 0;
        	for(TempDataBean tempBean : dataList){
        		
        		// datatime is read as milliseconds since the epoch by the Date(long) constructor,
        		// and humidity becomes the y value.
        		x.get(i)[j] = new Date(tempBean.datatime);
	            temp[j] = tempBean.humidity;
	            j++;
        	}
        	values.add(temp);
        }
        
        //label集合
        String[] titles = new String[] { 
        		getResources().getString(R.string.humidity_name_t)
        		};
        
        int[] colors = new int[] { 
        		getResources().getColor(R.color.wxx_green)
        		};
        PointStyle[] styles = new PointStyle[] { PointStyle.POINT};
        String title = context.getResources().getString(R.string.humidity_name_t) + "(%)";
        // Clearing first keeps only one chart view in the container after repeated loads.
        chartLineView.removeAllViews();
        chartLineView.addView(chart.getChartView(getApplicationContext(), titles, "", colors, styles, x, values));
	}
}
