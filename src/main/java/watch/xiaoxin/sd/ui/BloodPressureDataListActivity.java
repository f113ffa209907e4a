/*
 * Shows one day's blood pressure readings in a pull-down list, querying them off the main thread
 * and paging them into view from memory. onResume, a date picked in the list's header row, and a
 * PULSE_REFRESH broadcast each run initData. It queries the selected day, puts a placeholder at
 * index 0 for the header, moves the first LOAD_ITEMS readings into the shown list and keeps the
 * rest in a second list. Pulling down inserts readings newer than the top row, and loading more
 * moves further batches across. Worker threads replace the list fields and post to handlers bound
 * to the main thread, which pass the shown list to the adapter and tell the PullDownView whether
 * anything remains.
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
import watch.xiaoxin.sd.action.BloodPressureAction;
import watch.xiaoxin.sd.action.PulseAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.db.CommonDBOpt;
import watch.xiaoxin.sd.domain.BloodPressureDataBean;
import watch.xiaoxin.sd.domain.PulseDataBean;
import watch.xiaoxin.sd.util.DateSelectAction;
import watch.xiaoxin.sd.util.DateSelectView;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.PullDownView;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class BloodPressureDataListActivity extends WXXBaseActivity {
    /**
     * Rows handed to the adapter: after a load by initData, index 0 is an empty placeholder that
     * the adapter draws as the date selector, and readings start at index 1.
     */
    private ArrayList<BloodPressureDataBean> BloodPressureDataList;
    /**
     * Readings from the last query that are not yet shown; each page moves items from its front
     * into the shown list, so it is empty once everything is displayed.
     */
    private ArrayList<BloodPressureDataBean> BloodPressureDataOrigList;
    private static final String TAG = "BloodPressureDataListActivity";
    private PullDownView pullDownView;
    private ListView pulseList;
    private EfficientAdapter adapter;
    /**
     * Registered in onCreate and unregistered in onDestroy; onReceive runs on the main thread, so
     * it may touch the adapter directly.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, intent.getAction());
            if (intent.getAction().equals(WXXConstants.PULSE_REFRESH)) {
                Log.d(TAG, "get PULSE_REFRESH.........." + BloodPressureDataListActivity.this);
                // Reloads the selected day as picking a date does: the local database keeps no
                // blood pressure readings.
                adapter.action.doAction(adapter.getSelDateStr());
            }

        }
    };

    /**
     * Created while the activity is constructed on the main thread, so this no-argument Handler
     * binds to the main looper and handleMessage may update views; it is given both to the
     * progress dialog and to the query.
     */
    Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Removes any cancel message still queued, so it cannot arrive after this
                    // result has already closed the dialog.
                    requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    refreshUI();
                    break;
                case 1401:
                    Toast.makeText(getApplicationContext(),
                            "\u767b\u5f55\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u6ce8\u9500\u5e94\u7528\u91cd\u65b0\u767b\u5f55\uff01",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1500:
                    Toast.makeText(getApplicationContext(),
                            "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\uff01", Toast.LENGTH_SHORT).show();
                    break;
                case WXXConstants.DIALOG_CANCEL_CODE:
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pulse_datalist_ly);
        pullDownView = (PullDownView) findViewById(R.id.pulse_list);
        // Every LOAD_ITEMS batch after the first arrives through onLoadMore below.
        pullDownView.enableAutoFetchMore(true, 0);

        pulseList = pullDownView.getListView();
        pulseList.setDivider(getResources().getDrawable(R.drawable.list_item_divide));
        // Starts with an empty list so getCount works before the first load finishes; the real
        // rows come through setmListArray.
        adapter = new EfficientAdapter(BloodPressureDataListActivity.this, new ArrayList<BloodPressureDataBean>());
        // The action is the adapter's only way back into the activity: the date selector and the
        // refresh receiver both call it with a date string.
        adapter.setAction(new GetDataAction() {
            @Override
            public void doAction(String dateStr) {
                // The handler ignores the message and reads the fields set by initData's worker
                // thread; passing isEmpty of the remaining list tells PullDownView whether there
                // is more to page in.
                initData(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (progressDialog != null)
                            progressDialog.dismiss();
                        adapter.setmListArray(BloodPressureDataList);
                        adapter.notifyDataSetChanged();
                        pullDownView.notifyDidDataLoad(BloodPressureDataOrigList.isEmpty());
                    }
                }, dateStr);
            }
        });
        pulseList.setAdapter(adapter);

        pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onRefresh() {
                // The fresh readings go in at index 1, just after the header placeholder, so they
                // sit above the rows already shown.
                refreshData(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            // If no load has finished yet the list is null; the exception is
                            // caught and logged and the list stays as it was.
                            BloodPressureDataList.addAll(1, (ArrayList<BloodPressureDataBean>) msg.obj);
                            adapter.setmListArray(BloodPressureDataList);
                            adapter.notifyDataSetChanged();
                            pullDownView.notifyDidRefresh(BloodPressureDataList.isEmpty());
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
                            // A null list means nothing was ever loaded, so the view is told at
                            // once that there is nothing more.
                            if (BloodPressureDataList == null) {
                                pullDownView.notifyDidLoadMore(true);
                            } else {
                                // Moves at most LOAD_ITEMS readings and stops early when none
                                // remain; for example, with 7 left and LOAD_ITEMS at 5, one pull
                                // moves 5 and the next moves 2 and reports the end.
                                for (int i = 0; i < WXXConstants.LOAD_ITEMS && BloodPressureDataOrigList.size() > 0; i++) {
                                    BloodPressureDataList.add(BloodPressureDataOrigList.remove(0));
                                }
                                adapter.setmListArray(BloodPressureDataList);
                                adapter.notifyDataSetChanged();
                                pullDownView.notifyDidLoadMore(BloodPressureDataOrigList.isEmpty());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });
            }
        });
        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction(WXXConstants.PULSE_REFRESH);
        // Must stay paired with the unregisterReceiver in onDestroy; Android reports a leaked
        // receiver if an activity is destroyed while still registered.
        registerReceiver(refreshReceiver, refreshFilter);
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * Runs the query on a new thread because it takes a Handler for request results and may block;
     * the caller's handler gets the outcome.
     */
    private void initData(final Handler handler, final String dateStr) {
        showProgressDialog(requestHandler);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BloodPressureDataOrigList = BloodPressureAction.queryBloodPressureDataForLst(getApplicationContext(), requestHandler, dateStr);
                    BloodPressureDataList = new ArrayList<BloodPressureDataBean>();
                    // The placeholder takes position 0, where getView always draws the date
                    // selector instead of a reading.
                    BloodPressureDataList.add(0, new BloodPressureDataBean());
                    for (int i = 0; i < WXXConstants.LOAD_ITEMS && BloodPressureDataOrigList.size() > 0; i++) {
                        BloodPressureDataList.add(BloodPressureDataOrigList.remove(0));
                    }
                    // The handlers built in onCreate and onResume read the fields directly; the
                    // list in the message is not what they use.
                    handler.obtainMessage(0, BloodPressureDataList).sendToTarget();
                } catch (Exception e) {
                    // On failure nothing is posted, so the caller's handler never runs and the
                    // list keeps its previous rows.
                    Log.e(TAG, e.getMessage());
                }

            }
        }).start();
    }

    /**
     * Runs on its own thread and posts the readings to add; the caller's handler merges them into
     * the shown list on the main thread.
     */
    private void refreshData(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<BloodPressureDataBean> freshBloodPressureData;
                    // More than one row means at least one reading sits after the placeholder; row
                    // 1 is taken as the newest one shown.
                    if (BloodPressureDataList != null && BloodPressureDataList.size() > 1) {
                        // The cutoff is one minute after row 1's time: a row at 08:30:15 gives
                        // 08:31:15, so a reading at 08:31:00 is skipped and one at 08:31:15 is
                        // kept.
                        String datetimeStr = WXXUtils.datetimeToStr(new Date(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(BloodPressureDataList.get(1).CreatedOn).getTime() + 60000));
                        // The selected day's readings from that time on: the refresh query by time answers pulse readings.
                        freshBloodPressureData = new ArrayList<BloodPressureDataBean>();
                        for (BloodPressureDataBean bean : BloodPressureAction.queryBloodPressureDataForLst(getApplicationContext(), requestHandler, adapter.getSelDateStr())) {
                            // Compared as strings, which follows time order when both sides use
                            // the same fixed-width yyyy-MM-dd HH:mm:ss layout.
                            if (bean.CreatedOn.compareTo(datetimeStr) >= 0)
                                freshBloodPressureData.add(bean);
                        }
                    } else {
                        // With no reading shown, the whole selected day is added.
                        freshBloodPressureData = BloodPressureAction.queryBloodPressureDataForLst(getApplicationContext(), requestHandler, adapter.getSelDateStr());
                    }
                    handler.obtainMessage(0, freshBloodPressureData).sendToTarget();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Fetches nothing: the remaining readings are already in memory, and the handler in onLoadMore
     * moves them after this one-second pause.
     */
    private void loadMoreData(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    // Clears the interrupt flag before continuing, and the message is still sent
                    // after a failed sleep.
                    Thread.interrupted();
                    e.printStackTrace();
                }

                handler.obtainMessage(0, null).sendToTarget();
            }
        }).start();
    }

    /**
     * Loads like initData but adds no header placeholder, and reports through requestHandler with
     * code 1, whose case calls refreshUI.
     */
    private void getBloodPressureDataList(final String dateStr) {
        showProgressDialog(requestHandler);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BloodPressureDataOrigList = BloodPressureAction.queryBloodPressureDataForLst(getApplicationContext(), requestHandler, dateStr);
                    BloodPressureDataList = new ArrayList<BloodPressureDataBean>();
                    for (int i = 0; i < WXXConstants.LOAD_ITEMS && BloodPressureDataOrigList.size() > 0; i++) {
                        BloodPressureDataList.add(BloodPressureDataOrigList.remove(0));
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    requestHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((WXXApplication) getApplication()).setCurrPage(WXXConstants.PAGE_PULSE);
        // Reloads the date kept in the adapter, so coming back to the screen shows the same day,
        // and the first visit shows today.
        initData(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (progressDialog != null)
                    progressDialog.dismiss();
                adapter.setmListArray(BloodPressureDataList);
                adapter.notifyDataSetChanged();
                pullDownView.notifyDidDataLoad(BloodPressureDataOrigList.isEmpty());
            }
        }, adapter.getSelDateStr());

    }

    @Override
    protected void onDestroy() {
        // Unregistered before the superclass call, matching the registration made in onCreate.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    private ArrayList<BloodPressureDataBean> getBloodPressureData() {
        return CommonDBOpt.queryBloodPressureDataForList(this, null);
    }

    private void refreshUI() {
        adapter.setmListArray(BloodPressureDataList);
        adapter.notifyDataSetChanged();
    }

    static class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<BloodPressureDataBean> mListArray;
        private BloodPressureDataBean tItemInfo;
        private DateSelectView dateSelView;
        /**
         * Defaults to today; the date selector replaces it, and onResume, pull-down refresh and
         * the refresh receiver all read it.
         */
        String selDateStr = WXXUtils.dateToStr(new Date());
        /**
         * Set once from onCreate; called on the main thread with the date to load.
         */
        GetDataAction action;

        public EfficientAdapter(Context context, ArrayList<BloodPressureDataBean> listArray) {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = LayoutInflater.from(context);
            mListArray = listArray;
        }

        public String getSelDateStr() {
            return selDateStr;
        }

        public void setAction(GetDataAction action) {
            this.action = action;
        }

        public void setmListArray(ArrayList<BloodPressureDataBean> mListArray) {
            this.mListArray = mListArray;
        }

        @Override
        public int getCount() {
            // Counts the header placeholder as well, so a day with no readings still shows the
            // date selector row.
            return mListArray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable identity, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Position 0 always becomes the date selector, whatever object sits at index 0 in the
            // list.
            if (position == 0) {
                //显示头条目
                view = mInflater.inflate(R.layout.common_list_firstitem, null);
                dateSelView = (DateSelectView) view.findViewById(R.id.dateselect_view);
                // A picked date is stored first so that later refreshes and onResume use it, then
                // the action reloads that day.
                dateSelView.setAction(new DateSelectAction() {
                    @Override
                    public void doAction(DateSelectView view, String dateStr) {
                        selDateStr = dateStr;
                        action.doAction(dateStr);
                    }
                });
                if (selDateStr != null)
                    dateSelView.setShowDate(selDateStr);
            } else {
                // Each row is inflated anew, since row 0 uses a different layout.
                ViewHolder holder = new ViewHolder();
                view = mInflater.inflate(R.layout.pulse_list_item, null);
                holder.textLeft = (TextView) view.findViewById(R.id.textLeft);
                holder.imageLeft = (ImageView) view.findViewById(R.id.imageLeft);
                holder.imageRight1 = (ImageView) view.findViewById(R.id.imageRight1);
                holder.textMid = (TextView) view.findViewById(R.id.textMid);
                holder.imageRight = (ImageView) view.findViewById(R.id.imageRight);
                holder.textRight = (TextView) view.findViewById(R.id.textRight);
                view.setTag(holder);

                tItemInfo = mListArray.get(position);
                // Title rows hide everything but the middle text.
                if (tItemInfo.isTitle) {
                    holder.imageLeft.setVisibility(View.GONE);
                    holder.imageRight.setVisibility(View.GONE);
                    holder.imageRight.setVisibility(View.GONE);
                    holder.imageRight1.setVisibility(View.GONE);
                    holder.textLeft.setVisibility(View.GONE);
                    holder.textRight.setVisibility(View.GONE);
                    holder.textMid.setVisibility(View.VISIBLE);
                } else {
                    holder.imageLeft.setVisibility(View.VISIBLE);
                    holder.imageRight.setVisibility(View.VISIBLE);
                    holder.imageRight1.setVisibility(View.VISIBLE);
                    holder.textLeft.setVisibility(View.VISIBLE);
                    holder.textRight.setVisibility(View.VISIBLE);
                    if ("0".equals(tItemInfo.flag)) {
                        holder.imageRight.setBackgroundResource(R.drawable.boold2);
                        holder.imageRight1.setBackgroundResource(R.drawable.boold1);
                    } else {
                        holder.imageRight.setBackgroundResource(R.drawable.boold2);
                        holder.imageRight1.setBackgroundResource(R.drawable.boold1);
                    }

                    String createdOn = tItemInfo.CreatedOn;
                    // CreatedOn must hold a space followed by at least five characters, or
                    // substring throws; " 08:30:15" trimmed gives "08:30:15", and its first five
                    // characters give "08:30".
                    String timePart = createdOn.substring(createdOn.indexOf(" "), createdOn.length());
                    String hourMinute = timePart.trim().substring(0, 5);
                    // Show the time of day (HH:mm)
                    holder.textLeft.setText(hourMinute);
                    // The high reading goes on the right and the low reading in the middle text.
                    holder.textRight.setText(tItemInfo.BloodPressureHigh);
                    holder.textMid.setText(tItemInfo.BloodPressureLow);
                }
            }
            return view;
        }

        /**
         * Filled once per inflated row and attached as its tag; convertView is never reused, so
         * the tag is not read back.
         */
        static class ViewHolder {
            TextView textLeft;
            ImageView imageLeft;
            ImageView imageRight;
            ImageView imageRight1;
            TextView textRight;
            TextView textMid;
        }
    }

}
