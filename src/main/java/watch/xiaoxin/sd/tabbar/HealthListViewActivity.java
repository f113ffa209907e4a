/*
 * Shows six health-measurement rows and opens the matching measurement screen when one is tapped.
 * setListData builds one map per row, with a label string under "text" and a drawable id under
 * "image", and that list is handed to a ListViewAdapter on the setting_list view. The click
 * listener turns the tapped position into a target activity and starts it with a custom enter and
 * exit animation. setListData must run before the adapter is built, because the adapter receives
 * listData as it is at that moment.
 */
package watch.xiaoxin.sd.tabbar;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import watch.icare.sd.R;
import watch.xiaoxin.sd.ui.BloodSugarActivity;
import watch.xiaoxin.sd.ui.BooldPressureActivity;
import watch.xiaoxin.sd.ui.PedoActivity;
import watch.xiaoxin.sd.ui.PulseActivity;
import watch.xiaoxin.sd.ui.SleepActivity;
import watch.xiaoxin.sd.ui.TempActivity;
import watch.xiaoxin.sd.ui.WXXBaseActivity;
import watch.xiaoxin.sd.util.ExitApplication;

/**
 * Suppresses lint's API-level warning for ActivityOptions and the startActivity(Intent, Bundle)
 * overload used in the click handler; both need API 16 at runtime.
 */
@SuppressLint("NewApi")
public class HealthListViewActivity extends WXXBaseActivity {
	
	private CornerListViewActivity cornerListView = null;
	private List<Map<String, Object>> listData = null;
	private ListViewAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.main_tab_setting);
		
		// The cast requires the layout to declare setting_list as a CornerListViewActivity view;
		// any other view type throws ClassCastException here.
		cornerListView	= (CornerListViewActivity)findViewById(R.id.setting_list);
		
		// Must precede the adapter construction below, or a null list would be passed in.
		setListData();
		
		adapter = new ListViewAdapter(getApplicationContext(), listData);
		
		cornerListView.setAdapter(adapter);
		
		cornerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Positions follow the insertion order in setListData: 0 pulse, 1 pedometer, 2
				// temperature, 3 blood pressure, 4 sleep, 5 blood sugar. Reordering or adding rows
				// there needs a matching change here.
				switch (position) {
				case 0:
					intent.setClass(HealthListViewActivity.this, PulseActivity.class);
					break;
				case 1:
					intent.setClass(HealthListViewActivity.this, PedoActivity.class);
					break;
				case 2:
					intent.setClass(HealthListViewActivity.this, TempActivity.class);
					break;
				case 3:
					intent.setClass(HealthListViewActivity.this, BooldPressureActivity.class);
					break;
				case 4:
					intent.setClass(HealthListViewActivity.this, SleepActivity.class);
					break;
				case 5:
					intent.setClass(HealthListViewActivity.this, BloodSugarActivity.class);
					break;
				default:
					break;
				}
				
				// Only positions 0 to 5 give the intent a target class, so this check keeps a
				// classless intent from being started; a position such as 6 would reach the
				// default branch and launch nothing.
				if(position == 0 || position == 1 || position == 2 || position == 3 || position == 4 || position == 5){
			    	// from_left_to_right animates the incoming screen and endanim the outgoing
			    	// one.
			    	ActivityOptions opts = ActivityOptions.makeCustomAnimation(HealthListViewActivity.this,R.anim.from_left_to_right,R.anim.endanim);
			    	
			    	HealthListViewActivity.this.startActivity(intent, opts.toBundle());
				}
				
			}
			
		});

		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * Replaces listData with a new list each call; "image" holds the drawable resource id boxed as
	 * an Integer, and "text" holds the already resolved string.
	 */
	private void setListData(){
		listData = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("text", getResources().getString(R.string.string_pulse));
		map.put("image", R.drawable.list_item_pulse);
		listData.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("text", getResources().getString(R.string.string_Pedmeter));
		map1.put("image", R.drawable.list_item_exercise);
		listData.add(map1);
		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("text", getResources().getString(R.string.setting_temperature));
		map2.put("image", R.drawable.temp_icon);
		listData.add(map2);
		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put("text", getResources().getString(R.string.setting_blood_pressure));
		map3.put("image", R.drawable.list_item_bloodpressure);
		listData.add(map3);
		Map<String, Object> map4 = new HashMap<String, Object>();
		map4.put("text", getResources().getString(R.string.setting_sleep));
		map4.put("image", R.drawable.sleep);
		listData.add(map4);
		Map<String, Object> map5 = new HashMap<String, Object>();
		map5.put("text", getResources().getString(R.string.setting_blood_sugar));
		map5.put("image", R.drawable.list_item_bloodsugar);
		listData.add(map5);
	}
	
	
}
