/*
 * Shows pulse data in two tabs, a data list and a chart, inside a TabActivity with a custom title
 * bar. pulseHandler is registered with the application under PAGE_PULSE. On PULSE_COMMAND_CODE it
 * dismisses any progress dialog and opens DialogActivity with the received value; when that dialog
 * returns, onActivityResult broadcasts PULSE_REFRESH. A pop-up menu listener opens other
 * activities and finishes this one.
 */
package watch.xiaoxin.sd.ui;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class PulseActivity extends TabActivity {
    private static final String TAG = "PluseActivity";

    private ImageView firstBtn;
    private ImageView secondBtn;
    private TextView titleTV;
    private CustomPopMenu menu;
    private TabHost myTabhost;
    /**
     * Set only by showProgressDialog; both pulseHandler branches check it for null before
     * dismissing.
     */
    private ProgressDialog progressDialog;
    /**
     * Guards loadTabInfo so it is not called again once the tabs are loaded.
     */
    private boolean hasDataFlag = false;
    private LinearLayout noDataLy;

    /**
     * The application keeps this handler under PAGE_PULSE, so messages can be sent to it from
     * outside this activity; it handles them on the main thread.
     */
    Handler pulseHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case WXXConstants.PULSE_COMMAND_CODE:

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        // Cancels the 30-second timeout that showProgressDialog queued, so the
                        // no-reply hint does not appear after data has arrived. This happens only
                        // when a dialog exists.
                        pulseHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
                    }
                    Log.d(TAG, "dialog dismiss!");
                    // onCreate sets hasDataFlag once it has loaded the tabs, so they are not
                    // added a second time here.
                    if(!hasDataFlag) {
                        hasDataFlag = true;
                        myTabhost.setVisibility(View.VISIBLE);
                        noDataLy.setVisibility(View.GONE);
                        loadTabInfo();
                    }
                    // msg.obj is joined to the hint text through string concatenation, so its
                    // toString is shown, and a null object shows as "null".
                    Object data = msg.obj;

                    Intent intent = new Intent();
                    intent.setClass(PulseActivity.this, DialogActivity.class);
                    intent.putExtra("Message", PulseActivity.this.getString(R.string.pulse_received_hint)
                            + data);
                    // Request code 1000 is what onActivityResult checks before broadcasting
                    // PULSE_REFRESH.
                    startActivityForResult(intent, 1000);

                    break;
                // Timeout branch, reached 30 s after showProgressDialog unless PULSE_COMMAND_CODE
                // removed the message first. It shows the sendmsg_hintinfo text only when a dialog
                // had been created.
                case WXXConstants.DIALOG_CANCEL_CODE:

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        Intent intent1 = new Intent();
                        intent1.setClass(PulseActivity.this, DialogActivity.class);
                        intent1.putExtra("Message", PulseActivity.this.getString(R.string.sendmsg_hintinfo));
                        PulseActivity.this.startActivity(intent1);

                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Each handled position opens its activity and finishes this one. Position 0 uses
     * FLAG_ACTIVITY_CLEAR_TOP so that an existing MainActivity in the task is reused and the
     * activities above it are cleared. Position 1 and any value outside 0 and 2–6 do nothing.
     */
    OnCustomMenuClickListener listener = new OnCustomMenuClickListener() {

        @Override
        public void onMenuItemClick(int position) {
            Intent intent = new Intent();
            switch (position) {
                case 0:
                    intent.setClass(getApplicationContext(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    intent.setClass(getApplicationContext(), PedoActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 3:
                    intent.setClass(getApplicationContext(), TempActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 4:
                    intent.setClass(getApplicationContext(), HumidityActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 5:
                    intent.setClass(getApplicationContext(), JujiaActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 6:
                    intent.setClass(getApplicationContext(), ShiShiShuJuActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to come before setContentView. The title layout
        // itself is applied later with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.tabdata_ly);
        myTabhost = getTabHost();
        loadTabInfo();
        hasDataFlag = true;
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_0_1);
        titleTV = (TextView) this.findViewById(R.id.title_tv);
        titleTV.setText(R.string.pulse_name_t);
        firstBtn = (ImageView) this.findViewById(R.id.first_btn);
        firstBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                PulseActivity.this.finish();
                // Applies the slide animation to the finish just requested.
                PulseActivity.this.overridePendingTransition(R.anim.in_lefttoright, R.anim.out_righttoleft);
            }
        });
        secondBtn = (ImageView) this.findViewById(R.id.second_btn);
        secondBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), SettingActivity.class);
                PulseActivity.this.startActivity(intent);
            }

        });

        menu = new CustomPopMenu(this.getApplicationContext(), listener);
        WXXApplication app = (WXXApplication) this.getApplication();
        app.setCurrPage(WXXConstants.PAGE_PULSE);
        // Registers pulseHandler under the same key as the current page, which ties incoming pulse
        // messages to this activity.
        app.addHandler(WXXConstants.PAGE_PULSE, pulseHandler);
        ExitApplication.getInstance().addActivity(this);

    }

   /**
    * Each call adds both tabs again. Each tab's tag and label is a localized string, and its
    * content is an Intent that starts the list or chart activity inside the tab.
    */
   private void loadTabInfo() {
        Intent tabIntent1 = new Intent();
        tabIntent1.setClass(PulseActivity.this, PulseDataListActivity.class);
        myTabhost.addTab(myTabhost.newTabSpec(PulseActivity.this.getString(R.string.datalist_t))
                .setIndicator(createTabView(PulseActivity.this.getString(R.string.datalist_t)))
                .setContent(tabIntent1));

        Intent tabIntent2 = new Intent();
        tabIntent2.setClass(PulseActivity.this, PulseChartlineActivity.class);
        myTabhost.addTab(myTabhost.newTabSpec(PulseActivity.this.getString(R.string.statistics_t))
                .setIndicator(createTabView(PulseActivity.this.getString(R.string.statistics_t)))
                .setContent(tabIntent2));
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * Builds the indicator view for one tab from tabbar_ly, with tabName as its only text.
     */
    private View createTabView(String tabName) {
        // 定义Tab页面效果
        View view = LayoutInflater.from(this).inflate(R.layout.tabbar_ly, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_tv);
        tv.setText(tabName);
        return view;
    }

    @Override
    protected void onResume() {
        // Marks pulse as the current page again each time this activity returns to the foreground,
        // since other screens set their own page.
        super.onResume();
        ((WXXApplication) this.getApplication()).setCurrPage(WXXConstants.PAGE_PULSE);
    }

    public void goBindingInputActivity() {

        Intent intent = new Intent();
        intent.setClass(this, InputPhoneNumActivity.class);
        this.startActivity(intent);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code counts, so the refresh broadcast is sent however DialogActivity was
        // closed.
        if (requestCode == 1000) {
            Intent intent = new Intent();
            intent.setAction(WXXConstants.PULSE_REFRESH);
            sendBroadcast(intent);
            Log.d(TAG, "send PULSE_REFRESH..........");
        }

    }

    /**
     * Opens a cancelable spinner dialog (indeterminate false, cancelable true) and queues
     * DIALOG_CANCEL_CODE after 30000 ms as a timeout. It synchronizes on the activity.
     */
    private synchronized void showProgressDialog() {

        this.progressDialog = ProgressDialog.show(this, PulseActivity.this.getString(R.string.common_hint_t),
                PulseActivity.this.getString(R.string.waitmessage), false, true);

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        Message msg = new Message();
        msg.what = WXXConstants.DIALOG_CANCEL_CODE;
        pulseHandler.sendMessageDelayed(msg, 30000L);
    }

}
