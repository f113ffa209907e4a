/*
 * Shows humidity readings for a chosen date as a paged list inside a pull-down view, with row 0 of
 * the adapter always drawn as a date picker. initData queries every reading for the date on a
 * worker thread into tempDataOrigList, then moves up to LOAD_ITEMS of them into tempDataList
 * behind a placeholder bean; each load-more moves the next LOAD_ITEMS from that same backlog.
 * Pull-to-refresh either reloads the whole date or fetches newer readings and inserts them at
 * index 1. Worker threads write the shared list fields, and each caller applies the result on the
 * main thread through its own Handler.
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
import watch.xiaoxin.sd.db.CommonDBOpt;
import watch.xiaoxin.sd.domain.TempDataBean;
import watch.xiaoxin.sd.util.DateSelectAction;
import watch.xiaoxin.sd.util.DateSelectView;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.PullDownView;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

/**
 * 走势列表
 */
public class HumidityDataListActivity extends WXXBaseActivity{

	//log message tag
	private final static String TAG = "HumidityDataListActivity";
	
	/**
	 * The pull-down view owns the ListView and reports refresh and load-more gestures back through
	 * OnPullDownListener.
	 */
	private PullDownView pullDownView;
	private ListView tempList;
	EfficientAdapter adapter;
	
	//时间选择器
	private DateSelectView dateSelView;
	
	/**
	 * Backlog of queried rows not yet shown; rows are taken from its front, and its emptiness
	 * tells the pull-down view whether more can be loaded.
	 */
	private ArrayList<TempDataBean> tempDataOrigList ; // 原始数据集合
	
	/**
	 * Rows the adapter shows; after initData index 0 is a blank bean that only reserves the date
	 * picker's position.
	 */
	private ArrayList<TempDataBean> tempDataList ; // 分页数据集合
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
            if(intent.getAction().equals(WXXConstants.HUMIDITY_REFRESH)){
            	// Shows the rows of the local database behind the placeholder at index 0, which
            	// the adapter draws as the date picker.
            	tempDataList = getTempData();
            	tempDataList.add(0, new TempDataBean());
            	adapter.setmListArray(tempDataList);
    			adapter.notifyDataSetChanged();
            }
        }

    };
	
	//请求管理Handler
	Handler requestHandler = new Handler(){

		// Only code 1 is posted in this class, by getTempDataList; the others can only come from
		// the calls this handler is handed to.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				// Drops any queued DIALOG_CANCEL_CODE message so it cannot act after this result
				// has been handled.
				requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				refreshUI();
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temp_datalist_ly);
		
		pullDownView = (PullDownView) findViewById(R.id.temp_list);
		pullDownView.enableAutoFetchMore(true, 0);
		tempList = pullDownView.getListView();
		tempList.setDivider(getResources().getDrawable(R.drawable.list_item_divide));
		// Starts with an empty list, so getCount returns 0 until the first load finishes.
		adapter = new EfficientAdapter(this, new ArrayList<TempDataBean>());
		// A date picked in row 0 restarts paging for that date through initData.
		adapter.setAction(new GetDataAction() {
			
			@Override
			public void doAction(String dateStr) {
				
				initData(new Handler() {

					@Override
					public void handleMessage(Message msg) {
						
						try{
							
							if(progressDialog != null){
								progressDialog.dismiss();
							}
							adapter.setmListArray(tempDataList);
							adapter.notifyDataSetChanged();
							
					        // Passing whether the backlog is empty tells the pull-down view
					        // whether a later load-more has anything to fetch.
					        pullDownView.notifyDidDataLoad(tempDataOrigList.isEmpty());
						}catch(Exception e){
							Log.e(TAG, e.getMessage());
						}
					}
				}, dateStr);
			}
		});
		
		tempList.setAdapter(adapter);
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			
			@Override
			public void onRefresh() {
				
				refreshData(new Handler() {

					@Override
					public void handleMessage(Message msg) {
						
						try{
							//通知刷新显示	
							tempDataList.addAll(1, (ArrayList<TempDataBean>)msg.obj);
							adapter.setmListArray(tempDataList);
							adapter.notifyDataSetChanged();
					        pullDownView.notifyDidRefresh(tempDataList.isEmpty());
						}catch(Exception e){
							Log.e(TAG, e.getMessage());
						}
					}
				});
			}
			
			@Override
			public void onLoadMore() {
				
				loadMoreData(new Handler() {

					@Override
					public void handleMessage(Message msg) {
						
						try{
							
							// Null until the first initData thread has built the list, so nothing
							// can be paged yet.
							if(tempDataList == null){
								pullDownView.notifyDidLoadMore(true);
								return;
							}
							
							// Moves up to LOAD_ITEMS rows from the front of the backlog; with a
							// page size of 20 and 25 rows left, the first load-more moves 20 and
							// the next moves 5 and reports the backlog empty.
							for(int i=0; i<WXXConstants.LOAD_ITEMS&&tempDataOrigList.size()>0; i++){
								
								tempDataList.add(tempDataOrigList.remove(0));
							}
							
							adapter.setmListArray(tempDataList);
							adapter.notifyDataSetChanged();
					        pullDownView.notifyDidLoadMore(tempDataOrigList.isEmpty());
						}catch(Exception e){
							Log.e(TAG, e.getMessage());
						}
					}
				});
			}
		});
        
        //注册广播接收器
 		IntentFilter refreshFilter = new IntentFilter();
 		refreshFilter.addAction(WXXConstants.HUMIDITY_REFRESH);
 		registerReceiver(refreshReceiver, refreshFilter);
 		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * Shows the progress dialog and queries all readings for dateStr on a new thread, replacing
	 * both list fields. The handler passed in runs on the main thread and reads the fields
	 * directly rather than msg.obj.
	 */
	private void initData(final Handler handler, final String dateStr){
		
		//加载框展示
		showProgressDialog(requestHandler);
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				tempDataOrigList = TempAction.queryTempDataForLst(getApplicationContext(), requestHandler, dateStr);
				// A new list replaces the old one, so rows added earlier by refresh or load-more
				// are dropped and paging starts over.
				tempDataList = new ArrayList<TempDataBean> () ;
				
				// Placeholder at index 0 that getView always draws as the date picker.
				tempDataList.add(0, new TempDataBean()); //默认选择框
				for(int i=0; i<WXXConstants.LOAD_ITEMS&&tempDataOrigList.size()>0; i++){
					
					tempDataList.add(tempDataOrigList.remove(0));
				}
				
				handler.obtainMessage(0, tempDataList).sendToTarget();
			}
			
		}).start();
	}
	
	private void refreshData(final Handler handler){
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				try{
					//当前页面无数据时，使用下拉刷新方式重新加载数据
					ArrayList<TempDataBean> freshHumidityData ;
					
					// Only the placeholder is present, so there is no first row to anchor an
					// incremental query on, and the selected date is queried in full instead.
					if(tempDataList == null || tempDataList.size() <= 1){
						freshHumidityData  = TempAction.queryTempDataForLst(getApplicationContext(), requestHandler, adapter.getSelDateStr());
					}else{
						// Anchors on index 1, the first row after the placeholder, adding 60000 ms
						// (one minute) to its time; for example, a datatime of 1,000,000 gives a
						// start of 1,060,000, which is formatted and passed to the refresh query.
						String dateTimeStr = WXXUtils.datetimeToStr(new Date(tempDataList.get(1).datatime + 60000L));
						freshHumidityData  = TempAction.queryRefreshTempDataForLst(getApplicationContext(), requestHandler, dateTimeStr);
					}
					
					handler.obtainMessage(0, freshHumidityData).sendToTarget();
					
				}catch(Exception e){
					Log.e(TAG, e.getMessage());
				}
			}
			
		}).start();
	}
	
	/**
	 * Runs no query; it waits one second on a worker thread and then posts, and the rows are paged
	 * from the backlog in the caller's handler on the main thread.
	 */
	private void loadMoreData(final Handler handler){
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				try{
					Thread.sleep(1000);
				}catch(Exception e){
					
					Thread.interrupted();
					Log.e(TAG, e.getMessage());
				}
				
				handler.obtainMessage(0, null).sendToTarget();
			}
			
		}).start();
	}
	
	/**
	 * Loads the selected date in full, without a placeholder or paging, and posts code 1 so
	 * requestHandler redraws through refreshUI.
	 */
	private void getTempDataList(){
		
		//加载框展示
		showProgressDialog(requestHandler);
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				tempDataList = TempAction.queryTempDataForLst(getApplicationContext(), requestHandler, adapter.getSelDateStr());
				
				Message msg = new Message();
				msg.what = 1;
				requestHandler.sendMessage(msg);
			}
			
		}).start();
	}

	@Override
	protected void onResume() {

		super.onResume();
		((WXXApplication)getApplication()).setCurrPage(WXXConstants.PAGE_HUMIDITY);
		
		// Runs on every resume with the date held by the adapter, so returning to the screen keeps
		// the chosen date but resets paging.
		initData(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				
				if(progressDialog != null){
					progressDialog.dismiss();
				}
				adapter.setmListArray(tempDataList);
				adapter.notifyDataSetChanged();
				
		        pullDownView.notifyDidDataLoad(tempDataOrigList.isEmpty());
			}
		}, adapter.getSelDateStr());
	}
	
	@Override
	protected void onDestroy() {
		
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
	
	/**
	 * Reads readings from the local database instead of the server query.
	 */
	private ArrayList<TempDataBean> getTempData(){
		
		return CommonDBOpt.queryTempDataForList(this);
	}
	
	private void refreshUI(){
		
		adapter.setmListArray(tempDataList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Row 0 is always a freshly inflated date picker, whatever bean sits at index 0; every other
	 * row shows either a date heading or one reading. convertView is ignored, so every call
	 * inflates a new view.
	 */
	static class EfficientAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private ArrayList<TempDataBean> mListArray;
		private DateSelectView dateSelView;
		private TempDataBean tItemInfo;
		GetDataAction action;
		/**
		 * Defaults to today's date string when the adapter is built; the picker updates it, and
		 * onResume and pull-to-refresh read it.
		 */
		String selDateStr = WXXUtils.dateToStr(new Date());

		private View tTextLeft;
		private View tImageLeft;
		private View tTextMid;
		private View tTextRight;
		private View tImageRight;

		public EfficientAdapter(Context context, ArrayList<TempDataBean> listArray) {
			mInflater = LayoutInflater.from(context);
			mListArray = listArray;
		}

		public String getSelDateStr(){
			
			return selDateStr;
		}
		
		public void setAction(GetDataAction action){
			
			this.action = action;
		}
		
		/**
		 * Keeps the caller's list object itself, so later changes to tempDataList appear after the
		 * next notifyDataSetChanged.
		 */
		public void setmListArray(ArrayList<TempDataBean> mListArray) {
			this.mListArray = mListArray;
		}

		@Override
		public int getCount() {
			// The count includes the placeholder at index 0.
			return mListArray.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View v = null;
			ViewHolder holder = null;

			if (pos == 0) {
				v = mInflater.inflate(R.layout.common_list_firstitem, null);
				dateSelView = (DateSelectView) v.findViewById(R.id.dateselect_view);
				dateSelView.setAction(new DateSelectAction(){

					@Override
					public void doAction(DateSelectView view, String dateStr) {
					
						// Stores the date before calling the action so onResume and refresh use
						// the same date afterwards.
						selDateStr = dateStr;
						action.doAction(dateStr);
					}
					
				});
				
				// Row 0 is rebuilt on each redraw, so the stored date is pushed back into the new
				// picker.
				if(selDateStr != null){
					dateSelView.setShowDate(selDateStr);
				}
			} else {
				v = mInflater.inflate(R.layout.humidity_list_item, null);
				holder = new ViewHolder();

				holder.textLeft = (TextView) v.findViewById(R.id.textLeft);
				holder.imageLeft = (ImageView) v.findViewById(R.id.imageLeft);
				holder.textMid = (TextView) v.findViewById(R.id.textMid);
				holder.imageRight = (ImageView) v.findViewById(R.id.imageRight);
				holder.textRight = (TextView) v.findViewById(R.id.textRight);

				// Bind the data efficiently with the holder.
				tItemInfo = (mListArray.get(pos));
				
				// A heading bean shows only its dateInfo in the middle text and hides the side
				// views; a reading shows its time and humidity.
				if(tItemInfo.isTitle){
					
					holder.imageRight.setVisibility(View.GONE);
					holder.imageLeft.setVisibility(View.GONE);
					holder.textRight.setVisibility(View.GONE);
					holder.textLeft.setVisibility(View.GONE);
					
					holder.textMid.setVisibility(View.VISIBLE);
					holder.textMid.setText(tItemInfo.dateInfo);
				}else{
					
					holder.imageLeft.setVisibility(View.VISIBLE);
					holder.imageRight.setVisibility(View.VISIBLE);
					holder.textLeft.setVisibility(View.VISIBLE);
					holder.textRight.setVisibility(View.VISIBLE);
					holder.textMid.setVisibility(View.GONE);
					
					holder.textLeft.setText(tItemInfo.timeInfo);
					// The int cast truncates, so a humidity of 45.8 is shown as "45%".
					holder.textRight.setText((int)tItemInfo.humidity + "%");
				}
			}
			return v;
		}

		static class ViewHolder {

			TextView textLeft;
			ImageView imageLeft;
			TextView textMid;
			TextView textRight;
			ImageView imageRight;
		}
	}

}
