/*
 * Shows pedometer records for a selected date as a list whose row 0 is a date selector and whose
 * later rows are data. initData runs PedoAction.queryPedoDataForLst on a worker thread and then
 * posts to a main-thread Handler that rebinds the adapter; onResume and every date change in the
 * header call it. Pull-to-refresh passes the first data row's datatime plus 60000 ms to
 * queryRefreshPedoDataForLst and inserts the result at index 1. Load-more appends whatever is left
 * in pedoDataOrigList. pedoDataList and pedoDataOrigList are written by worker threads and read by
 * the handlers and the broadcast receiver.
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
import android.view.Gravity;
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
import watch.xiaoxin.sd.action.PedoAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.db.CommonDBOpt;
import watch.xiaoxin.sd.domain.PedoDataBean;
import watch.xiaoxin.sd.util.DateSelectAction;
import watch.xiaoxin.sd.util.DateSelectView;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.PullDownView;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class PedoDataListActivity extends WXXBaseActivity {

	private static final String TAG = "PedoDataListActivity";
	EfficientAdapter adapter;
	/**
	 * Raw result of the last initData query; initData drains every element into pedoDataList, so
	 * after a successful load it is empty and notifyDidDataLoad receives true.
	 */
	private ArrayList<PedoDataBean> pedoDataOrigList;
	/**
	 * List bound to the adapter: index 0 holds an empty PedoDataBean standing for the
	 * date-selector row, and data rows start at index 1.
	 */
	private ArrayList<PedoDataBean> pedoDataList;
	private ListView pedoList;
	private PullDownView pullDownView;
	/**
	 * Replaces the adapter contents with the local database rows on "pedo_datalist_refresh",
	 * behind the placeholder for the date-selector row.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WXXConstants.PEDO_REFRESH)) {
				pedoDataList = getPedoData();
				// The placeholder keeps data rows at index 1 onward, because getView draws
				// position 0 as the selector and never reads that element.
				pedoDataList.add(0, new PedoDataBean());
				adapter.setmListArray(pedoDataList);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Handed to the PedoAction queries and to showProgressDialog. what 1 dismisses the dialog and
	 * rebinds the current pedoDataList, DIALOG_CANCEL_CODE only dismisses it, and 1401 and 1500
	 * each show a fixed toast.
	 */
	Handler requestHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				// Drops any queued DIALOG_CANCEL_CODE message, because the dialog is dismissed
				// here already.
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
			case 1401:
				Toast.makeText(PedoDataListActivity.this.getApplicationContext(),
						"\u767b\u5f55\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u6ce8\u9500\u5e94\u7528\u91cd\u65b0\u767b\u5f55\uff01",
						Toast.LENGTH_SHORT).show();
				break;
			case 1500:
				Toast.makeText(PedoDataListActivity.this.getApplicationContext(),
						"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\uff01",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedo_datalist_ly);
		pullDownView = (PullDownView) this.findViewById(R.id.pedo_list);
		pullDownView.enableAutoFetchMore(true, 0);
		pedoList = pullDownView.getListView();
		pedoList.setDivider(getResources().getDrawable(R.drawable.list_item_divide));
		adapter = new EfficientAdapter(PedoDataListActivity.this, new ArrayList<PedoDataBean>());

		// Runs when the user picks a date in row 0. It reloads the list for that date through the
		// same path and handler body that onResume uses.
		adapter.setAction(new GetDataAction() {

			@Override
			public void doAction(String dateStr) {

				initData(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (progressDialog != null)
							progressDialog.dismiss();
						adapter.setmListArray(pedoDataList);
						adapter.notifyDataSetChanged();
						pullDownView.notifyDidDataLoad(pedoDataOrigList.isEmpty());
					}
				}, dateStr);
			}
		});
		pedoList.setAdapter(adapter);
		pullDownView.setOnPullDownListener(new PullDownView.OnPullDownListener() {

			@Override
			public void onRefresh() {
				refreshData(new Handler() {
					public void handleMessage(Message msg) {
						try {
							// New rows go in at index 1, after the placeholder and ahead of the
							// rows already shown. If msg.obj is null, addAll throws, the catch
							// logs it, and notifyDidRefresh is not reached.
							pedoDataList.addAll(1, (ArrayList<PedoDataBean>) msg.obj);
							adapter.setmListArray(pedoDataList);
							adapter.notifyDataSetChanged();
							pullDownView.notifyDidRefresh(pedoDataList.isEmpty());
						} catch (Exception ex) {
							Log.e(TAG, ex.getMessage());
						}
					};
				});

			}

			@Override
			public void onLoadMore() {
				loadMoreData(new Handler() {
					public void handleMessage(android.os.Message msg) {

						try {
							if (pedoDataList != null) {
								// Moves the remaining items of pedoDataOrigList to the end of the
								// list, last element first. For [a, b, c] it appends c, b, a and
								// leaves pedoDataOrigList empty.
								for (int i = pedoDataOrigList.size(); i > 0; i--) {
									pedoDataList.add(pedoDataOrigList.remove(i - 1));
								}
								;
								adapter.setmListArray(pedoDataList);
								adapter.notifyDataSetChanged();
								pullDownView.notifyDidLoadMore(pedoDataOrigList.isEmpty());
							} else
								pullDownView.notifyDidLoadMore(true);
						} catch (Exception ex) {
							Log.e(TAG, ex.getMessage());
						}
					}
				});
			}
		});

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WXXConstants.PEDO_REFRESH);
		registerReceiver(refreshReceiver, intentFilter);
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * The query runs off the main thread for the day named by dateStr. On success the handler gets
	 * message 0 with pedoDataList as its object. If anything throws, the exception is only logged
	 * and the handler is never called, so the dialog stays until something else dismisses it.
	 */
	private void initData(final Handler handler, final String dateStr) {

		showProgressDialog(requestHandler);
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
                    pedoDataOrigList = PedoAction.queryPedoDataForLst(PedoDataListActivity.this.getApplicationContext(),
                            requestHandler, dateStr);
					// A new list object is built instead of clearing the old one, so the adapter
					// keeps drawing its current list until the handler calls setmListArray.
					pedoDataList = new ArrayList<PedoDataBean>();
					pedoDataList.add(0, new PedoDataBean());

					// Copies the query result in its order (newest first, as refreshData expects at
					// index 1) into the display list and empties pedoDataOrigList as it goes.
					for (int i = pedoDataOrigList.size(); i > 0; i--) {
						pedoDataList.add(pedoDataOrigList.remove(0));
					}

					handler.obtainMessage(0, pedoDataList).sendToTarget();
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			}
		}).start();
	}

	/**
	 * When nothing beyond the placeholder is loaded (null or size ≤ 1), it repeats the full query
	 * for the adapter's selected date. Otherwise it queries from the first data row's time plus
	 * one minute. Either result goes to the handler as message 0.
	 */
	private void refreshData(final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<PedoDataBean> freshPedoDataList;
					if (pedoDataList == null || pedoDataList.size() <= 1) {
						freshPedoDataList = PedoAction.queryPedoDataForLst(PedoDataListActivity.this.getApplicationContext(),
								requestHandler, adapter.getSelDateStr());
					} else {
						// datatime is used as epoch milliseconds by new Date(long). Index 1 is the
						// first data row; for example, datatime 1,000,000 becomes 1,060,000 before
						// WXXUtils.datetimeToStr formats it.
						String latestDatetime = WXXUtils.datetimeToStr(new Date(pedoDataList.get(1).datatime + 60000L));
						freshPedoDataList = PedoAction.queryRefreshPedoDataForLst(
								PedoDataListActivity.this.getApplicationContext(), requestHandler, latestDatetime);
					}
					handler.obtainMessage(0, freshPedoDataList).sendToTarget();
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			}
		}).start();

	}

	/**
	 * Makes no query. After a one-second pause it posts message 0 with a null object, so
	 * onLoadMore can only move rows already held in pedoDataOrigList.
	 */
	private void loadMoreData(final Handler handler) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					Thread.sleep(1000);
				} catch (Exception ex) {
					// Clears the interrupt flag that the sleep may have been cut short by; the
					// message below is still sent.
					Thread.interrupted();
					Log.e(TAG, ex.getMessage());
				}
				handler.obtainMessage(0, null).sendToTarget();
			}
		}).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((WXXApplication) getApplication()).setCurrPage(WXXConstants.PAGE_EXERCISE);
		// Reloads on every return to the foreground, using the adapter's selDateStr, so a date
		// picked earlier stays selected for as long as this adapter exists.
		initData(new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (progressDialog != null)
					progressDialog.dismiss();
				adapter.setmListArray(pedoDataList);
				adapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(pedoDataOrigList.isEmpty());
			}

		}, adapter.getSelDateStr());
	}

	@Override
	protected void onDestroy() {

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	/**
	 * Reads the local database on the calling thread, which is the main thread when the broadcast
	 * receiver calls it.
	 */
	private ArrayList<PedoDataBean> getPedoData() {
		return CommonDBOpt.queryPedoDataForList(this);
	}

	/**
	 * Rebinds whatever pedoDataList currently refers to, including a list that a worker thread has
	 * just replaced.
	 */
	private void refreshUI() {

		adapter.setmListArray(pedoDataList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Row 0 is always the date selector and is built from layout, not from mListArray. Other rows
	 * render mListArray.get(position). Views are inflated fresh on every call; convertView is not reused.
	 */
	static class EfficientAdapter extends BaseAdapter {
		/**
		 * Bean of the data row being drawn; only getView reads or writes it.
		 */
		private PedoDataBean tItemInfo;
		private ArrayList<PedoDataBean> mListArray;
		private Context context;

		/**
		 * Starts as today's date from WXXUtils.dateToStr and is changed only by the date selector.
		 * onResume and refreshData read it through getSelDateStr.
		 */
		String selDateStr = WXXUtils.dateToStr(new Date());
		/**
		 * Replaced each time row 0 is inflated, so it refers only to the newest selector view.
		 */
		private DateSelectView dateSelView;
		GetDataAction action;

		public EfficientAdapter(Context c, ArrayList<PedoDataBean> mListArray) {

			mInflater = LayoutInflater.from(c);
			this.mListArray = mListArray;
			this.context = c;
		}

		public String getSelDateStr() {
			return selDateStr;
		}

		public void setAction(GetDataAction act) {
			this.action = act;
		}

		public void setmListArray(ArrayList<PedoDataBean> mListArray) {
			this.mListArray = mListArray;
		}

		@Override
		public int getCount() {
			// The count includes the placeholder, so a list holding only the placeholder shows
			// just the selector row. mListArray must not be null here.
			return mListArray.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from mListArray in getView, so nothing depends on getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;

			if (position == 0) {
				// the first row hosts the date selector
				v = mInflater.inflate(R.layout.common_list_firstitem, null);
				dateSelView = (DateSelectView) v.findViewById(R.id.dateselect_view);
				dateSelView.setAction(new DateSelectAction() {

					@Override
					public void doAction(DateSelectView v, String dateStr) {
						selDateStr = dateStr;
						// setAction must have been called before the first date change, or this
						// call fails on a null action.
						action.doAction(selDateStr);
					}
				});
				// Each inflation creates a fresh selector, so the stored date is applied again to
				// keep the shown date in step with selDateStr.
				if (selDateStr != null) {
					dateSelView.setShowDate(selDateStr);
				}
			}

			else {
				ViewHolder holder = new ViewHolder();
				v = mInflater.inflate(R.layout.pedo_list_item, null);
				holder = new ViewHolder();
				holder.textTime = (TextView) v.findViewById(R.id.textTime);
				holder.imageTime = (ImageView) v.findViewById(R.id.imageTime);
				holder.textBushu = (TextView) v.findViewById(R.id.textBushu);
				holder.imageBushu = (ImageView) v.findViewById(R.id.imageBushu);
				holder.textEnergy = (TextView) v.findViewById(R.id.textEngery);
				holder.imageEnergy = (ImageView) v.findViewById(R.id.imageEnergy);
				holder.imageDistance = (ImageView) v.findViewById(R.id.imageDis);
				holder.textDistance = (TextView) v.findViewById(R.id.textDistance);
				v.setTag(holder);
				tItemInfo = mListArray.get(position);

				// A title row shows only dateInfo, centered in textBushu. Other rows show time,
				// steps, energy and distance, with the numbers cut to int by the casts (12.7
				// becomes "12").
				if (tItemInfo.isTitle) {
					holder.textTime.setVisibility(View.GONE);
					holder.imageTime.setVisibility(View.GONE);
					holder.imageBushu.setVisibility(View.GONE);
					holder.imageEnergy.setVisibility(View.GONE);
					holder.textEnergy.setVisibility(View.GONE);
					holder.imageDistance.setVisibility(View.GONE);
					holder.textDistance.setVisibility(View.GONE);
					holder.textBushu.setGravity(Gravity.CENTER);
					holder.textBushu.setText(tItemInfo.dateInfo);

				} else {
					holder.textTime.setVisibility(View.VISIBLE);
					holder.imageTime.setVisibility(View.VISIBLE);
					holder.imageBushu.setVisibility(View.VISIBLE);
					holder.imageEnergy.setVisibility(View.VISIBLE);
					holder.textEnergy.setVisibility(View.VISIBLE);
					holder.imageDistance.setVisibility(View.VISIBLE);
					holder.textDistance.setVisibility(View.VISIBLE);
					holder.textTime.setText(tItemInfo.timeInfo);
					holder.textBushu.setText(String.valueOf((int) tItemInfo.bushu));
					holder.textEnergy.setText(String.valueOf((int) tItemInfo.energy));
					holder.textDistance.setText(String.valueOf((int) tItemInfo.distance));

				}

			}

			return v;
		}

		private LayoutInflater mInflater;

		/**
		 * Set as each row view's tag, holding that row's child views.
		 */
		static class ViewHolder {
			TextView textTime;
			ImageView imageTime;
			TextView textBushu;
			ImageView imageBushu;
			TextView textEnergy;
			ImageView imageEnergy;
			ImageView imageDistance;
			TextView textDistance;
		}

	}

}
