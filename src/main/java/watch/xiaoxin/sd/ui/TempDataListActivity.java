/*
 * Lists one day's temperature readings with pull-to-refresh and paged load-more. A load queries
 * the whole day into tempDataOrigList on a worker thread, then moves the first LOAD_ITEMS rows
 * into tempDataList behind a blank header entry at index 0. The adapter turns index 0 into a date
 * selector, and picking a date there triggers another load. Pulling down fetches readings from
 * just after the top row and inserts them after the header. Reaching the end moves the next batch
 * from tempDataOrigList into tempDataList. Every result comes back as a Handler message before the
 * adapter is rebound and notified.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.TempAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.domain.TempDataBean;
import watch.xiaoxin.sd.util.DateSelectAction;
import watch.xiaoxin.sd.util.DateSelectView;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.PullDownView;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class TempDataListActivity extends WXXBaseActivity{

    private static final String TAG = "TempDataListActivity";
    
    private DateSelectView dateSelView;
    
    /**
     * 体温原始值数据
     */
    private ArrayList<TempDataBean> tempDataOrigList;
    /**
     * 体温页面展示值数据
     */
    private ArrayList<TempDataBean> tempDataList;
    
    private PullDownView pullDownView;    
    private ListView tempList;   
    private EfficientAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.temp_datalist_ly);
        
        pullDownView  = (PullDownView) findViewById(R.id.temp_list);
        pullDownView.enableAutoFetchMore(true, 0);
        tempList = pullDownView.getListView();
        tempList.setDivider(this.getResources().getDrawable(R.drawable.list_item_divide));
        
        // Starts empty; each load hands tempDataList to the adapter through setmListArray, so the
        // adapter shares that list object instead of copying it.
        adapter = new EfficientAdapter(this, new ArrayList<TempDataBean>());
        //set data query action
        adapter.setAction(new GetDataAction() {
            
            @Override
            public void doAction(final String dateStr) {
                initData(new Handler(){
                    public void handleMessage(Message msg) {
                        try{
                            if(progressDialog!=null){
                                progressDialog.dismiss();  
                            }
                            adapter.setmListArray(tempDataList);
                            adapter.notifyDataSetChanged();
                            // Passes whether any rows remain unshown, so the pull view knows if
                            // more can load; e.g. 0 rows left gives true.
                            pullDownView.notifyDidDataLoad(tempDataOrigList.isEmpty());
                        }catch(Exception e){
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }, dateStr);
            }
        });
        
        //设置适配器内容绑定
        tempList.setAdapter(adapter);
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @SuppressWarnings("unchecked")
            public void onRefresh() {
                refreshData(new Handler(){
                    public void handleMessage(Message msg) {
                        try{
                            // Index 1 puts the new rows right after the header entry, above the
                            // rows already shown. A null msg.obj or null tempDataList throws here,
                            // and the exception is only logged, so notifyDidRefresh is skipped.
                            tempDataList.addAll(1, (ArrayList<TempDataBean>) msg.obj);
                            adapter.setmListArray(tempDataList);
                            adapter.notifyDataSetChanged();
				            pullDownView.notifyDidRefresh(tempDataList.isEmpty());
                        }catch(Exception e){
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            }
            @SuppressWarnings("unchecked")
            public void onLoadMore() {
                loadMoreData(new Handler(){
                    public void handleMessage(Message msg) {
                        try{
                            if(tempDataList == null){
                                // Before any load has finished there is nothing to page, so the
                                // pull view is told no more data remains.
                                pullDownView.notifyDidLoadMore(true);
                            }else{
                                int size = WXXConstants.LOAD_ITEMS;
                                // Moves up to LOAD_ITEMS rows from the front of tempDataOrigList,
                                // so each row is shown once and the source shrinks. E.g. with 3
                                // rows left and a batch size of 10, all 3 move and the loop breaks
                                // on the fourth pass.
                                for(int i=0;i<size;i++){
                                    if(tempDataOrigList.size() > 0){
                                        tempDataList.add(tempDataOrigList.remove(0));
                                    }else{
                                        break;
                                    }
                                }
    				            adapter.setmListArray(tempDataList);
    				            adapter.notifyDataSetChanged();
    				            pullDownView.notifyDidLoadMore(tempDataOrigList.isEmpty());
                            }
                        }catch(Exception e){
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            }
        });
        
        // 注册广播接收器
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WXXConstants.TEMP_REFRESH);
        this.registerReceiver(refreshReceiver, intentFilter);
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * Reloads a whole day. The query, the header insertion and the first batch all run on the
     * worker thread, and then handler gets message 0. Rows beyond the first batch stay in
     * tempDataOrigList for onLoadMore.
     */
    private void initData(final Handler handler, final String dateStr) {
        showProgressDialog(requestHandler);
        new Thread(new Runnable() {
            @Override
            public void run() {
                tempDataOrigList = TempAction.queryTempDataForLst(getApplicationContext(),
                        requestHandler, dateStr);
                // A new list is built on each load rather than cleared, so the adapter keeps
                // drawing the old list until a handler rebinds it.
                tempDataList = new ArrayList<TempDataBean>();
                // 头元素
                tempDataList.add(0, new TempDataBean());
                int size = WXXConstants.LOAD_ITEMS;
                for(int i=0;i<size;i++){
                    if(tempDataOrigList.size() > 0){
                        tempDataList.add(tempDataOrigList.remove(0));
                    }else{
                        break;
                    }
                }
                // The receiving handlers ignore what and obj here and read tempDataList and
                // tempDataOrigList directly.
                handler.obtainMessage(0, tempDataList).sendToTarget();
            }
        }).start();
    }
    
    private void refreshData(final Handler handler){
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try{
                    ArrayList<TempDataBean> list = null;
                    // size > 1 means at least one real reading sits behind the header.
                    if(tempDataList != null && tempDataList.size() > 1){
                        // Starts one minute after the time of the first real row; e.g. a row at
                        // 08:30:00 gives a start of 08:31:00.
                        String startTime = WXXUtils.datetimeToStr(new Date(tempDataList.get(1).datatime+60*1000));
                        list = TempAction.queryRefreshTempDataForLst(getApplicationContext(),
                            requestHandler, startTime);
                    }else{
                        // With no readings shown, falls back to the full day for the adapter's
                        // selected date.
                        list = TempAction.queryTempDataForLst(getApplicationContext(),
                            requestHandler, adapter.getSelDateStr());
                    }
                    handler.obtainMessage(0, list).sendToTarget();
                }catch(Exception e){
                    Log.e(TAG, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Runs no query: it waits one second and posts an empty message. The handler then serves the
     * next batch from rows already held in tempDataOrigList.
     */
    private void loadMoreData(final Handler handler){
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    // Clears the thread's interrupt flag; the message is still posted afterwards.
                    Thread.interrupted();
                    Log.e(TAG, e.getMessage());
                }
                handler.obtainMessage(0, null).sendToTarget();
            }
        }).start();
    }

    // 适配器
    static class EfficientAdapter extends BaseAdapter {
        private GetDataAction action;
        private View tTextLeft;
        private View tImageLeft;
        private View tImageRight;
        private View tTextMid;
        private View tTextRight;
        private TempDataBean tItemInfo;
        private LayoutInflater mInflater;
        /**
         * Position 0 is the header placeholder; positions from 1 on are readings or title rows.
         */
        private ArrayList<TempDataBean> mListArray;
        private Context context;
        
        private DateSelectView dateSelView;
        /**
         * Today's date in WXXUtils.dateToStr form, fixed when the adapter is built; replaced
         * whenever the header's date changes.
         */
        private String selDateStr = WXXUtils.dateToStr(new Date());

        public String getSelDateStr() {
            return selDateStr;
        }

        public void setAction(GetDataAction action){
            this.action = action;
        }

        public void setmListArray(ArrayList<TempDataBean> mListArray) {
            this.mListArray = mListArray;
        }
        
        public EfficientAdapter(Context context, ArrayList<TempDataBean> listArray) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            this.mListArray = listArray;
            this.context = context;
        }

        public int getCount() {
            return mListArray.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Every call inflates a new view. Position 0 becomes the date selector and every other
         * position becomes a reading row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View rv =null;
            if(position == 0){
                rv = mInflater.inflate(R.layout.common_list_firstitem, null);
                // A new selector is made each time row 0 is drawn, so this field points at the
                // most recently drawn one.
                dateSelView = (DateSelectView)rv.findViewById(R.id.dateselect_view);
                dateSelView.setAction(new DateSelectAction() {
                    
                    @Override
                    public void doAction(DateSelectView view, String dateStr) {
                        selDateStr = dateStr;
                        action.doAction(dateStr);
                    }
                });
                // Puts the chosen date back on the rebuilt selector, so redrawing the header keeps
                // the same day.
                if(selDateStr != null){
                    dateSelView.setShowDate(selDateStr);
                }
            }else{
                rv = mInflater.inflate(R.layout.temp_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.textLeft = (TextView) rv.findViewById(R.id.textLeft);
                holder.imageLeft = (ImageView) rv.findViewById(R.id.imageLeft);
                holder.textMid = (TextView) rv.findViewById(R.id.textMid);
                holder.imageRight = (ImageView) rv.findViewById(R.id.imageRight);
                holder.textRight = (TextView) rv.findViewById(R.id.textRight);
                
                // Entries flagged isTitle show only dateInfo in the middle text. Other entries
                // show timeInfo on the left and the temperature with the sheshidu_t text on the
                // right.
                tItemInfo = mListArray.get(position);
                if(tItemInfo.isTitle){
                    holder.imageLeft.setVisibility(View.GONE);
                    holder.imageRight.setVisibility(View.GONE);
                    holder.textLeft.setVisibility(View.GONE);
                    holder.textRight.setVisibility(View.GONE);
                    holder.textMid.setVisibility(View.VISIBLE);
                    holder.textMid.setText(tItemInfo.dateInfo);
                }else{
                    holder.imageLeft.setVisibility(View.VISIBLE);
                    holder.imageRight.setVisibility(View.VISIBLE);
                    holder.textLeft.setVisibility(View.VISIBLE);
                    holder.textRight.setVisibility(View.VISIBLE);
                    holder.textMid.setVisibility(View.GONE);
                    
                    holder.textLeft.setText(tItemInfo.timeInfo);
                    // String concatenation; e.g. a temp of 36.5 gives "36.5" followed by the
                    // sheshidu_t text.
                    holder.textRight.setText(tItemInfo.temp+context.getString(R.string.sheshidu_t));
                }
            }
            return rv;
        }

        static class ViewHolder {
            TextView textLeft;
            TextView textMid;
            TextView textRight;
            ImageView imageLeft;
            ImageView imageRight;
        }
    }
    
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the chart screen, this reload happens even while the activity is paused.
            if(intent.getAction().equals(WXXConstants.TEMP_REFRESH)){
                // Reloads the selected day on a worker thread, as picking a date does.
                adapter.action.doAction(adapter.getSelDateStr());
            }
        }
    };

    @Override
    protected void onResume(){
        super.onResume();
        ((WXXApplication)this.getApplication()).setCurrPage(WXXConstants.PAGE_TEMP);
        // Reloads the adapter's selected day on every resume, including the first. Paging starts
        // over from the first batch each time.
        initData(new Handler(){
            public void handleMessage(Message msg) {
                if(progressDialog!=null){
                    progressDialog.dismiss();  
                }
                adapter.setmListArray(tempDataList);
                adapter.notifyDataSetChanged();
                pullDownView.notifyDidDataLoad(tempDataOrigList.isEmpty());
            }
        }, adapter.getSelDateStr());
    }

    @Override
    protected void onDestroy(){
        // 注销广播接收器
        this.unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private ArrayList<TempDataBean> getTempData(){
        // Passes a null handler and queries on the calling thread.
        return TempAction.queryTempDataForLst(getApplicationContext(),
            null, adapter.getSelDateStr());
    }
    
    /**
     * Passed to showProgressDialog and to each query. what=1 rebinds tempDataList, 1401 and 1500
     * show toasts, and DIALOG_CANCEL_CODE closes the dialog after the 8-second timeout.
     */
    Handler requestHandler = new Handler() {
       public void handleMessage(Message msg) {
            switch (msg.what) {
              case 1:
                  // Removing the pending timeout keeps it from closing a dialog shown by a later
                  // load.
                  requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
                  if(progressDialog!=null){
                      progressDialog.dismiss();  
                  }
                  //数据接收成功
                  refreshUI();
                  break;
              case 1401:
                  //提示登录信息过期
                  Toast.makeText(getApplicationContext(), "登录信息过期，请注销应用重新登录！", Toast.LENGTH_SHORT).show();
                  break;
              case 1500:
                  //提示联网错误
                  Toast.makeText(getApplicationContext(), "网络异常，请确认！", Toast.LENGTH_SHORT).show();
                  break;
              case WXXConstants.DIALOG_CANCEL_CODE://时间到停止加载数据
                  if(progressDialog!=null)
                      progressDialog.dismiss();
                  break;
              default:
                break;
              }
        };
     };

    /**
     * Rebinds the current tempDataList as it stands; no rows move between the two lists here.
     */
    private void refreshUI(){
        adapter.setmListArray(tempDataList);
        adapter.notifyDataSetChanged();
    }
}
