/*
 * Base for the app's screens: it registers each one with ExitApplication, starts other screens,
 * and manages one shared progress dialog. showProgressDialog opens a spinner and schedules a
 * DIALOG_CANCEL_CODE message to the caller's handler 8 seconds later. That handler must dismiss
 * progressDialog itself when the code arrives. onDestroy dismisses it in any case.
 */
package watch.xiaoxin.sd.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import watch.icare.sd.R;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.WXXConstants;

public class WXXBaseActivity extends Activity {

    private static final String TAG = "WXXBaseActivity";

    private static final int PHONE_NUM_INPUT_REQ = 5100;

    /**
     * Holds only the latest dialog, since each showProgressDialog call replaces it.
     */
    public ProgressDialog progressDialog;

    /**
     * Callback the list screen uses to reload the readings for a given date string.
     */
    public interface GetDataAction {
        public void doAction(String dateStr);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy(){
        cancelProgressDialog();
        super.onDestroy();
    }

    public void onClick(View v){

    }

    public void goBindingInputActivity(){
        Intent intent = new Intent();
        intent.setClass(this, InputPhoneNumActivity.class);
        this.startActivity(intent);
    }

    public void startDestActivity(Class<?> c) {
        Intent intent = new Intent();
        intent.setClass(this, c);
        this.startActivity(intent);
    }

    public void showProgressDialog(Handler progressHandler){
        progressDialog = ProgressDialog.show(this,
                this.getString(R.string.common_hint_t),
                this.getString(R.string.waitmessage), false, true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置定时器，超时关闭对话框
        Message msg = new Message();
        msg.what = WXXConstants.DIALOG_CANCEL_CODE;
        // The timeout is not cancelled here; the caller's handler removes it when loading
        // finishes.
        progressHandler.sendMessageDelayed(msg, 8000);  
    }

    public void cancelProgressDialog(){
        if(progressDialog!=null){
            progressDialog.dismiss();  
        }
    }

}
