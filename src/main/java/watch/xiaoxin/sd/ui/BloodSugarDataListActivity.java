/*
 * Shows one day's blood sugar readings in a pull-down list whose first row is a date picker.
 * Queries run on background threads and fill two shared fields: BloodSugarDataOrigList holds
 * readings fetched but not yet shown, and BloodSugarDataList holds the rows on screen. Handlers on
 * the main thread then give the shown list to the adapter. Each page moves up to
 * WXXConstants.LOAD_ITEMS readings from the pending list to the shown list, and a pull-to-refresh
 * inserts newer readings just below the picker. Picking a date, the refresh broadcast and onResume
 * all reload the day the adapter has selected.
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
import watch.xiaoxin.sd.action.BloodSugarAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.db.CommonDBOpt;
import watch.xiaoxin.sd.domain.BloodSugarDataBean;
import watch.xiaoxin.sd.util.DateSelectAction;
import watch.xiaoxin.sd.util.DateSelectView;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.PullDownView;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

/**
 * 血糖测量结果LIST画面的
 */
public class BloodSugarDataListActivity extends WXXBaseActivity {
	private static final String TAG = "BloodSugarDataListActivity";
	
    private PullDownView pullDownView;
    private ListView BloodSugarList;
    private EfficientAdapter adapter;
    /**
     * Rows on screen; when initData fills it, index 0 is an empty bean that the adapter draws as
     * the date picker, so readings start at index 1.
     */
    private ArrayList<BloodSugarDataBean> BloodSugarDataList;
    /**
     * Readings fetched for the day but not yet shown; each page takes from its head, and whether
     * it is empty tells the pull-down view if more can load.
     */
    private ArrayList<BloodSugarDataBean> BloodSugarDataOrigList;

	/**
	 * Registered in onCreate and unregistered in onDestroy; only the blood sugar refresh action
	 * triggers a reload of the date the picker currently shows.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, intent.getAction());
			if (intent.getAction().equals(WXXConstants.BloodSugar_REFRESH)) {
				Log.d(TAG, "get BloodSugar_REFRESH.........." + BloodSugarDataListActivity.this);
	            // Reloads the selected day as picking a date does: the local database has no
	            // blood sugar table to read.
	            adapter.action.doAction(adapter.getSelDateStr());
			}
		}
	};

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.bloodsugar_datalist_ly);
        pullDownView = (PullDownView) findViewById(R.id.bloodsugar_list);
        pullDownView.enableAutoFetchMore(true, 0);
        BloodSugarList = pullDownView.getListView();
        BloodSugarList.setDivider(getResources().getDrawable(R.drawable.list_item_divide));
        
        // Starts with an empty list so getCount is 0 until the first load swaps in the real one;
        // the adapter's selected date starts as today.
        adapter = new EfficientAdapter(this, new ArrayList<BloodSugarDataBean>());
        // The picker row calls this action with the chosen day, and its handler runs on the main
        // thread to close the progress dialog and bind the first page.
        adapter.setAction(new GetDataAction() {
			@Override
			public void doAction(String dateStr) {
				initData(new Handler() {
			        @Override
			        public void handleMessage(Message msg) {
			        	if (progressDialog != null) {
			        		progressDialog.dismiss();
			        	}
			            adapter.setmListArray(BloodSugarDataList);
			            adapter.notifyDataSetChanged();
			            // Reports whether nothing is left pending, so the view knows whether
			            // loading more is still possible.
			            pullDownView.notifyDidDataLoad(BloodSugarDataOrigList.isEmpty());
			        }
			    }, dateStr);
			}
		});
        
        BloodSugarList.setAdapter(adapter);
        
        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
            	refreshData(new Handler() {
                    @SuppressWarnings("unchecked")
					@Override
                    public void handleMessage(Message msg) {
                    	try {
							// New readings go in at index 1, below the picker row and above older
							// readings, which keeps the newest on top; if the query posted null,
							// addAll throws and the exception is only logged.
							BloodSugarDataList.addAll(1, (ArrayList<BloodSugarDataBean>)msg.obj);
	    	                adapter.setmListArray(BloodSugarDataList);
	    	                adapter.notifyDataSetChanged();
	    	                pullDownView.notifyDidRefresh(BloodSugarDataList.isEmpty());
						} catch (Exception e) {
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
                    	try {
                    		// Null only before any load has finished; nothing can be added then,
                    		// so the view is told no more remain.
                    		if (BloodSugarDataList == null) {
                    			pullDownView.notifyDidLoadMore(true);
                    		} else {
                    			// Moves at most LOAD_ITEMS readings per pull; with LOAD_ITEMS of
                    			// 10 and 25 pending, three pulls show 10, 10 and 5, and the third
                    			// reports the list finished.
                    			for (int i = 0; i < WXXConstants.LOAD_ITEMS; i++) {
                    				if (BloodSugarDataOrigList.size() <= 0) {
                    					break;
                    				}
                    				
                    				BloodSugarDataList.add(BloodSugarDataOrigList.remove(0));
                    			}
        						
        						adapter.setmListArray(BloodSugarDataList);
        		                adapter.notifyDataSetChanged();
        		                pullDownView.notifyDidLoadMore(BloodSugarDataOrigList.isEmpty());
                    		}
                    	} catch (Exception e) {
                    		Log.e(TAG, e.getMessage());
                    	}
                    }
                });
            }
        });
        
        // 注册广播接收器
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction(WXXConstants.BloodSugar_REFRESH);
		registerReceiver(refreshReceiver, refreshFilter);

        ExitApplication.getInstance().addActivity(this);
    }
    
    // 初始化
    @SuppressWarnings("unchecked")
	private void initData(final Handler handler, final String dateStr) {
    	Log.i("datedatedatedate", dateStr);
    	
    	showProgressDialog(requestHandler);
    	
		new Thread(new Runnable() {
			public void run() {
				try {
					// requestHandler is passed into the query so it can post status codes such as
					// 1401 or 1500 to the main thread.
					BloodSugarDataOrigList = BloodSugarAction.queryBloodSugarDataForLst(getApplicationContext(), requestHandler, dateStr);
					BloodSugarDataList = new ArrayList<BloodSugarDataBean>();
					// The placeholder reserves position 0 for the picker row, since getView never
					// reads the bean there.
					BloodSugarDataList.add(0, new BloodSugarDataBean());
					for (int i = 0; i < WXXConstants.LOAD_ITEMS; i++) {
						if (BloodSugarDataOrigList.size() <= 0) {
							break;
						}
						BloodSugarDataList.add(BloodSugarDataOrigList.remove(0));
					}
					// On an exception nothing is posted, so the caller's handler does not run and
					// the lists keep whatever was assigned before the failure.
					handler.obtainMessage(0, BloodSugarDataList).sendToTarget();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}).start();
    }
    
    // 刷新
    @SuppressWarnings("unchecked")
	private void refreshData(final Handler handler) {
    	new Thread(new Runnable() {
			public void run() {
				try {
					ArrayList<BloodSugarDataBean> freshBloodSugarData = null;
					// size greater than 1 means at least one reading besides the picker row; index
					// 1 is the newest shown, so the query starts one minute after it, e.g. a
					// reading at 08:30:00 asks from 08:31:00.
					if (BloodSugarDataList != null && BloodSugarDataList.size() > 1) {
						String datetimeStr = WXXUtils.datetimeToStr(
								new Date(BloodSugarDataList.get(1).datatime + 60 * 1000));
						freshBloodSugarData = BloodSugarAction.queryRefreshBloodSugarDataForLst(getApplicationContext(), requestHandler, datetimeStr);
					} else {
						freshBloodSugarData = BloodSugarAction.queryBloodSugarDataForLst(getApplicationContext(), 
								requestHandler, adapter.getSelDateStr());
					}
				
					handler.obtainMessage(0, freshBloodSugarData).sendToTarget();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		}).start();
    }
    
    // 追加
    private void loadMoreData(final Handler handler) {
    	// Fetches nothing: it waits one second off the main thread and posts an empty message, and
    	// the handler pages from the readings already pending.
    	new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					// Clears the interrupt status; the message is still posted afterwards, so the
					// handler runs either way.
					Thread.interrupted();
					e.printStackTrace();
				}
				handler.obtainMessage(0, null).sendToTarget();
			}
		}).start();
    }

    /**
     * Pages like initData but with no placeholder, so the first reading sits at index 0, the
     * position getView draws as the picker; it signals completion through requestHandler with what
     * 1.
     */
    private void getBloodSugarDatatList(final String dateStr) {
    	showProgressDialog(requestHandler);
    	new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					BloodSugarDataOrigList = BloodSugarAction.queryBloodSugarDataForLst(getApplicationContext(), requestHandler, dateStr);
                    BloodSugarDataList = new ArrayList<BloodSugarDataBean>();
                    for (int i = 0; i < WXXConstants.LOAD_ITEMS; i++) {
                        if (BloodSugarDataOrigList.size() <= 0) {
                            break;
                        }
                        BloodSugarDataList.add(BloodSugarDataOrigList.remove(0));
                    }
                    
                    Message msg = new Message();
					msg.what = 1;
					requestHandler.sendMessage(msg);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}}).start();
	}
    
	@Override
    protected void onResume() {
    	super.onResume();
		((WXXApplication) getApplication()).setCurrPage(WXXConstants.PAGE_BloodSugar);
		// 初始化
		initData(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				adapter.setmListArray(BloodSugarDataList);
                adapter.notifyDataSetChanged();
                pullDownView.notifyDidDataLoad(BloodSugarDataOrigList.isEmpty());
			}
		}, adapter.getSelDateStr());
    }
    
    @Override
    protected void onDestroy() {
		// Matches the registration in onCreate and happens before super.onDestroy.
		unregisterReceiver(refreshReceiver);
    	super.onDestroy();
    }
    
    /**
     * Main-thread handler shared by queries and the progress dialog: what 1 ends a load and
     * rebinds the list, DIALOG_CANCEL_CODE only closes the dialog, and 1401 and 1500 each show a
     * short toast.
     */
    Handler requestHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Drops any queued cancel message, since the dialog is being closed here
                    // already.
                    requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    refreshUI();
                    break;
                case WXXConstants.DIALOG_CANCEL_CODE:
                	if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                case 1401://登录过期
                	Toast.makeText(getApplicationContext(),
                			"\u767b\u5f55\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u6ce8\u9500\u5e94\u7528\u91cd\u65b0\u767b\u5f55\uff01", Toast.LENGTH_SHORT).show();
                	break;
                case 1500://网络异常，请确认！
                	Toast.makeText(getApplicationContext(),
                			"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\uff01", Toast.LENGTH_SHORT).show();
                	break;
            }
        }
    };
    
    /**
     * 获取血糖数据
     */
    private ArrayList<BloodSugarDataBean> getBloodSugarData() {
    	return CommonDBOpt.queryBloodSugarDataForList(this, null);
    }
    
    /**
     * Rebinds the adapter to the current shown list; requestHandler calls it when a load posts
     * what 1.
     */
    private void refreshUI() {
        adapter.setmListArray(BloodSugarDataList);
        adapter.notifyDataSetChanged();
    }
    
    /**
     * 数据处理类
     */
    static class EfficientAdapter extends BaseAdapter {
        // 血糖基本信息list
        private ArrayList<BloodSugarDataBean> mListArray;
        
        private LayoutInflater mInflater;
        
        // 日期选择画面的查看日期
        private DateSelectView dateSelView;
        private View tTextLeft;
        private View tTextMid;
        private View tTextRight;
        private View tImageLeft;
        private View tImageRight;
        // 变量 
        private BloodSugarDataBean tItemInfo;
    	/**
    	 * Invoked by the picker row with each newly chosen date; the activity sets it before
    	 * attaching the adapter.
    	 */
    	GetDataAction action;
    	
        /**
         * Kept here because getView inflates row 0 anew each time, and the new picker is set to
         * this date.
         */
        String selDateStr;
        
    	public EfficientAdapter(Context context, ArrayList<BloodSugarDataBean> mListArray) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            // Today's date, so the first load from onResume queries today's readings.
            selDateStr = WXXUtils.dateToStr(new Date());
            this.mListArray = mListArray;
		}
    	
    	public String getSelDateStr() {
    		return selDateStr;
    	}
    	
    	public void setAction(GetDataAction action) {
    		this.action = action;
    	}

		public void setmListArray(ArrayList<BloodSugarDataBean> mListArray) {
			this.mListArray = mListArray;
		}

		/**
		 * Includes the picker row at index 0, so an empty day loaded by initData still shows one
		 * row, the picker.
		 */
		public int getCount() {
            return mListArray.size();
        }

        public Object getItem(int t_position) {
            return null;
        }

        public long getItemId(int t_position) {
            return t_position;
        }
        
        /**
         * Row 0 is always a freshly inflated date picker, and other rows inflate a new view too,
         * so convertView is never reused.
         */
        public View getView(final int t_position, View convertView, ViewGroup t_parent) {
        	final ViewHolder holder;
        	View tReturnView;
            if (t_position == 0) {
            	tReturnView = mInflater.inflate(R.layout.common_list_firstitem, null);
            	dateSelView = (DateSelectView)tReturnView.findViewById(R.id.dateselect_view);
            	// The chosen date is stored before the action runs, so later refreshes, broadcasts
            	// and resumes query the same day.
            	dateSelView.setAction(new DateSelectAction() {
					@Override
					public void doAction(DateSelectView dateView, String dateStr) {
						selDateStr = dateStr;
						action.doAction(dateStr);
					}
				});
            	
            	if (selDateStr != null) {
            		dateSelView.setShowDate(selDateStr);
            	}

        	} else {
        		holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.bloodsugar_list_item, null);
                holder.textLeft = (TextView) convertView.findViewById(R.id.textLeft);
                holder.imageLeft = (ImageView) convertView.findViewById(R.id.imageLeft);
                holder.textMid = (TextView) convertView.findViewById(R.id.textMid);
                holder.imageRight = (ImageView) convertView.findViewById(R.id.imageRight);
                holder.textRight = (TextView) convertView.findViewById(R.id.textRight);
                tReturnView = convertView;
                tReturnView.setTag(holder);
                
                // 项目为标题的时候
                tItemInfo = mListArray.get(t_position);
                // A title bean shows only the middle text with its dateInfo; a reading shows its
                // time on the left and its value on the right.
                if (tItemInfo.isTitle) {
                	holder.imageLeft.setVisibility(View.GONE);
                	holder.imageRight.setVisibility(View.GONE);
                	holder.textLeft.setVisibility(View.GONE);
                	holder.textRight.setVisibility(View.GONE);
                	holder.textMid.setVisibility(View.VISIBLE);
                	holder.textMid.setText(tItemInfo.dateInfo);
                } else {
                	holder.imageLeft.setVisibility(View.VISIBLE);
                	holder.imageRight.setVisibility(View.VISIBLE);
                	holder.textLeft.setVisibility(View.VISIBLE);
                	holder.textRight.setVisibility(View.VISIBLE);
                	if("0".equals(tItemInfo.flag)){
                		holder.imageRight.setBackgroundResource(R.drawable.list_item_bloodsugar);
                	}else{
                		holder.imageRight.setBackgroundResource(R.drawable.list_item_bloodsugar);
                	}
                	holder.textMid.setVisibility(View.GONE);
                	holder.textLeft.setText(tItemInfo.timeInfo);
                	holder.textRight.setText(String.valueOf(tItemInfo.BloodSugarCount));
                }
        	}
            
            return tReturnView;
        }

        /**
         * The five views of a reading row; getView sets it as the tag but never reads it back.
         */
        static class ViewHolder {
            TextView textLeft;
            ImageView imageLeft;
            TextView textMid;
            ImageView imageRight;
            TextView textRight;
        }
    }
}
