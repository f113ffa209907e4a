/*
 * Lets the user view and change the watch's phone number kept on the server. Each time the
 * activity starts, getNumTextRun fetches the current number and SOS text on a worker thread, and
 * getNumTextHandeler, created on the main thread, fills the field. saveNum checks the edited
 * number and starts upNumTextRun, which sends it back along with the kept SOS text;
 * upNumTextHandeler then reports the result. Both requests use userName from the "setting"
 * preferences and share one progress dialog, which is shown before each request and dismissed by
 * its handler.
 */
package watch.xiaoxin.sd.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import watch.icare.sd.R;
import watch.xiaoxin.sd.domain.ResponseBean;
import watch.xiaoxin.sd.net.WXXHttpUtils;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.ProgressShow;
import watch.xiaoxin.sd.util.WXXConstants;

public class InputWatchPhoneNumActivity extends WXXBaseActivity {
	private ImageView prev_btn;

	private EditText numET = null;
	private ProgressDialog mProessdia = null;
	/**
	 * sosText stays null until a fetch returns a second array element with "Sos"; while it is null
	 * the save request leaves out the SosText parameter.
	 */
	private String userName = null, sosText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置使用自定义的 title Bar
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.inputwpn_ly);
		this.getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_8);
		//设置自定义的 title Bar 的相关属性
		prev_btn = (ImageView) findViewById(R.id.prev_btn);
		prev_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * onStart runs on every return to the foreground, so the number is fetched again each time the
	 * screen becomes visible, not only on first creation.
	 */
	@Override
	public void onStart() {
		super.onStart();
		initParm();
		mProessdia.dismiss();
		mProessdia.show();
		new Thread(getNumTextRun).start();
	}

	private void initParm() {

		ExitApplication.getInstance().addActivity(this);
		numET = (EditText) findViewById(R.id.numText);
		// The null check keeps a single dialog across repeated onStart calls.
		if (mProessdia == null) mProessdia = ProgressShow.showProgressDia(this, "请稍候...");
		userName = this.getApplication()
				.getSharedPreferences("setting", Context.MODE_PRIVATE)
				.getString("userName",
						"");

	}

	// 子线程，查询手表号码
	private Runnable getNumTextRun = new Runnable() {
		@SuppressWarnings("deprecation")
		public void run() {
			// Each run is on a fresh thread, so prepare is called once per thread; results still
			// reach the UI because the handler fields were created on the main thread and post to
			// its looper.
			Looper.prepare();

			Message message = new Message();
			// The query is a JSON string with 'modle' NUMSOS and 'method' 2, URL-encoded into the
			// jsonString parameter; an empty userName is sent as it is.
			String jsonStr = "{'modle':'NUMSOS','method':'2','username':'" + userName + "'}";
			String uri =
					WXXConstants.SETTIME_URL + "/WatchWeb/getdata.jsp?jsonString="
							+ URLEncoder.encode(jsonStr);
			ResponseBean resBean = WXXHttpUtils.httpGetData(getApplicationContext(), uri, null);
			// A null response bean becomes a null obj, which the handler treats as a network
			// failure.
			String jsonResult = resBean == null ? null : resBean.content;
			message.obj = jsonResult;
			getNumTextHandeler.sendMessage(message);
		}
	};

	private Handler getNumTextHandeler = new Handler() {
		public void handleMessage(Message message) {
			// dismiss the progress dialog

			mProessdia.dismiss();

			// The reply must be a JSON array whose first element has "Num" and whose second has
			// "Sos". If the second element is missing, the number is already shown but sosText
			// keeps its previous value, and the exception is only printed.
			if (message.obj != null) {
				try {
					JSONArray jsonArray = new JSONArray(message.obj.toString());
					JSONObject jsonItem = jsonArray.getJSONObject(0);
					numET.setText(jsonItem.getString("Num").trim());
					jsonItem = jsonArray.getJSONObject(1);
					sosText = jsonItem.getString("Sos").trim();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	public void saveNum(View v) {
		//手机号码的校验
		Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$");
		// The pattern accepts exactly 11 digits that start with 1 followed by a digit from 3 to 9.
		// 13000000000 passes, 12000000000 fails on the second digit, and 1300000000 fails on
		// length. Nothing is sent when the check fails.
		if (p.matcher(numET.getText().toString()).matches()) {
			mProessdia.show();
			new Thread(upNumTextRun).start();
		} else {
			Toast.makeText(getApplicationContext(), "号码格式不正确", Toast.LENGTH_SHORT)
					.show();
		}
	}

	// 保存电话号码
	private Runnable upNumTextRun = new Runnable() {
		@SuppressWarnings("deprecation")
		public void run() {

			Looper.prepare();

			try {
				Message message = new Message();
				String upNumText = numET.getText().toString();
				String uri = WXXConstants.SETTIME_URL + "/WatchWeb/updateNumSos.jsp"
						+ "?Num=" + URLEncoder.encode(upNumText)
						+ (sosText == null ? "" : "&SosText=" + URLEncoder.encode(sosText))
						+ "&username=" + URLEncoder.encode(userName)
						+ "&from=app";
				ResponseBean resBean = WXXHttpUtils.httpGetData(getApplicationContext(), uri, null);
				// If no bean comes back, this dereference throws; the catch then sends an empty
				// message whose null obj shows the network-error toast.
				String returnData = resBean.content;
				message.obj = returnData;
				upNumTextHandeler.sendMessage(message);
			} catch (Exception e) {
				Log.i("erro", e.toString());
				upNumTextHandeler.sendEmptyMessage(0);
			}
		}
	};

	private Handler upNumTextHandeler = new Handler() {
		public void handleMessage(Message message) {
			mProessdia.dismiss();
			// Only a reply whose trimmed body is exactly "YES" counts as success; any other text
			// falls through to the toast.
			if (message.obj != null && message.obj.toString().trim().equals("YES")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(InputWatchPhoneNumActivity.this);
				builder.setMessage("恭喜你，设置成功");
				builder.setTitle("提示");
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming the success dialog closes this screen.
						InputWatchPhoneNumActivity.this.finish();
					}
				});
				builder.create().show();
			} else {
				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

}
