/*
 * Loads one day's blood pressure readings on a background thread and draws the high and low values
 * as a line chart. Three events call getBloodPressureDataList: choosing a date, resuming, and a
 * PULSE_REFRESH broadcast received while the screen is visible. That method shows a progress
 * dialog and runs the query on a worker thread, storing the result in the dataList field. It then
 * posts what=1 to requestHandler. The handler runs on the main thread, where it closes the dialog
 * and calls freshUI to rebuild the chart. The broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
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

import org.achartengine.chart.PointStyle;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.BloodPressureAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.domain.BloodPressureDataBean;
import watch.xiaoxin.sd.util.DateSelectAction;
import watch.xiaoxin.sd.util.DateSelectView;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.PulseStatusChar;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

/** 
 * @Module    : 血压折线图
 */
public class BloodPressureChartlineActivity extends WXXBaseActivity {

	private static final String TAG = "PulseChartlineActivity";
	/**
	 * True only between onResume and onPause; it lets broadcast refreshes through only while the
	 * screen is in front.
	 */
	private boolean isShow = false;	
	private LinearLayout chartLineView; //血压折线视图
	private DateSelectView dateSelView; //日期选择组件
	private PulseStatusChar chart; //折线图表
	
	/**
	 * Written by the worker thread and read by freshUI on the main thread after the what=1 message
	 * arrives.
	 */
	ArrayList<BloodPressureDataBean> dataList;

	private String currDate; //当前日期
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sleep_boold_list);
		
		chart = new PulseStatusChar();
		chartLineView = (LinearLayout) findViewById(R.id.chartline_view);
		
		dateSelView = (DateSelectView)findViewById(R.id.dateselect_view);
		// Each date choice starts a new load for that day.
		dateSelView.setAction(new DateSelectAction(){
			@Override
			public void doAction(DateSelectView dateview, String date) {
				 currDate = date;
				 getBloodPressureDataList(date);
			}	
        });		
		
		//注册服务，刷新界面
		IntentFilter refreshFilter = new IntentFilter();
    	refreshFilter.addAction(WXXConstants.PULSE_REFRESH);
    	// Paired with unregisterReceiver in onDestroy; the receiver stays registered while the
    	// activity is paused.
    	registerReceiver(refreshReceiver, refreshFilter);   
		
		//记录打开的activities
        ExitApplication.getInstance().addActivity(this); 
	}
	
	protected void onResume() {
		super.onResume();
		
		((WXXApplication)getApplication()).setCurrPage(WXXConstants.PAGE_PULSE); //标记当前页面
		// Set before the load so that a broadcast arriving during the load can also start a
		// refresh.
		isShow = true;
		// Every resume reloads the day the date bar shows.
		getBloodPressureDataList(dateSelView.getSelectDateStr());
	};
	
	protected void onPause() {
		super.onPause();		
		isShow = false;	
	}
	
	protected void onDestroy() {
        unregisterReceiver(refreshReceiver);  
        super.onDestroy();	
	};	
	
	/**
	 * 获取指定日期血压数据 
	 * @param dateSt
	 */
	private void getBloodPressureDataList(final String dateSt) { 
		
		// The handler passed here is the one whose DIALOG_CANCEL_CODE case closes the dialog.
		showProgressDialog(requestHandler);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The query also gets the handler; the handler shows toasts for messages coded
				// 1401 and 1500.
				dataList = BloodPressureAction.queryBloodPressureDataForLst(getApplicationContext(),
						              requestHandler, dateSt);
				// what=1 is sent whatever the query returned, so the chart is redrawn even when
				// there is no data.
				Message msg = new Message();
				msg.what = 1;
				requestHandler.sendMessage(msg);
			}
		}).start(); 
	}
	
	private void freshUI(){ 
		//逆序
		if(dataList != null && dataList.size() != 0) {
		   // The list is reversed in place before plotting, so the chart follows the reversed
		   // order; for example, [c, b, a] becomes [a, b, c].
		   Collections.reverse(dataList);
		}	
		// The three arrays have one slot per reading, in the same order.
		int length = dataList.size(); 
		Date[] x = new Date[length]; 
		double[] y1 = new double[length]; 
		double[] y2 = new double[length];
		int j = 0; 	
		// CreatedOn must match this 24-hour pattern, with the date, a space and the time, or parse
		// throws.
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		for(BloodPressureDataBean bean : dataList) { 
			try { 		
				x[j] = formatDate.parse(bean.CreatedOn);	
				// y1 holds the high value and y2 the low value; the chart gets them as two
				// separate series.
				y1[j] = Double.parseDouble(bean.BloodPressureHigh); 
				y2[j] = Double.parseDouble(bean.BloodPressureLow); 
			}catch(Exception e) {
			} 
			// j moves on even when parsing fails, so the arrays stay in line with the list; a
			// failed reading keeps a null date and zero values.
			j ++;
		} 
		
		String[] messageTitle = new String[] { getResources().getString(R.string.pulse_name_t)};
		int textColor = getResources().getColor(R.color.wxx_green); // 自定义颜色		
		int textBackColor = getResources().getColor(R.color.wxx_coffice); // 自定义颜色	
	
		// One color per series: green for high, the second color for low.
		int[] chartColor = new int[] { textColor, textBackColor};
		PointStyle[] pointStyle = new PointStyle[] { PointStyle.POINT }; 
		
		// The old chart is removed first, so each refresh leaves exactly one chart in the
		// container.
		chartLineView.removeAllViews();
		
		//高低压都有
		chartLineView.addView(chart.getBloodPressureChartView(getApplicationContext(), 
				              messageTitle, "", chartColor, pointStyle, x, y1, y2));
	} 

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {  
		  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            // Broadcasts that arrive while paused are dropped; onResume reloads the selected day
            // anyway.
            if (action.equals(WXXConstants.PULSE_REFRESH) && isShow) {    
                Log.d(TAG, "get PULSE_REFRESH.........." + BloodPressureChartlineActivity.this);  
                getBloodPressureDataList(dateSelView.getSelectDateStr()); 
            }  
        }  
	};
	
	/**
	 * Created as a field on the main thread, so handleMessage runs there and freshUI can change
	 * views.
	 */
	Handler requestHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){	
			   case 1: //血压数据
				   // Removes any pending cancel message so it cannot fire later against a newer
				   // dialog.
				   requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				   if(progressDialog != null) { 
					  progressDialog.dismiss();
				   }	
				   freshUI();
				   break; 
			   case WXXConstants.DIALOG_CANCEL_CODE: //关闭进度条
			         if(progressDialog != null) { 
						  progressDialog.dismiss();
					 }	
				     break;	
			   // An account error gives only a toast; the dialog is not closed in this case.
			   case 1401: //账号错误
				     Toast.makeText(getApplicationContext(),	
					      "登录信息过期，请注销应用重新登录！", 
						 Toast.LENGTH_SHORT).show();
			       break;
		       case 1500: //网络异常
		    	     Toast.makeText(getApplicationContext(),	
					      "网络异常，请确认！", 
						  Toast.LENGTH_SHORT).show();
		    	   break;
			}
		}
	};
}
