/*
 * Loads and saves the SOS text message that the server keeps for the user's watch. On start, a
 * background GET with the same NUMSOS query fills the text box from array element 1's "Sos" and
 * keeps element 0's "Num" in watchNum. saveSos checks the text and then starts a second background
 * GET to updateNumSos.jsp, which sends the text together with watchNum and userName. Each request
 * reports back through its own Handler, which dismisses the shared progress dialog and then either
 * updates the screen or shows a network-error toast.
 */
package watch.xiaoxin.sd.tabbar;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import watch.icare.sd.R;
import watch.xiaoxin.sd.domain.ResponseBean;
import watch.xiaoxin.sd.net.WXXHttpUtils;
import watch.xiaoxin.sd.ui.WXXBaseActivity;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.ProgressShow;
import watch.xiaoxin.sd.util.WXXConstants;

public class SosTextSettingActivity extends WXXBaseActivity {

	private EditText sosET = null;
	private ImageView prev_btn;
	private ProgressDialog mProessdia = null;
	private String userName = null;
	private String watchNum = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		setContentView(R.layout.sostext_activity);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_6); 
		
		prev_btn = (ImageView)findViewById(R.id.prev_btn);
		
		prev_btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	public void onStart(){
		super.onStart();
		// Runs on every start, so sosET, the progress dialog and userName are looked up again each
		// time the screen becomes visible.
		initParm();
		mProessdia.dismiss();
		mProessdia.show();
		new Thread(getSosTextRun).start();//获取SOS求救短信内容
	}
	
	private Runnable getSosTextRun = new Runnable() {
		public void run() {
			Looper.prepare();
			Message message = new Message();
			String jsonStr="{'modle':'NUMSOS','method':'2','username':'"+userName+"'}";
			String uri = WXXConstants.SETTIME_URL + "/WatchWeb/getdata.jsp?jsonString="+URLEncoder.encode(jsonStr);
			ResponseBean resBean = WXXHttpUtils.httpGetData(getApplicationContext(), uri, null);
			String jsonResult = resBean == null ? null : resBean.content;
			message.obj = jsonResult;
			getSosTextHandeler.sendMessage(message);
		}
		
	};
	
	private Handler getSosTextHandeler = new Handler() {
		public void handleMessage(Message message) {
			mProessdia.dismiss();
			if (message.obj != null) {
				try {
					JSONArray jsonArray = new JSONArray(message.obj.toString());
					// Element 1 supplies the SOS text and element 0 the watch number; an array
					// that is too short throws JSONException, which is printed, and the text box
					// and watchNum keep their earlier values.
					JSONObject jsonItem = jsonArray.getJSONObject(1);
					sosET.setText(jsonItem.getString("Sos").trim());
					jsonItem = jsonArray.getJSONObject(0);
					watchNum =  jsonItem.getString("Num").trim();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void initParm(){
		ExitApplication.getInstance().addActivity(this);
		sosET = (EditText)findViewById(R.id.sosText);
		mProessdia = ProgressShow.showProgressDia(SosTextSettingActivity.this, "请稍候...");
		userName = getApplication().getSharedPreferences("setting", MODE_PRIVATE).getString("userName", "");
	}
	
	/**
	 * Accepts between 1 and 10 chars; empty and over-long text each get their own toast, and no
	 * request is made.
	 */
	public void saveSos(View v){
		// 先判断用户是否把内容设置好
		if (sosET.getText().toString().equals("")) 
		{
			Toast.makeText(getApplicationContext(), "请输入求救短信内容", Toast.LENGTH_SHORT).show();
		} 
		else if(sosET.getText().toString().length() > 10)
		{
			Toast.makeText(getApplicationContext(), "输入的求救短信内容请不要超过10个字符", Toast.LENGTH_SHORT).show();
		}
		else{
			mProessdia.show();
			new Thread(upSosTextRun).start();
		}
	}
	
	private Runnable upSosTextRun = new Runnable() {
		public void run() {
			Looper.prepare();
			try {
				Message message = new Message();
				String upSosText = sosET.getText().toString();
				// The Num parameter is left out while watchNum is null. For example, with no
				// number loaded the query is just SosText, username and from=app.
				String uri =WXXConstants.SETTIME_URL + "/WatchWeb/updateNumSos.jsp?"+(watchNum == null ? "" : "Num="+URLEncoder.encode(watchNum)+"&")+"SosText="+URLEncoder.encode(upSosText)+"&username="+URLEncoder.encode(userName)+"&from=app";
				ResponseBean resBean = WXXHttpUtils.httpGetData(getApplicationContext(), uri, null);
				// A null ResponseBean throws here; the catch below then sends message 0 with a
				// null obj, which the handler reports as a network error.
				String returnData = resBean.content;
				message.obj = returnData;
				upSosTextHandeler.sendMessage(message);
			} catch (Exception e) {
				Log.i("erro", e.toString());
				upSosTextHandeler.sendEmptyMessage(0);
			}
		}
		
	};
	
	private Handler upSosTextHandeler = new Handler() {
		public void handleMessage(Message message) {
			mProessdia.dismiss();
			// Only a body that trims to exactly "YES" counts as success; anything else, including
			// a null obj, shows the network-error toast.
			if (message.obj != null && message.obj.toString().trim().equals("YES")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SosTextSettingActivity.this);
				builder.setMessage("恭喜你，设置成功");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						finish();
					}
					
				});
				builder.create().show();
			}else{
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	
	};
	
}
