package watch.xiaoxin.sd.tabbar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.Calendar;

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

public class RemindListViewActivity extends WXXBaseActivity {
	
	private EditText dateEt = null;
	private EditText timeET = null;
	private EditText messageET = null;
	private ImageView prev_btn;
	/**
	 * Set only by getPhoneHandeler from the first JSON element's "Num"; it stays null until that
	 * lookup succeeds.
	 */
	private String phone;
	private SmsManager smsManager = null;
	private ProgressDialog mProessdia = null;
	/**
	 * The five zero-padded parts written by setDate and setTime; sendMessage reads these fields
	 * rather than the text boxes, so text typed directly into dateEt or timeET is not what gets
	 * sent.
	 */
	private String yearStr = null;
	private String monthStr = null;
	private String dayStr = null;
	private String hourStr = null;
	private String minuteStr = null;
	private String userName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView and setFeatureInt after it, or the
		// custom title is not applied; requesting the feature after the content is set throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		setContentView(R.layout.remind_list_view);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_7); 
		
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
		
		// Runs on every start, so coming back to this screen resets the date and time to now and
		// fetches the phone number again.
		initParm();
		mProessdia.show();
		new Thread(getPhoneRun).start();
	}

	//设置日期弹出对话框的监听器
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,  int dayOfMonth) {
			setDate(year, monthOfYear, dayOfMonth);
		}
	};
	
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			setTime(hourOfDay,minute);
		}
	};
	
	/**
	 * month is zero-based, as delivered by Calendar and DatePicker: month 8 becomes "09" and month
	 * 9 becomes "10"; day 5 becomes "05".
	 */
	private void setDate(int year,int month,int day){
		yearStr = String.valueOf(year);
		if(month < 9)
			monthStr = "0" + String.valueOf(month+1);
		else
			monthStr = String.valueOf(month+1);
		if(day<10)
			dayStr = "0" + String.valueOf(day);
		else
			dayStr = String.valueOf(day);
		dateEt.setText(yearStr + "-" + monthStr + "-" + dayStr);
	}
	
	/**
	 * Expects a 24-hour value, matching HOUR_OF_DAY and the 24-hour picker; hour 7 and minute 5
	 * give "07:05".
	 */
	private void setTime(int hour,int minute){
		if (hour < 10)
			hourStr = "0" + String.valueOf(hour);
		else
			hourStr = String.valueOf(hour);
		if(minute<10)
			minuteStr = "0" + String.valueOf(minute);
		else
			minuteStr = String.valueOf(minute);
		timeET.setText(hourStr + ":" + minuteStr);
	}
	
	private void initParm(){
		messageET	 = (EditText)findViewById(R.id.remindText);
		dateEt = (EditText)findViewById(R.id.et_date);
		timeET = (EditText)findViewById(R.id.et_time);
		//得到当前的日期
		Calendar calendar = Calendar.getInstance();
		int initYear = calendar.get(Calendar.YEAR);
		int initMonth = calendar.get(Calendar.MONTH);
		int initDay = calendar.get(Calendar.DAY_OF_MONTH);
		int initHour = calendar.get(Calendar.HOUR_OF_DAY);
		int initMinute = calendar.get(Calendar.MINUTE);
		
		setDate(initYear,initMonth,initDay);
		setTime(initHour,initMinute);
		
		userName = getApplication().getSharedPreferences("setting", MODE_PRIVATE).getString("userName", "");
		
		// The dialog is built only on the first start and reused on later ones.
		if (mProessdia == null) mProessdia = ProgressShow.showProgressDia(RemindListViewActivity.this, "请稍候...");
	}
	
	/**
	 * Opens the picker at today's date, not at the value chosen earlier; the result reaches
	 * setDate through mDateSetListener.
	 */
	public void chooseDate(View v){
		//当前的日期
		Calendar calendar = Calendar.getInstance();
		int nowYear = calendar.get(Calendar.YEAR);
		int nowMonth = calendar.get(Calendar.MONTH);
		int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(this, mDateSetListener, nowYear, nowMonth, nowDay).show();
	}
	
	public void chooseTime(View v){
		//当前的时间
		Calendar calendar = Calendar.getInstance();
		int nowHour = calendar.get(Calendar.HOUR_OF_DAY);;
		int nowMinute = calendar.get(Calendar.MINUTE);
		
		new TimePickerDialog(this, mTimeSetListener, nowHour, nowMinute, true).show();
	}
	
	/**
	 * Checks run in order: empty text, then a missing phone number, then text longer than 20 chars
	 * (String.length counts UTF-16 units). Only when all three pass is the SMS sent.
	 */
	public void sendMessage(View v){
		//获取短信管理器类
		smsManager = SmsManager.getDefault();
		String content = messageET.getText().toString();
		if (content.equals("")){
			Toast.makeText(this, "请输入提醒内容！", Toast.LENGTH_LONG).show();
		} 
		else if (phone == null || phone.equals("")){
			Toast.makeText(this, "没有手表sim卡号码，请确认网络是否正常和是否已设置手表号码！", Toast.LENGTH_LONG).show();
		} 
		else if(content.length() > 20){
			Toast.makeText(getApplicationContext(), "输入的提醒内容请不要超过20个字符", Toast.LENGTH_SHORT).show();
		}
		else{
			//发送日程提醒的短信
			//格式为：TODOSET 年月日时分 + "0" + 提醒内容
			String message = "TODOSET " + yearStr + monthStr + dayStr + hourStr + minuteStr + "0" +content;
			// No sent or delivery PendingIntents are passed, so nothing here learns whether the
			// SMS went out; the dialog below appears right after this call.
			smsManager.sendTextMessage(phone, null, message, null, null);
			//提示已经发送
			AlertDialog.Builder builder = new AlertDialog.Builder(RemindListViewActivity.this);
			builder.setMessage("恭喜你，提醒信息发送成功！");
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming the dialog closes the reminder screen.
					finish();
				}
					
			});
			builder.create().show();
		}
	}
	
	
	/**
	 * Performs the HTTP GET off the UI thread. The jsonString parameter is the URL-encoded,
	 * single-quoted JSON carrying modle NUMSOS, method 2 and the user name. A null ResponseBean is
	 * passed on as a null obj.
	 */
	private Runnable getPhoneRun = new Runnable() {
		public void run() {
			Looper.prepare();
			Message message = new Message();
			String jsonStr="{'modle':'NUMSOS','method':'2','username':'"+userName+"'}";
			// URLEncoder.encode(String) with no charset argument uses the platform's default
			// charset.
			String uri = WXXConstants.SETTIME_URL + "/WatchWeb/getdata.jsp?jsonString="+URLEncoder.encode(jsonStr);
			ResponseBean resBean = WXXHttpUtils.httpGetData(getApplicationContext(), uri, null);
			String jsonResult = resBean == null ? null : resBean.content;
			message.obj = jsonResult;
			getPhoneHandeler.sendMessage(message);
		}
		
	};
	
	/**
	 * Built during construction on the main thread, so handleMessage runs there, and it can
	 * dismiss the dialog and show toasts.
	 */
	private Handler getPhoneHandeler = new Handler() {
		public void handleMessage(Message message) {
			mProessdia.dismiss();
			if (message.obj != null) {
				try {
					JSONArray jsonArray = new JSONArray(message.obj.toString());
					// Expects a JSON array whose element 0 carries "Num"; a parse failure is only
					// printed, and phone keeps its earlier value.
					JSONObject jsonItem = jsonArray.getJSONObject(0);
					phone = jsonItem.getString("Num").trim();
				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	
}
