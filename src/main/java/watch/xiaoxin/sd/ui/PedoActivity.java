/*
 * Hosts the pedometer screen as a tab container with a data-list tab and a chart tab, a custom
 * title bar, and a popup menu for moving to other measurement screens. onCreate builds the tabs
 * and registers pedoHandler with the application under PAGE_EXERCISE, so pedometer messages for
 * that page reach this screen through the handler. A PEDO_COMMAND_CODE message shows the received
 * data in DialogActivity, started with request code 1003. When that dialog returns,
 * onActivityResult broadcasts PEDO_REFRESH so the tab activities can reload. A DIALOG_CANCEL_CODE
 * message, posted 30 seconds after the progress dialog opens, acts as a request timeout.
 */
package watch.xiaoxin.sd.ui;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.util.CustomPopMenu;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.OnCustomMenuClickListener;
import watch.xiaoxin.sd.util.WXXConstants;

/**
 * 步履数据信息界面
 * 
 * 使用的handler，PedoActivity.pedoHandler
 */

public class PedoActivity extends TabActivity {

    private static final String TAG = "PedoActivity";

    private TabHost myTabhost;// 分类标签

    private TextView titleTV; // 标题区

    private ImageView firstBtn; // 第一部分按钮

    private ImageView secondBtn; // 第二部分按钮

    private CustomPopMenu menu; // 右部弹出菜单

    private ProgressDialog progDialog; // 加载处理框

    private LinearLayout noDataLy; // 没有历史数据时显示界面

    /**
     * Keeps loadTabInfo from adding the two tabs a second time; onCreate sets it to true right
     * after building them.
     */
    private boolean hasDataFlag = false; // 是否已拥有数据界面

    /**
     * 数据处理处理类
     * 
     */
    Handler pedoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages come from the application, which holds this handler under PAGE_EXERCISE,
            // and from the delayed timeout message posted by showProgressDialog.
            switch (msg.what) {
                case WXXConstants.PEDO_COMMAND_CODE: { // 接收到步履数据集合,更新主页面
                    if (progDialog != null) {
                        progDialog.dismiss();
                        // Removing the pending timeout stops the DIALOG_CANCEL_CODE branch from
                        // showing the timeout hint after data has already arrived.
                        pedoHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
                    }

                    // 第一次获取到数据，则更新界面
                    if (!hasDataFlag) {
                        hasDataFlag = true;
                        myTabhost.setVisibility(View.VISIBLE);
                        noDataLy.setVisibility(View.GONE);
                        loadTabInfo();
                    }

                    Object data = msg.obj;

                    // 弹出接收到的数据提示框
                    Intent intent = new Intent();
                    intent.setClass(PedoActivity.this, DialogActivity.class);
                    // msg.obj is joined to the hint by string concatenation, so a null payload
                    // appears as the text null.
                    intent.putExtra("Message", PedoActivity.this.getString(R.string.pedo_received_hint) + data);
                    // Request code 1003 is matched in onActivityResult, which sends the refresh
                    // broadcast once the user closes this dialog.
                    startActivityForResult(intent, 1003);
                    break;
                }

                case WXXConstants.DIALOG_CANCEL_CODE: { // 提示请求超时
                    // The hint is shown only when a progress dialog has been created; without one
                    // the timeout message does nothing.
                    if (progDialog != null) {
                        progDialog.dismiss();

                        // 提示
                        Intent intent = new Intent();
                        intent.setClass(PedoActivity.this, DialogActivity.class);
                        intent.putExtra("Message", getString(R.string.sendmsg_hintinfo));
                        startActivity(intent);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    // 弹出菜单的点击监听事件
    OnCustomMenuClickListener listener = new OnCustomMenuClickListener() {
        @Override
        public void onMenuItemClick(int position) {
            Intent intent = new Intent();

            // Positions are the popup menu's item indexes; each listed branch starts its target
            // and then finishes this activity, so Back does not return here, and positions not
            // listed do nothing.
            switch (position) {
                case 0: // 首页
                    intent.setClass(getApplicationContext(), MainActivity.class);
                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity in the task and
                    // closes the activities above it instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    finish();
                    break;

                case 1: // 脉率
                    intent.setClass(getApplicationContext(), PulseActivity.class);
                    startActivity(intent);

                    finish();
                    break;

                case 3: { // 体温
                    intent.setClass(getApplicationContext(), TempActivity.class);
                    startActivity(intent);

                    finish();
                    break;
                }
                case 4: { // 湿度
                    intent.setClass(getApplicationContext(), HumidityActivity.class);
                    startActivity(intent);

                    finish();
                    break;
                }
                case 5: { // 居家
                    intent.setClass(getApplicationContext(), JujiaActivity.class);
                    startActivity(intent);

                    finish();
                    break;
                }
                case 6: { // 实时数据
                    intent.setClass(getApplicationContext(), ShiShiShuJuActivity.class);
                    startActivity(intent);

                    finish();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 标题区改为自定义模式
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // requestWindowFeature has to run before setContentView or Android throws; the custom
        // title layout itself can only be applied after the content is set.
        setContentView(R.layout.tabdata_ly);

        // 进行TabActivity窗口的初始化
        myTabhost = this.getTabHost();

        // 加载标签信息
        loadTabInfo();
        hasDataFlag = true;

        // 设置自定义标题区
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_0_1);
        titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText(R.string.exercise_name_t);
        firstBtn = (ImageView) findViewById(R.id.first_btn);
        firstBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PedoActivity.this.finish();
                // Calling overridePendingTransition right after finish makes the close use the
                // left-to-right slide animations.
                PedoActivity.this.overridePendingTransition(R.anim.in_lefttoright, R.anim.out_righttoleft);
            }
        });

        // 右部按钮点击后，进入设置界面
        secondBtn = (ImageView) findViewById(R.id.second_btn);
        secondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();

                intent.setClass(getApplicationContext(), SettingActivity.class);
                startActivity(intent);

            }
        });

        // 菜单初始化
        menu = new CustomPopMenu(getApplicationContext(), listener);

        // 注册Handler
        WXXApplication app = (WXXApplication) getApplication();
        // setCurrPage marks this page as current and addHandler maps PAGE_EXERCISE to pedoHandler;
        // onResume repeats setCurrPage so the mark is restored whenever this screen returns to the
        // front.
        app.setCurrPage(WXXConstants.PAGE_EXERCISE);
        app.addHandler(WXXConstants.PAGE_EXERCISE, pedoHandler);

        // 添加Activity便于整体退出
        ExitApplication.getInstance().addActivity(this);
    }

    /**
     * 加载Tab页信息
     */
    private void loadTabInfo() {
        Intent intent;

        // 1. 步履数据信息
        intent = new Intent();
        intent.setClass(this, PedoDataListActivity.class);
        // Each tab embeds an activity through its content intent; the tab tag and the indicator
        // text are the same localized string.
        myTabhost.addTab(myTabhost.newTabSpec(getString(R.string.datalist_t))
                .setIndicator(createTabView(getString(R.string.datalist_t))).setContent(intent));

        // 2. 步履图表信息
        intent = new Intent();
        intent.setClass(this, PedoChartlineActivity.class);
        myTabhost.addTab(myTabhost.newTabSpec(getString(R.string.statistics_t))
                .setIndicator(createTabView(getString(R.string.statistics_t))).setContent(intent));
    }

    /**
     * 由布局文件取得布局上的TextView，然后设置titleStr，最终返回一个View
     * 
     * @param titleStr String 布局上TextView上的值
     * @return View
     */
    private View createTabView(String titleStr) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied here.
        View myView = inflater.inflate(R.layout.tabbar_ly, null);
        TextView tabTv = (TextView) myView.findViewById(R.id.tab_tv);
        tabTv.setText(titleStr);
        return myView;
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((WXXApplication) getApplication()).setCurrPage(WXXConstants.PAGE_EXERCISE);
    }

    /**
     * 启动绑定输入页面
     */
    public void goBindingInputActivity() {
        Intent intent = new Intent();
        // Starts the phone-number input screen on top of this one without finishing it.
        intent.setClass(this, InputPhoneNumActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 调用startActivityForResult方法启动activity，然后返回才会执行本方法
     * 1003：步履数据提示框返回，发送刷新步履数据列表广播
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode and data are ignored, so any return from the 1003 dialog, including Back,
        // sends PEDO_REFRESH, which PedoChartlineActivity receives to reload its chart.
        if (requestCode == 1003) {
            // 发送更新步履数据广播
            Intent intent = new Intent();
            intent.setAction(WXXConstants.PEDO_REFRESH);
            sendBroadcast(intent);
        }
    }

    /**
     * 提示加载框
     */
    private void showProgressDialog() {
        // The last two arguments make the dialog not indeterminate and cancelable, so the user can
        // close it with Back before the timeout.
        progDialog = ProgressDialog.show(this, this.getString(R.string.common_hint_t), this.getString(R.string.waitmessage),
                false, true);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        Message msg = new Message();
        msg.what = WXXConstants.DIALOG_CANCEL_CODE;
        // After 30000 ms (30 s) this message dismisses the dialog and shows the send-message hint,
        // unless a PEDO_COMMAND_CODE message arrives first and removes it.
        pedoHandler.sendMessageDelayed(msg, 30000);
    }
}
