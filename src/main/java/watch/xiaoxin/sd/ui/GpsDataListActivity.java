/*
 * Lists stored location records of one kind, taken from the DATATYPE extra: "GPS" selects GPS
 * records, and any other value, including a missing extra, selects LBS. Rows come from
 * CommonDBOpt.queryGpsDataForListByType. EfficientAdapter draws them either as date header rows or
 * as time-and-location rows. A GpsBroadcastReceiver is registered in onCreate and unregistered in
 * onDestroy. On each GPS_REFRESH broadcast it reloads the same kind and swaps the adapter's list.
 */
package watch.xiaoxin.sd.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.db.CommonDBOpt;
import watch.xiaoxin.sd.domain.GpsDataBean;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.WXXConstants;

public class GpsDataListActivity extends WXXBaseActivity
{
	private ListView gpsList;

	private static final String TAG = "GpsDataListActivity";
	private GpsBroadcastReceiver refreshReceiver;//广播接收器
	private EfficientAdapter adapter;
	
	private String dataType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gps_datalist_ly);

		gpsList = (ListView) findViewById(R.id.gpsdata_list);
		
		dataType = getIntent().getStringExtra("DATATYPE");
		
		ArrayList<GpsDataBean> list;
		// A null DATATYPE also lands in the LBS branch, because the constant is the receiver of
		// equals.
		if ("GPS".equals(dataType))//GPS
		{
			list = getGpsData("GPS");
		}else//LBS
		{
			list = getGpsData("LBS");
		}
		adapter = new EfficientAdapter(this, list);
		gpsList.setAdapter(adapter);
		
		IntentFilter filter = new IntentFilter();
        filter.addAction(WXXConstants.GPS_REFRESH);
        // The receiver gets the same normalized type as the first query, so a refresh reloads
        // exactly the records this tab shows. Each tab owns its own receiver, so one broadcast
        // reloads both tabs.
        refreshReceiver = new GpsBroadcastReceiver(adapter, this, "GPS".equals(dataType) ? "GPS" : "LBS");
        registerReceiver(refreshReceiver, filter);  
		
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		((WXXApplication) getApplication()).setCurrPage(WXXConstants.PAGE_GPS);
	}

	@Override
	protected void onDestroy()
	{
		// Undoes the registration made in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(refreshReceiver);  
		super.onDestroy();
	}
	
	private ArrayList<GpsDataBean> getGpsData(String dataType)
	{
		return CommonDBOpt
				.queryGpsDataForListByType(GpsDataListActivity.this,dataType);
	}

	// 适配器
	private static class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private ArrayList<GpsDataBean> mListArray;

		public EfficientAdapter(Context context, ArrayList<GpsDataBean> arrayList)
		{
			mInflater = LayoutInflater.from(context); 
			mListArray = arrayList;
		}
		
		/**
		 * Replaces the backing list without notifying; the caller must then call
		 * notifyDataSetChanged, as the receiver does.
		 */
		public void setmListArray(ArrayList<GpsDataBean> mListArray)
		{
			this.mListArray = mListArray;
		}

		@Override
		public int getCount()
		{
			return mListArray.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			// The row position doubles as the row id.
			return position;
		}

		GpsDataBean tItemInfo;
		View tTextLeft, tImageLeft, tTextMid, tTextRight, tImageRight;

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A null convertView means no row is available for reuse, so one is inflated and its
			// child views are cached in a ViewHolder stored as the tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.gps_list_item, null);
				holder = new ViewHolder();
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
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			tItemInfo = mListArray.get(position);

			// Every visibility is set in both branches because a recycled view may come from the
			// other kind of row. For example, a view last used as a title has textLeft gone, and
			// the record branch must make it visible again.
			if (tItemInfo.isTitle)
			{
				holder.imageLeft.setVisibility(View.GONE);
				holder.imageRight.setVisibility(View.GONE);
				holder.textLeft.setVisibility(View.GONE);
				holder.textRight.setVisibility(View.GONE);

				holder.textMid.setVisibility(View.VISIBLE);
				holder.textMid.setText(tItemInfo.dateInfo);
			} else
			{
				holder.imageLeft.setVisibility(View.VISIBLE);
				// The right image stays hidden on record rows as well as on titles.
				holder.imageRight.setVisibility(View.GONE);
				holder.textLeft.setVisibility(View.VISIBLE);
				holder.textMid.setVisibility(View.GONE);
				holder.textLeft.setText(tItemInfo.timeInfo);

				holder.textRight.setText(tItemInfo.location);
				holder.textRight.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		/**
		 * Holds the child views found once per inflated row, so reuse skips findViewById.
		 */
		static class ViewHolder
		{
			TextView textLeft;
			ImageView imageLeft;
			TextView textMid;
			ImageView imageRight;
			TextView textRight;
		}
	}
	
	//接受广播事件
	private static class GpsBroadcastReceiver extends BroadcastReceiver
	{
		private EfficientAdapter adapter;
		private Context context;
		private String type;
		
		GpsBroadcastReceiver(EfficientAdapter adapter,Context context,String type)
		{
			this.adapter = adapter;
			this.context = context; 
			this.type = type;
		}
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The filter carries only GPS_REFRESH, so this check passes for every delivered
			// broadcast. The query uses the receiver's own type and the context handed to
			// onReceive.
			if (intent.getAction().equals(WXXConstants.GPS_REFRESH))
			{
				//更新数据
				ArrayList<GpsDataBean> list = CommonDBOpt
						.queryGpsDataForListByType(context,type);
				adapter.setmListArray(list);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
