/*
 * Lists pulse records under a date-selector header, with pull-down refresh and paged loading. The
 * worker threads and the main thread share two lists. pulseDataOrigList holds queried records not
 * yet shown, and pulseDataList is what the adapter displays, normally with a blank PulseDataBean
 * at index 0 that position 0 renders as the header. initData runs on resume and on each date pick;
 * it queries that date and moves up to LOAD_ITEMS records across. Load-more moves the next batch
 * after a one-second pause, pull-down inserts records starting one minute after index 1's time,
 * and a PULSE_REFRESH broadcast reloads the list from the local database.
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
import watch.xiaoxin.sd.action.PulseAction;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.db.CommonDBOpt;
import watch.xiaoxin.sd.domain.PulseDataBean;
import watch.xiaoxin.sd.util.DateSelectAction;
import watch.xiaoxin.sd.util.DateSelectView;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.PullDownView;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class PulseDataListActivity extends WXXBaseActivity {
	// 日志标记
	private static final String TAG = "PulseDataListActivity";

	/**
	 * Records from the last date query that are not shown yet; batches are taken from its front
	 * until it is empty.
	 */
	private ArrayList<PulseDataBean> pulseDataOrigList;
	/**
	 * Rows the adapter displays; when built by initData or the receiver, index 0 is a blank bean
	 * that stands in for the header.
	 */
	private ArrayList<PulseDataBean> pulseDataList;

	// 列表控件
	private PullDownView pullDownView;
	private ListView pulseList;
	// 数据适配器，用于适配数据以及ListView
	private EfficientAdapter adapter;

	/**
	 * 重新加载广播接收器
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, intent.getAction());
			// 如果是刷新
			if (intent.getAction().equals(WXXConstants.PULSE_REFRESH)) {
				Log.d(TAG, "get PULSE_REFRESH.........."
						+ PulseDataListActivity.this);
				// 从数据库重新读取脉搏数据
				pulseDataList = getPulseData();
				pulseDataList.add(0, new PulseDataBean());
				adapter.setmListArray(pulseDataList);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 请求结果处理
	 */
	Handler requestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 取数据完成后要取消超时响应
				requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				// 刷新画面
				refreshUI();
				break;
			case 1401:
				Toast.makeText(getApplicationContext(),
						"\u767b\u5f55\u4fe1\u606f\u8fc7\u671f\uff0c\u8bf7\u6ce8\u9500\u5e94\u7528\u91cd\u65b0\u767b\u5f55\uff01",
						Toast.LENGTH_SHORT).show();
				break;
			case 1500:
				Toast.makeText(getApplicationContext(),
						"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u786e\u8ba4\uff01",
						Toast.LENGTH_SHORT).show();
				break;
			case WXXConstants.DIALOG_CANCEL_CODE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pulse_datalist_ly);
		pullDownView = (PullDownView) findViewById(R.id.pulse_list);
		pullDownView.enableAutoFetchMore(true, 0);
		pulseList = pullDownView.getListView();
		// 设置列表的间隔线
		pulseList.setDivider(getResources().getDrawable(
				R.drawable.list_item_divide));

		// 适配器设置
		adapter = new EfficientAdapter(this, new ArrayList<PulseDataBean>());
		// Picking a date in the header reloads that date through initData; this handler updates
		// the adapter and tells pullDownView whether records remain to load.
		adapter.setAction(new GetDataAction() {
			public void doAction(String dateStr) {

				initData(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						adapter.setmListArray(pulseDataList);
						adapter.notifyDataSetChanged();
						// Passes true once pulseDataOrigList is empty, for example when the whole
						// day fit in the first batch.
						pullDownView.notifyDidDataLoad(pulseDataOrigList
								.isEmpty());
					}
				}, dateStr);

			}
		});
		// 为列表设置适配器
		pulseList.setAdapter(adapter);
		// 列表下拉监听器
		pullDownView
				.setOnPullDownListener(new PullDownView.OnPullDownListener() {
					/**
					 * 下拉刷新执行的方法
					 */
					@Override
					public void onRefresh() {
						refreshData(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								try {
									// Inserted at index 1, so the header bean stays at position 0
									// and the new records sit above the existing ones.
									pulseDataList.addAll(1,
											(ArrayList<PulseDataBean>) msg.obj);
									adapter.setmListArray(pulseDataList);
									adapter.notifyDataSetChanged();
									pullDownView.notifyDidRefresh(pulseDataList
											.isEmpty());
								} catch (Exception ex) {
									Log.e(TAG, ex.getMessage());
								}
							}
						});
					}

					/***
					 * 上拉刷新执行的方法
					 */
					@Override
					public void onLoadMore() {
						loadMoreData(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								try {
									if (pulseDataList == null) {
										pullDownView.notifyDidLoadMore(true);
									} else {
										// 当剩余待加载的元素个数大于0，从待加载的列表中一次移动16个元素到现实加载的列表中
										for (int i = 0; i < WXXConstants.LOAD_ITEMS
												&& pulseDataOrigList.size() > 0; i++) {
											pulseDataList.add(pulseDataOrigList
													.remove(0));
										}
										adapter.setmListArray(pulseDataList);
										adapter.notifyDataSetChanged();
										// isEmpty tells pullDownView whether anything is left. For
										// example, with 5 records left and LOAD_ITEMS above 5, all
										// 5 move across and true is passed.
										pullDownView
												.notifyDidLoadMore(pulseDataOrigList
														.isEmpty());
									}
								} catch (Exception ex) {
									Log.e(TAG, ex.getMessage());
								}
							}
						});
					}
				});
		// 注册定时刷新的广播接收器
		IntentFilter refreshFilter = new IntentFilter();
		refreshFilter.addAction(WXXConstants.PULSE_REFRESH);
		// Unlike the chart page, this receiver has no foreground check, so a broadcast reloads the
		// list whenever the activity exists.
		registerReceiver(refreshReceiver, refreshFilter);

		// 注册Activity，便于程序退出
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化数据
	 * 
	 * @param handler
	 */
	private void initData(final Handler handler, final String dateStr) {
		Log.i("datedatedatedate", dateStr);
		// 显示进进度条
		showProgressDialog(requestHandler);
		new Thread(new Runnable() {
			public void run() {
				try {
					// 查询脉搏数据
					pulseDataOrigList = PulseAction.queryPulseDataForLst(
							getApplicationContext(), requestHandler, dateStr);
					// 初始化的数据列表中包含一个头标题
					pulseDataList = new ArrayList<PulseDataBean>();
					// 将第一个元素添加到控件列表的首位置中作为标题
					pulseDataList.add(0, new PulseDataBean());
					// 从待加载的数据列表中最多移动16个元素到列表中
					for (int i = 0; i < WXXConstants.LOAD_ITEMS && pulseDataOrigList.size() > 0; i++) {
						// remove(0) takes records from the front, so the list keeps the query's
						// order and the next batch continues where this one stopped.
						pulseDataList.add(pulseDataOrigList.remove(0));
					}
					// 将已显示的数据进行发送
					handler.obtainMessage(0, pulseDataList).sendToTarget();
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			}
		}).start();
	}

	/**
	 * 刷新数据，获取最新数据
	 * 
	 * @param handler
	 */
	private void refreshData(final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// A size above 1 means at least one record sits below the header, and then the
					// query starts one minute after index 1's datatime. For example, a datatime of
					// t gives a start of t + 60000 ms, formatted by datetimeToStr.
					ArrayList<PulseDataBean> freshPulseData;
					// 如果历史数据的大小大于1,从第二项开始获取数据
					if (pulseDataList != null && pulseDataList.size() > 1) {
						// 下一次要获取数据的开始日期,是已存在的记录后面一分钟的数据
						String datetimeStr = WXXUtils.datetimeToStr(new Date(
								pulseDataList.get(1).datatime + 60 * 1000));
						// 获取最新数据
						freshPulseData = PulseAction
								.queryRefreshPulseDataForLst(
										getApplicationContext(),
										requestHandler, datetimeStr);
					} else {
						// 没有历史数据时按所选日期查询
						freshPulseData = PulseAction.queryPulseDataForLst(
								getApplicationContext(), requestHandler,
								adapter.getSelDateStr());
					}
					// The result goes out as obj, and the onRefresh handler inserts it after the
					// header.
					handler.obtainMessage(0, freshPulseData).sendToTarget();
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			}
		}).start();
	}

	/**
	 * 上拉加载更多，设置睡眠1秒的操作后，调用handler中的消息，加载剩余的数据
	 * 
	 * @param handler
	 */
	private void loadMoreData(final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Pauses before the batch is moved; the message carries no data because the
					// handler takes records from pulseDataOrigList.
					Thread.sleep(1000);
				} catch (Exception e) {
					// Thread.interrupted() clears the interrupt flag, and the message is still
					// sent after the catch.
					Thread.interrupted();
					e.printStackTrace();
				}
				// 执行ListView的loadmore事件
				handler.obtainMessage(0, null).sendToTarget();
			}
		}).start();
	}

	// 获取脉搏数据
	private void getPulseDatatList(final String dateStr) {
		// 显示进进度条
		showProgressDialog(requestHandler);

		// Unlike initData, this builds pulseDataList with no header bean and signals code 1 on
		// requestHandler, whose case 1 dismisses the dialog and calls refreshUI.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 查询脉搏数据
					pulseDataOrigList = PulseAction.queryPulseDataForLst(
							getApplicationContext(), requestHandler, dateStr);
					// 初始化的数据列表
					pulseDataList = new ArrayList<PulseDataBean>();
					// 从待加载的数据列表中最多移动16个元素到列表中
					for (int i = 0; i < WXXConstants.LOAD_ITEMS && pulseDataOrigList.size() > 0; i++) {
						pulseDataList.add(pulseDataOrigList.remove(0));
					}
					// 设置取完成的消息
					Message msg = new Message();
					msg.what = 1;
					// 向请求句柄中发送消息
					requestHandler.sendMessage(msg);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	// 重写onResume方法
	@Override
	protected void onResume() {
		// Reloads on every resume for the adapter's selected date, which starts as today and keeps
		// the last date picked in the header.
		super.onResume();
		// 设置当前页面为002页面
		((WXXApplication) this.getApplication()).setCurrPage(WXXConstants.PAGE_PULSE);
		// 获取脉搏数据
		initData(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				adapter.setmListArray(pulseDataList);
				adapter.notifyDataSetChanged();
				pullDownView.notifyDidDataLoad(pulseDataOrigList.isEmpty());
			}
		}, adapter.getSelDateStr());
	}

	/**
	 * 重写OnDestroy方法
	 */
	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	/**
	 * 从数据库中查询脉搏数据
	 * 
	 * @return
	 */
	private ArrayList<PulseDataBean> getPulseData() {
		// Passes null as the query argument; the result has no header bean, which the receiver
		// adds.
		return CommonDBOpt.queryPulseDataForList(this, null);
	}

	/**
	 * Points the adapter at the current pulseDataList and redraws; requestHandler's case 1 calls
	 * it.
	 */
	private void refreshUI() {
		adapter.setmListArray(pulseDataList);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Position 0 is always the date-selector header, whatever mListArray holds there; every other
	 * position renders the mListArray entry at that index.
	 */
	static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<PulseDataBean> mListArray;
		private DateSelectView dateSelView;
		GetDataAction action;
		/**
		 * Starts as today's date string and is overwritten on each pick, so reloads after the
		 * header is rebuilt use the chosen date.
		 */
		String selDateStr = WXXUtils.dateToStr(new Date());
		private PulseDataBean tItemInfo;
		private View tImageRight;
		private View tImageLeft;
		private View tTextLeft;
		private View tTextRight;
		private View tTextMid;

		public EfficientAdapter(Context context,
				ArrayList<PulseDataBean> mListArray) {
			mInflater = LayoutInflater.from(context);
			this.mListArray = mListArray;
		}

		public String getSelDateStr() {
			return selDateStr;
		}

		public void setAction(GetDataAction action) {
			this.action = action;
		}

		/**
		 * Only swaps the reference; callers follow it with notifyDataSetChanged.
		 */
		public void setmListArray(ArrayList<PulseDataBean> mListArray) {
			this.mListArray = mListArray;
		}

		/**
		 * Counts the header bean too, so a list holding only the header shows just the selector.
		 */
		public int getCount() {
			return mListArray.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The header is inflated afresh on each call and its selector is rewired; setShowDate
			// restores selDateStr, so the picked date survives scrolling.
			if (position == 0) {
				convertView = mInflater.inflate(R.layout.common_list_firstitem,
						null);
				dateSelView = (DateSelectView) convertView
						.findViewById(R.id.dateselect_view);
				dateSelView.setAction(new DateSelectAction() {
					public void doAction(DateSelectView selView, String dateStr) {
						// Stored before the action runs, so onResume and refreshData see the new
						// date.
						selDateStr = dateStr;
						action.doAction(dateStr);
					}
				});
				if (selDateStr != null)
					dateSelView.setShowDate(selDateStr);
			} else {
				// Other rows are inflated anew on each call, and the holder is set as the view's
				// tag.
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.pulse_list_item, null);
				holder.textLeft = (TextView) convertView
						.findViewById(R.id.textLeft);
				holder.imageLeft = (ImageView) convertView
						.findViewById(R.id.imageLeft);
				holder.textMid = (TextView) convertView
						.findViewById(R.id.textMid);
				holder.imageRight = (ImageView) convertView
						.findViewById(R.id.imageRight);
				holder.textRight = (TextView) convertView
						.findViewById(R.id.textRight);
				convertView.setTag(holder);

				tItemInfo = mListArray.get(position);
				// Title beans show only textMid with dateInfo, and the side images and texts are
				// hidden.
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

					// A flag of "0" gets pulse_icon; any other value, null included, gets
					// pulse_notice_icon.
					if ("0".equals(tItemInfo.flag)) {
						holder.imageRight
								.setBackgroundResource(R.drawable.pulse_icon);
					} else {
						holder.imageRight
								.setBackgroundResource(R.drawable.pulse_notice_icon);
					}
					holder.textMid.setVisibility(View.GONE);
					holder.textLeft.setText(tItemInfo.timeInfo);// 时间
					holder.textRight.setText(tItemInfo.pulseCount + "");

				}

			}

			return convertView;
		}

		/**
		 * Holds one row's views; getView tags each row with one.
		 */
		static class ViewHolder {
			ImageView imageLeft;
			ImageView imageRight;
			TextView textLeft;
			TextView textMid;
			TextView textRight;
		}
	}
}
