/*
 * Draws one day's temperature readings as a line chart with a single series. Each load shows the
 * base progress dialog and queries TempAction on a worker thread into dataList. It then posts
 * what=1 to requestHandler, which on the main thread cancels the dialog timeout and rebuilds the
 * chart through freshUI. Loads start from onResume, from picking a date, and from a TEMP_REFRESH
 * broadcast received while isShow is set.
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
import watch.xiaoxin.sd.util.TempStatusChar;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

/**
 * Line chart of one day's temperature readings. Reloads the shown day's data on every resume and
 * on a "temp_datalist_refresh" broadcast, but only while visible.
 */
public class TempChartlineActivity extends WXXBaseActivity{

    private static final String TAG = "TempChartlineActivity";

    private DateSelectView dateSelView;

    private TempStatusChar chart;

    private LinearLayout chartLineView;

    /**
     * Set in onResume and cleared in onPause, so it is true only between the two.
     */
    private boolean isShow = false;

    /**
     * Written by the query thread and read by freshUI on the main thread. freshUI runs only after
     * the what=1 message, which the same thread posts once the assignment is done.
     */
    private ArrayList<TempDataBean> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.common_chartline_ly);

        chart = new TempStatusChar();

        chartLineView = (LinearLayout)this.findViewById(R.id.chartline_view);

        dateSelView = (DateSelectView)this.findViewById(R.id.dateselect_view);
        // Picking a date reloads that date's readings at once.
        dateSelView.setAction(new DateSelectAction() {
            
            @Override
            public void doAction(DateSelectView view, String dateStr) {
                getTempDataList(dateStr);
            }
        });

        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WXXConstants.TEMP_REFRESH);
        // Registered here and unregistered in onDestroy, so the receiver keeps getting broadcasts
        // while paused; isShow decides whether they cause a reload.
        this.registerReceiver(refreshReceiver, intentFilter);
        ExitApplication.getInstance().addActivity(this);
    }



    @Override
    protected void onResume(){
        super.onResume();
        ((WXXApplication)this.getApplication()).setCurrPage(WXXConstants.PAGE_TEMP);
        isShow = true;
        // Runs on every resume, including the first after onCreate, so the chart is filled without
        // picking a date.
        getTempDataList(dateSelView.getSelectDateStr());
    }

    @Override
    protected void onPause(){
        super.onPause();
        isShow = false;
    }

    @Override
    protected void onDestroy(){
        // 注销广播接收器
        this.unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private void getTempDataList(final String dateStr){
        // Also schedules DIALOG_CANCEL_CODE on requestHandler 8 seconds later, unless the what=1
        // case removes it first.
        showProgressDialog(requestHandler);
        
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // requestHandler goes to the query as well; its 1401 and 1500 cases show a
                // login-expired and a network-error toast.
                dataList = TempAction.queryTempDataForLst(getApplicationContext(),
                    requestHandler, dateStr);
                Message msg = new Message();
                msg.what = 1;
                requestHandler.sendMessage(msg);
            }
        }).start();
    }

    private void freshUI(){
        if(dataList != null && dataList.size() != 0){
            // Reverses in place, so the chart gets the rows in the opposite order from the query;
            // e.g. readings [r1, r2, r3] become [r3, r2, r1].
            Collections.reverse(dataList);
        }
        ArrayList<Date[]> x = new ArrayList<Date[]>();
        List<double[]> values = new ArrayList<double[]>();
        
        int len = dataList.size();

        // Builds exactly one series: x holds one Date array and values one double array, both of
        // length len. They are filled in step, so index j pairs reading j's time with its
        // temperature.
        for (int i = 0; i < 1; i++) {
            x.add(new Date[len]);
            double[] value = new double[len];
            int j = 0;
            for(TempDataBean tb : dataList){
                x.get(i)[j] = new Date(tb.datatime);
                value[j] = tb.temp;
                j++;
            }
            values.add(value);
        }
        String[] titles = {getResources().getString(R.string.temp_name_t)};
        int[] colors = new int[] {getResources().getColor(R.color.wxx_green)};
        PointStyle[] styles = new PointStyle[] {PointStyle.POINT };

        // Clears the old chart first, so repeated loads replace the chart rather than stacking new
        // ones below it.
        chartLineView.removeAllViews();
        String unit = "";
        this.getString(R.string.temp_name_t);
        chartLineView.addView(chart.getChartView(this.getApplicationContext(),
            titles, unit, colors, styles, x, values));
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(WXXConstants.TEMP_REFRESH)){
                if(isShow){
                    getTempDataList(dateSelView.getSelectDateStr());
                }
            }
        }
    };

    Handler requestHandler = new Handler() {
       public void handleMessage(Message msg) {
            switch (msg.what) {
              case 1:
                  // Drops the pending timeout so it cannot later dismiss a dialog shown by another
                  // load.
                  requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
                  if(progressDialog!=null){
                      progressDialog.dismiss();  
                  }
                  //数据接收成功
                  freshUI();
                  break;
              case 1401:
                  //提示登录信息过期
                  Toast.makeText(getApplicationContext(), "登录信息过期，请注销应用重新登录！", Toast.LENGTH_SHORT).show();
                  break;
              case 1500:
                  //提示联网错误
                  Toast.makeText(getApplicationContext(), "网络异常，请确认！", Toast.LENGTH_SHORT).show();
                  break;
              // Fires when 8 seconds pass before what=1 arrives. It only closes the dialog, so a
              // later what=1 still redraws the chart.
              case WXXConstants.DIALOG_CANCEL_CODE://时间到停止加载数据
                  if(progressDialog!=null)
                      progressDialog.dismiss();
                  break;
              default:
                break;
              }
        };
     };
}
