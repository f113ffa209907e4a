/*
 * Shows a chosen day's sleep records in a pull-down list and moves them into view one batch at a
 * time. initData queries on a worker thread and keeps the full result in SleepDataOrigList. It
 * then moves a first batch into SleepDataList behind a blank placeholder at index 0, which the
 * adapter draws as the date picker row. Load-more moves further batches from the first list to the
 * second on the UI thread, and pull-to-refresh inserts newer records just after the placeholder.
 * Picking a date in the header reruns initData through the adapter's action, and onResume reruns
 * it for the last chosen date.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.SleepAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.db.CommonDBOpt;
import watch.xiaoxin.sd.domain.BloodPressureDataBean;
import watch.xiaoxin.sd.domain.SleepDataBean;
import watch.xiaoxin.sd.util.DateSelectAction;
import watch.xiaoxin.sd.util.DateSelectView;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.PullDownView;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class SleepDataListActivity extends WXXBaseActivity {

	private static final String TAG = "SleepDataListActivity";
	private PullDownView pullDownView;
	private ListView pulseList;
	private EfficientAdapter adapter;
	/**
	 * Records fetched but not yet shown; batches are removed from its front, and its emptiness
	 * tells the pull-down view that the last page is reached.
	 */
	private ArrayList<SleepDataBean> SleepDataOrigList;
	/**
	 * Rows the adapter draws: index 0 is an empty placeholder for the date picker, followed by
	 * records in query order.
	 */
	private ArrayList<SleepDataBean> SleepDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pulse_datalist_ly);
		pullDownView = (PullDownView) findViewById(R.id.pulse_list);
		pullDownView.enableAutoFetchMore(true, 0);
		pulseList = pullDownView.getListView();
		pulseList.setDivider(getResources().getDrawable(R.drawable.list_item_divide));
		adapter = new EfficientAdapter(this, new ArrayList<SleepDataBean>());
		// Runs when the header's picker reports a date: reloads that day, then on the UI thread
		// dismisses the dialog, binds the new rows and reports whether any records remain unshown.
		adapter.setAction(new WXXBaseActivity.GetDataAction() {
			public void doAction(String dateStr) {
				initData(new Handler() {
					public void handleMessage(Message msg) {
						if(progressDialog != null) {
							progressDialog.dismiss();
						}
						adapter.setmListArray(SleepDataList); 
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidDataLoad(SleepDataOrigList.isEmpty());
					}
				}, dateStr);
			}
		});
		pulseList.setAdapter(adapter);
		
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			
			@Override
			public void onRefresh() {
				refreshData(new Handler() {
					public void handleMessage(Message msg) {
						try {
							// Inserting at index 1 keeps the placeholder first and puts the
							// fetched records above those already shown; any exception, such as
							// SleepDataList still being null before the first load, is only
							// logged.
							SleepDataList.addAll(1, (ArrayList<SleepDataBean>) msg.obj);
							adapter.setmListArray(SleepDataList);
							adapter.notifyDataSetChanged();
							pullDownView.notifyDidRefresh(SleepDataList.isEmpty());//true Set last page
						} catch(Exception ex) {
							Log.e(TAG, ex.getMessage());
						}					
					}
				});
			}
			
			@Override
			public void onLoadMore() {
				loadMoreData(new Handler() {
					public void handleMessage(Message msg) {
						try {
							if(SleepDataList == null) {
								pullDownView.notifyDidLoadMore(true);
								return;
							}
							// Moves up to LOAD_ITEMS records from the backlog's front; with a
							// batch size of 10 and 4 left, four are added and the now empty
							// backlog reports the last page.
							for(int i = 0; i < WXXConstants.LOAD_ITEMS; ++i) {
								if(SleepDataOrigList.size() > 0) SleepDataList.add(SleepDataOrigList.remove(0));
								else break;
							}
							adapter.setmListArray(SleepDataList);
							adapter.notifyDataSetChanged();
							pullDownView.notifyDidLoadMore(SleepDataOrigList.isEmpty());//true Set last page
						} catch(Exception ex) {
							Log.e(TAG, ex.getMessage());
						}					
					}
				});
			}
		});
		
		// Registered here and unregistered in onDestroy, so each created instance holds exactly
		// one registration.
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction(WXXConstants.PULSE_REFRESH);
		registerReceiver(refreshReceiver, refreshFilter);
		
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * Both list fields are replaced on the worker thread and read by the handler once the message
	 * arrives; the handlers are created on the UI thread, so that read happens there.
	 */
	private void initData(Handler handler, String dateStr) {	
		showProgressDialog(requestHandler);
		new Thread(new Runnable() {
			public void run() {
				try {
					
					SleepDataOrigList = SleepAction.querySleepDataForLst(getApplicationContext(), requestHandler, dateStr);
					Log.i("datalistsize", String.valueOf(SleepDataOrigList.size()));
					SleepDataList = new ArrayList<SleepDataBean>();
					// Empty bean only reserves row 0; getView never reads it and draws the date
					// picker instead.
					SleepDataList.add(0, new SleepDataBean());//add a item for look like a head view
					for (int i = 0; i < WXXConstants.LOAD_ITEMS; ++i) {
						if(SleepDataOrigList.size() > 0) SleepDataList.add(SleepDataOrigList.remove(0));
						else break;
					}
					// If the query throws, no message is sent, and the adapter keeps its previous
					// rows.
					handler.obtainMessage(0, SleepDataList).sendToTarget();
				} catch(Exception ex) {
					Log.e(TAG, ex.getMessage());
				}				
			}
		}).start();
	}

	private void refreshData(Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				try {
					ArrayList<SleepDataBean> freshSleepData = null;
					// A size above 1 means at least one real record follows the placeholder; index
					// 1 holds the first record shown.
					if(SleepDataList != null && SleepDataList.size() > 1) {
						// Cut-off is that record's time plus one minute (60,000 ms); the loop
						// below keeps records by plain string comparison against it.
						String datetimeStr = WXXUtils.datetimeToStr(
							new Date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(SleepDataList.get(1).createTime).getTime()+60*1000));
						// The selected day's sleep records from that time on: the refresh query by time answers pulse readings.
						freshSleepData = new ArrayList<SleepDataBean>();
						for(SleepDataBean bean : SleepAction.querySleepDataForLst(getApplicationContext(), requestHandler, adapter.getSelDateStr())) {
							if(bean.createTime.compareTo(datetimeStr) >= 0) freshSleepData.add(bean);
						}
					}else {
						// Nothing is shown yet, so the whole selected day is fetched.
						freshSleepData = SleepAction.querySleepDataForLst(getApplicationContext(), requestHandler, adapter.getSelDateStr());
					}
					handler.obtainMessage(0, freshSleepData).sendToTarget();
				} catch(Exception ex) {
					Log.e(TAG, ex.getMessage());
				}				
			}
		}).start();	

	}

	/**
	 * Runs no query: it waits a second and posts an empty message, so the handler only moves
	 * records that initData already fetched.
	 */
	private void loadMoreData(Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					// An interrupted sleep clears the interrupt flag, and the message is still
					// posted.
					Thread.interrupted();
					e.printStackTrace();
				}
				handler.obtainMessage(0, null).sendToTarget();
				
			}
		}).start();	
	}

	@Override
	protected void onResume() {
		super.onResume();
		((WXXApplication)getApplication()).setCurrPage(WXXConstants.PAGE_PULSE);
		// Reloads on every resume for the adapter's stored date, which is today until a date is
		// picked, so the list restarts from its first batch.
		initData(new Handler() {
			public void handleMessage(Message msg) {
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				adapter.setmListArray(SleepDataList); 
				adapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(SleepDataOrigList.isEmpty());
			}
		}, adapter.getSelDateStr());
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}


	/**
	 * Only redraws the current rows; it does not query again.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, intent.getAction());
			if(intent.getAction().equals(WXXConstants.PULSE_REFRESH)){
				Log.d(TAG, "get PULSE_REFRESH.........." + SleepDataListActivity.this);
				adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Passed to the queries and to showProgressDialog. Code 1 removes any queued
	 * DIALOG_CANCEL_CODE message so it cannot fire later, then dismisses the dialog and rebinds
	 * the rows. 1401 and 1500 only show a short toast, and DIALOG_CANCEL_CODE only dismisses the
	 * dialog.
	 */
	Handler requestHandler = new Handler() {		
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				refreshUI();
				break;
			case 1401:
				Toast.makeText(getApplicationContext(), "登录信息过期，请注销应用重新登录！", Toast.LENGTH_SHORT).show();
				break;
			case 1500:
				Toast.makeText(getApplicationContext(), "网络异常，请确认！", Toast.LENGTH_SHORT).show();
				break;
			case WXXConstants.DIALOG_CANCEL_CODE:
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				break;		
			}
		}
	};
	
	/**
	 * Inflates every row anew without reusing convertView; row 0 becomes the date picker and every
	 * later row a record.
	 */
	static class EfficientAdapter extends BaseAdapter 
	{
		WXXBaseActivity.GetDataAction action;
		private ArrayList<SleepDataBean> mListArray;
		private LayoutInflater mInflater;
		/**
		 * Defaults to today; the picker's callback updates it, and refresh and onResume read it
		 * through getSelDateStr.
		 */
		String selDateStr = WXXUtils.dateToStr(new Date());
		private DateSelectView dateSelView;
		private View  tImageLeft;
		private View tTextMid;
		private View tImageRight;
		private View tTextRight;
		private View tTextLeft;		
		
		private SleepDataBean tItemInfo;
		
		public EfficientAdapter(Context context, ArrayList<SleepDataBean> list)
		{
			mInflater = LayoutInflater.from(context);
			mListArray = list;
		}
		
		public String getSelDateStr(){
			return this.selDateStr;
		}
		
		public void setAction(WXXBaseActivity.GetDataAction action){
			this.action = action;
		}
		
		/**
		 * Stores the given list itself, so later changes to SleepDataList appear after
		 * notifyDataSetChanged.
		 */
		public void setmListArray(ArrayList<SleepDataBean> list){
			mListArray = list;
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
		
		static class ViewHolder 
		{
			TextView textLeft;
			ImageView imageLeft;
			TextView textMid;
			TextView textRight;
			ImageView imageRight;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = null;
			
			
			
			// The picker callback stores the date before calling the activity's action, so
			// getSelDateStr already returns the new date during the reload.
			if(position == 0){
				view = mInflater.inflate(R.layout.common_list_firstitem, null);
				dateSelView = (DateSelectView)view.findViewById(R.id.dateselect_view);
				dateSelView.setAction(new DateSelectAction(){
					public void doAction(DateSelectView dateView, String dateStr) {
						selDateStr = dateStr;
						action.doAction(dateStr);
					}

				});
				if(selDateStr != null){
					dateSelView.setShowDate(selDateStr);
				}
			}else{
				ViewHolder holder = new ViewHolder();
				view = mInflater.inflate(R.layout.pulse_list_item, null);
				holder.textLeft = (TextView) view.findViewById(R.id.textLeft);
				holder.imageLeft = (ImageView) view.findViewById(R.id.imageLeft);
				holder.textMid = (TextView) view.findViewById(R.id.textMid);
				holder.imageRight = (ImageView) view.findViewById(R.id.imageRight);
				holder.textRight = (TextView) view.findViewById(R.id.textRight);
				view.setTag(holder);
				
				tItemInfo = mListArray.get(position);
				
				// Title rows show only the middle text; record rows show the time span on the left
				// and the percentage on the right.
				if(tItemInfo.isTitle) {
					holder.imageLeft.setVisibility(View.GONE);
					holder.imageRight.setVisibility(View.GONE);
					holder.textLeft.setVisibility(View.GONE);
					holder.textRight.setVisibility(View.GONE);
					holder.textMid.setVisibility(View.VISIBLE);
				}else {
					holder.imageLeft.setVisibility(View.VISIBLE);
					holder.imageRight.setVisibility(View.VISIBLE);
					holder.textLeft.setVisibility(View.VISIBLE);
					holder.textRight.setVisibility(View.VISIBLE);
					if("0".equals(tItemInfo.flag)) {
						
						holder.imageRight.setBackgroundResource(R.drawable.sleep);
					}else{
						
						holder.imageRight.setBackgroundResource(R.drawable.sleep);
					}
					
					String createTimeStr = tItemInfo.createTime;
					createTimeStr = createTimeStr.substring(createTimeStr.indexOf(" "), createTimeStr.length());
					holder.textLeft.setText(tItemInfo.timeSpan);
					holder.textRight.setText(tItemInfo.Percentage);
				}
			}
			
			return view;
		}	
	}
	
	@SuppressWarnings("unchecked")
	private ArrayList<BloodPressureDataBean> getBloodPressureData(){
		return CommonDBOpt.queryBloodPressureDataForList(this
				, null);
	}
	
	/**
	 * Rebinds SleepDataList to the adapter and redraws; requestHandler calls it on code 1.
	 */
	private void refreshUI(){
		adapter.setmListArray(SleepDataList);
		adapter.notifyDataSetChanged();
	}
	
}
