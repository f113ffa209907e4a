/*
 * Shows the settings menu, whose rows each open another screen, plus buttons that log out or exit
 * the app after a confirmation dialog. On creation it shows a progress dialog, fetches device info
 * on a worker thread, and posts the result to settingandler. That handler only closes the dialog
 * again. Whether the custom title bar is used depends on whether the launching Intent carries a
 * "viewController" extra.
 */
package watch.xiaoxin.sd.ui;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.CommonAction;
import watch.xiaoxin.sd.domain.RegisterBean;
import watch.xiaoxin.sd.tabbar.RemindListViewActivity;
import watch.xiaoxin.sd.tabbar.SosTextSettingActivity;
import watch.xiaoxin.sd.util.CommonUtils;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.UpdateManager;
import watch.xiaoxin.sd.util.WXXConstants;

public class SettingActivity extends WXXBaseActivity {

    private static final String TAG = "SettingActivity";
    private LinearLayout wearInfoLly;
    private LinearLayout remindTextLy;
    private LinearLayout sosTextLy;
    private LinearLayout abountUsLy;
    private LinearLayout realDataLy;
    private LinearLayout updateUsLy;
    private LinearLayout watchphonenumLy;
    private Button exitBtn;
    private Button zhuxiao_btn;
    /**
     * Replaced with a new UpdateManager on every tap of the update row.
     */
    private UpdateManager mUpdateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the "viewController" extra is present, the custom title bar is skipped.
        // requestWindowFeature has to precede setContentView, and setFeatureInt has to follow it.
        String preViewController = getIntent().getStringExtra("viewController");
        Log.e("info",""+preViewController);
        if(preViewController==null) requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.setting_ly);
        if(preViewController==null) getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_4);
        wearInfoLly = (LinearLayout) findViewById(R.id.wearInfo_ly);
        // Each row ignores a click when isFastDoubleClickCommon reports a rapid repeat, so a
        // double tap does not open the same screen twice.
        wearInfoLly.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(!CommonUtils.isFastDoubleClickCommon()){
	                Intent intent = new Intent();
	                intent.setClass(getApplicationContext(), WearInfoActivity.class);
	                startActivity(intent);
            	}
            }
        });
        watchphonenumLy = (LinearLayout) findViewById(R.id.watchphonenum_ly);
        watchphonenumLy.setOnClickListener(new OnClickListener() {
        
			@Override
			public void onClick(View v) {
				if(!CommonUtils.isFastDoubleClickCommon()){
					 Intent intent = new Intent();
		             intent.setClass(getApplicationContext(),InputWatchPhoneNumActivity.class);
		             startActivity(intent);
				}
			}
		});
        sosTextLy = (LinearLayout) findViewById(R.id.sostext_ly);
        sosTextLy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(!CommonUtils.isFastDoubleClickCommon()){
	                Intent intent = new Intent();
	                intent.setClass(getApplicationContext(), SosTextSettingActivity.class);
	                startActivity(intent);
            	}
            }
        });
        remindTextLy = (LinearLayout) findViewById(R.id.remindtext_ly);
        remindTextLy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	if(!CommonUtils.isFastDoubleClickCommon()){
	                Intent intent = new Intent();
	                intent.setClass(getApplicationContext(), RemindListViewActivity.class);
	                startActivity(intent);
            	}
            }
        });
        
        realDataLy = (LinearLayout) findViewById(R.id.shishidata_ly);
        realDataLy.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(!CommonUtils.isFastDoubleClickCommon()){
                    Intent intent = new Intent();
                    intent.setClass(SettingActivity.this, ShiShiShuJuActivity.class);
                    startActivity(intent);
                }
            }
        });
        abountUsLy = (LinearLayout) findViewById(R.id.about_ly);
        abountUsLy.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	if(!CommonUtils.isFastDoubleClickCommon()){
            		startDestActivity(AboutUsActivity.class);
            	}
            }
        });
        
        updateUsLy = (LinearLayout) findViewById(R.id.update_ly);
        updateUsLy.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
	        	if(!CommonUtils.isFastDoubleClickCommon()){
	        		// 调用版本检测更新
	        		mUpdateManager = new UpdateManager(SettingActivity.this);
	    	        // Only a true result, meaning already the latest version, gets a message here.
	    	        boolean isLatest=mUpdateManager.checkUpdateInfo();
	    	        if(isLatest==true){
	    	        	Toast.makeText(getApplicationContext(), "当前为最新版本", Toast.LENGTH_LONG).show();
	    	        }
	        	}
            }
        });
        zhuxiao_btn = (Button) findViewById(R.id.zhuxiao_btn);
        zhuxiao_btn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                zhuxiaoSystem();
            }
        });
        exitBtn = (Button) findViewById(R.id.exit_btn);
        exitBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitSystem();
            }
        });
        // The dialog stays up until the worker posts its what=1 message, or until a
        // DIALOG_CANCEL_CODE message arrives.
        showProgressDialog(settingandler);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                // The fetched device info goes into msg.obj and is posted to the UI thread as
                // what=1.
                RegisterBean deviceInfo = CommonAction.getDeviceInfo(getApplicationContext());
                Message msg=new Message();
                msg.what=1;
                msg.obj=deviceInfo;
                settingandler.sendMessage(msg);
            }
        }).start();
        ExitApplication.getInstance().addActivity(this);
    }
    /**
     * Both handled cases only dismiss the progress dialog. The device info in msg.obj is not read.
     */
    Handler settingandler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
                    case WXXConstants.DIALOG_CANCEL_CODE:
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        break;
                default:
                    break;
            }
        };
    };
    /**
     * onStart, onResume and onKeyUp only delegate to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
    /**
     * 退出系统
     */
    private void exitSystem(){
        // Asks for confirmation before exiting. The "否" button does nothing, so that choice just
        // closes the dialog.
        AlertDialog.Builder builder = new Builder(this);
        builder
        .setTitle(getString(R.string.setting_alerttitle_t))
        .setMessage(getString(R.string.exit_app_t))
        .setPositiveButton("是", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Passes this activity to the shared ExitApplication instance, which registered
                // activities join in onCreate.
                ExitApplication.getInstance().exit(SettingActivity.this);
            }
        })
        .setNegativeButton("否", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
               
            }
        }).show();
    }
    /**
     * 注销
     */
    private void zhuxiaoSystem(){
        // Logs out after confirmation. The "否" button only closes the dialog.
        AlertDialog.Builder builder = new Builder(this);
        builder
        .setTitle(getString(R.string.setting_alerttitle_t))
        .setMessage(getString(R.string.zhuxiao_app_t))
        .setPositiveButton("是", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Overwrites access_token in the "setting" preferences with an empty string.
                // commit writes synchronously, so the change is stored before MainActivity starts.
                SharedPreferences sp = getSharedPreferences("setting", MODE_PRIVATE);  
                Editor edit = sp.edit();  
                edit.putString("access_token", "");
                edit.commit();
                Intent mIntent = new Intent();
                mIntent.setClass(getApplicationContext(), MainActivity.class);
                // Uses the same CLEAR_TOP launch and ZHUXIAO_APPLICATION flag as the Back handling
                // in Register3Activity.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mIntent.putExtra("flag", WXXConstants.ZHUXIAO_APPLICATION);
                startActivity(mIntent);
            }
        })
        .setNegativeButton("否", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
               
            }
        }).show();
    }
}
