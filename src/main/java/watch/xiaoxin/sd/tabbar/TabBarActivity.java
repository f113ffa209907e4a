/*
 * Hosts five tabs inside a TabHost, each running its own activity, and lets a RadioGroup switch
 * between them instead of the tab widgets. onCreate attaches this class as the group's listener,
 * builds five TabSpecs whose tag and indicator label are the TAB_ITEM constants, and adds them in
 * order, so the first one added is shown first. onCheckedChanged maps the checked radio id to a
 * title string and a tab tag. The fifth tab's intent carries a "viewController" extra set to
 * "TabViewActivity" for SettingActivity.
 */
package watch.xiaoxin.sd.tabbar;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import watch.icare.sd.R;
import watch.xiaoxin.sd.ui.JujiaActivity;
import watch.xiaoxin.sd.ui.MainActivity;
import watch.xiaoxin.sd.ui.SettingActivity;
import watch.xiaoxin.sd.ui.WatchTimeSettingActivity;
import watch.xiaoxin.sd.util.ExitApplication;

public class TabBarActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup group;	
	private TabHost tabHost;
	/**
	 * newTabSpec and setCurrentTabByTag both use these strings, so a tab is switched to only by
	 * the exact tag it was created with.
	 */
	public static final String TAB_ITEM_1="tabItem1"; 
	public static final String TAB_ITEM_2="tabItem2"; 
	public static final String TAB_ITEM_3="tabItem3"; 
	public static final String TAB_ITEM_4="tabItem4"; 
	public static final String TAB_ITEM_5="tabItem5"; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		setContentView(R.layout.tabbarviewcontroller);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_0); 
		
		group = (RadioGroup)this.findViewById(R.id.main_tab_group);
		// The title text is set only when the check changes, so the title shown before any tap is
		// whatever the layout supplies.
		group.setOnCheckedChangeListener(this); 
		tabHost = getTabHost(); 
		TabHost.TabSpec tab1 = tabHost.newTabSpec(TAB_ITEM_1); 
		TabHost.TabSpec tab2 = tabHost.newTabSpec(TAB_ITEM_2);
		TabHost.TabSpec tab3 = tabHost.newTabSpec(TAB_ITEM_3);
		TabHost.TabSpec tab4 = tabHost.newTabSpec(TAB_ITEM_4);
		TabHost.TabSpec tab5 = tabHost.newTabSpec(TAB_ITEM_5);
		
		tab1.setIndicator(TAB_ITEM_1).setContent( new Intent(this,MainActivity.class));
		tab2.setIndicator(TAB_ITEM_2).setContent( new Intent(this,HealthListViewActivity.class));
		tab3.setIndicator(TAB_ITEM_3).setContent( new Intent(this,JujiaActivity.class));
		tab4.setIndicator(TAB_ITEM_4).setContent( new Intent(this,WatchTimeSettingActivity.class));
		Intent intent_5 = new Intent();
		intent_5.putExtra("viewController", "TabViewActivity");
		intent_5.setClass(this, SettingActivity.class);
		tab5.setIndicator(TAB_ITEM_5).setContent( intent_5);
		tabHost.addTab(tab1); 
		tabHost.addTab(tab2); 
		tabHost.addTab(tab3); 
		tabHost.addTab(tab4); 
		tabHost.addTab(tab5); 
		ExitApplication.getInstance().addActivity(this);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The title TextView is looked up again on every change.
		TextView tab_tiltle = (TextView)findViewById(R.id.tabbar_tv);
		
		
		// An id not listed below leaves both the title and the current tab unchanged.
		switch (checkedId){ 
		case R.id.main_tab_index:
			tab_tiltle.setText(getResources().getString(R.string.tabbar_item_title_1));
			tabHost.setCurrentTabByTag(TAB_ITEM_1); 
			break; 
		case R.id.main_tab_health:
			tab_tiltle.setText(getResources().getString(R.string.tabbar_item_title_2));
			tabHost.setCurrentTabByTag(TAB_ITEM_2); 
			break; 
		case R.id.main_tab_gps:
			tab_tiltle.setText(getResources().getString(R.string.tabbar_item_title_3));
			tabHost.setCurrentTabByTag(TAB_ITEM_3); 
			break;
		case R.id.main_tab_remind:
			tab_tiltle.setText(getResources().getString(R.string.tabbar_item_title_4));
			tabHost.setCurrentTabByTag(TAB_ITEM_4); 
			break;
		case R.id.main_tab_settings:
			tab_tiltle.setText(getResources().getString(R.string.tabbar_item_title_5));
			tabHost.setCurrentTabByTag(TAB_ITEM_5); 
			break;
		default:
			break;
		}
	}
	

	
}
