/*
 * Builds a five-tab screen where each tab hosts its own activity, started from an Intent. A
 * RadioGroup from the layout, not the tab indicators, chooses which tab is shown. onCreate sets up
 * the custom title, the layout and the tabs, and registers the radio listener. onCheckedChanged
 * maps each radio button id to a tab tag and a title string, so these tag constants are the only
 * link between creating tabs and switching to them. The activity also records itself with
 * ExitApplication.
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

/**
 * 模拟同微信一样的TabBar
 * @clsName  : TabBarTest 
 */
public class TabBarTest extends TabActivity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Each tag is both the tab's lookup key for setCurrentTabByTag and its indicator text, so
	 * renaming one changes both.
	 */
	public static final String TAB_ITEM_1 = "tabItem1";	//菜单列表
    public static final String TAB_ITEM_2 = "tabItem2";	
    public static final String TAB_ITEM_3 = "tabItem3";	
    public static final String TAB_ITEM_4 = "tabItem4";	
    public static final String TAB_ITEM_5 = "tabItem5";

    private RadioGroup group;
	/**
	 * Assigned in onCreate; onCheckedChanged uses it to switch tabs.
	 */
	private TabHost tabHost;	//将TabWidget，FrameLayout，TabSpec，TabContentFactory封装在一起，是外层容器。

	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-title feature must be requested before setContentView, and setFeatureInt can
        // only install the title layout after the content is set; swapping this order makes the
        // framework throw.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.tabbarviewcontroller);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_0);
        //自定义 标题栏导航组件的监听

        group = (RadioGroup) this.findViewById(R.id.main_tab_group);
        // From here on, every change of the checked radio button goes to onCheckedChanged below.
        group.setOnCheckedChangeListener(this);

        tabHost = getTabHost();

        //实例化TabHost.TabSpec类，设定标签的标题，后面将TabSpec加入到TabHost.
        TabHost.TabSpec tab1 = tabHost.newTabSpec(TAB_ITEM_1);
        TabHost.TabSpec tab2 = tabHost.newTabSpec(TAB_ITEM_2);
        TabHost.TabSpec tab3 = tabHost.newTabSpec(TAB_ITEM_3);
        TabHost.TabSpec tab4 = tabHost.newTabSpec(TAB_ITEM_4);
        TabHost.TabSpec tab5 = tabHost.newTabSpec(TAB_ITEM_5);

        // The content is an Intent, so the tab host starts MainActivity itself and shows that
        // activity's window as this tab's page.
        tab1.setIndicator(TAB_ITEM_1).setContent(
        		new Intent(this, MainActivity.class));
        
        // HealthListViewActivity is not imported, so it resolves to a class in this same tabbar
        // package.
        tab2.setIndicator(TAB_ITEM_2).setContent(
        		new Intent(this, HealthListViewActivity.class));
        
        tab3.setIndicator(TAB_ITEM_3).setContent(
        		new Intent(this, JujiaActivity.class));
        
        tab4.setIndicator(TAB_ITEM_4).setContent(
        		new Intent(this, WatchTimeSettingActivity.class));
        
        //系统设置tab
        Intent intent = new Intent();  
        // Only the settings tab gets an extra; the receiving activity must read it by this same
        // "viewController" key.
        intent.putExtra("viewController", "TabViewActivity");  
        intent.setClass(this, SettingActivity.class); 
        tab5.setIndicator(TAB_ITEM_5).setContent(intent);

        // The first tab added becomes the current one, so MainActivity is what shows when the
        // screen opens, before any radio change.
        tabHost.addTab(tab1);
        tabHost.addTab(tab2);
        tabHost.addTab(tab3);
        tabHost.addTab(tab4);
        tabHost.addTab(tab5);
        
        
        //记录打开的activities
        ExitApplication.getInstance().addActivity(this); 
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The view is looked up again on every change; findViewById on the activity searches the
		// whole window, custom title included.
		TextView tab_tiltle = (TextView)findViewById(R.id.tabbar_tv);//标签工具条(自定义)
		// Each case sets the title and then the tab. For example, checking main_tab_gps shows
		// tabbar_item_title_3 and the JujiaActivity tab; an id not listed changes nothing.
		switch (checkedId) {		
		case R.id.main_tab_index: //菜单列表
		    tab_tiltle.setText(getResources().getString(R.string.tabbar_item_title_1));
		    tabHost.setCurrentTabByTag(TAB_ITEM_1);
		    break;
		case R.id.main_tab_health: //健康列表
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
		case R.id.main_tab_settings: //系统设置
			tab_tiltle.setText(getResources().getString(R.string.tabbar_item_title_5));
			tabHost.setCurrentTabByTag(TAB_ITEM_5);
			break;
		}
	}
}
