/*
 * Handles pulse-rate data in two ways. A pushed pulse message is parsed into one integer rate,
 * stored in the local database with the current time, and passed to the live-data page handler or
 * shown as a notification. The server's pulse Daily and DailyRefresh endpoints are also queried
 * and their JSON arrays parsed into PulseDataBean lists. Both query methods read access_token from
 * the "setting" SharedPreferences and map status codes to a result string or a handler message.
 * Each list method calls its query method first.
 */
package watch.xiaoxin.sd.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import watch.icare.sd.R;
import watch.xiaoxin.sd.db.CommonDBOpt;
import watch.xiaoxin.sd.domain.PulseDataBean;
import watch.xiaoxin.sd.domain.ResponseBean;
import watch.xiaoxin.sd.net.WXXHttpUtils;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class PulseAction {

	private static final String TAG = "PulseAction";

	public static boolean isPulseDataExist(Context context) {
		return CommonDBOpt.existPulseData(context);
	}

	/**
	 * Accepts only a non-null message longer than the pulse prefix plus the end marker that ends
	 * exactly in the end marker. The body is then cut with fixed offsets of 6 and 3, not the
	 * constants' lengths.
	 */
	public static void processPulseMsg(String msg) {
		if (msg != null) {
			int msgLen = msg.length();
			int minLen = WXXConstants.PULSE_COMMAND_PARSER.length() + WXXConstants.END_COMMAND_PARSER.length();
			if (msgLen > minLen) {
				int endIndex = msg.lastIndexOf(WXXConstants.END_COMMAND_PARSER);
				if (endIndex != msgLen - WXXConstants.END_COMMAND_PARSER.length()) {
					Log.i(TAG, "msg format error!");
				} else {
					String content = msg.substring(6, msgLen - 3).trim();
					if (content != null && !"".equals(content)) {
						content = content.trim();
					}
					PulseDataBean data = new PulseDataBean();
					data.content = content;
					// A body that is not a plain integer is still stored, with pulseCount -1; e.g.
					// "72" gives 72 and "7a" gives -1.
					try {
						data.pulseCount = Integer.valueOf(content);
					} catch (Exception exp) {
						data.pulseCount = -1;
					}
					// The timestamp comes from the phone clock at handling time.
					Date currDate = WXXUtils.getNow();
					data.datatime = currDate.getTime();
					data.dateInfo = WXXUtils.dateToStr(currDate);
					data.timeInfo = WXXUtils.getTimeShort(currDate);

					// Without an activity, the reading is neither stored nor shown.
					if(WXXUtils.activity != null) {
						WXXApplication app = (WXXApplication) WXXUtils.activity.getApplication();
						// insert to db
						CommonDBOpt.insertPulseData(app.getApplicationContext(), data);
						// Only the live-data page with a registered handler gets the body, tagged
						// with PULSE_COMMAND_CODE in arg2. Otherwise a notification shows the hint
						// text plus the body.
						if(WXXConstants.PAGE_SHISHISHUJU.equals(app.getCurrPage())) {
							Handler handler = app.getHandlerByPageId(app.getCurrPage());
							if(handler != null) {
								Message message = new Message();
								message.what = WXXConstants.SHISHISHUJU_PROCESS_CODE;
								message.arg2 = WXXConstants.PULSE_COMMAND_CODE;
								message.obj = content;
								handler.sendMessage(message);
								
							}  else {
								String msgNotifiy = app.getString(R.string.pulse_received_hint) + content;
								CommonAction.showNotification(app, msgNotifiy);
							}
						} else {
							// show notification
							String msgNotifiy = app.getString(R.string.pulse_received_hint) + content;
							CommonAction.showNotification(app, msgNotifiy);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the body on 200, or the JSON "Message" field on 400; returns null otherwise. If a
	 * handler is given, it receives what=1500 when there is no response and what=1401 on 401.
	 */
	public static String queryPulseInfosByDate(Context context,
			Handler handler, String strDate) {
		String pulseInfoStr = null;
		String url = WXXConstants.SERVER_URL + "/api/pulse/Daily?date=" + strDate;
		SharedPreferences setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String token = setting.getString("access_token", "");
		ResponseBean data = WXXHttpUtils.httpGetData(context, url, token);
		if(data == null) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = 1500;
				handler.sendMessage(msg);
			}
		} else {
			if (data.retCode == 200) {
				pulseInfoStr = data.content;
			} else if (data.retCode == 400) {
				try {
					JSONObject json = new JSONObject(data.content);
					pulseInfoStr = json.getString("Message");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (data.retCode == 401) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = 1401;
					handler.sendMessage(msg);
				}
			}
		}
		
		return pulseInfoStr;
	}


	/**
	 * Uses the same status mapping, but asks DailyRefresh for up to 288 records starting at the
	 * URL-encoded datetimeStr.
	 */
	public static String queryPulseFromTime(Context context, Handler handler,
			String datetimeStr) {
		String pulseInfoStr = null;
		String url = WXXConstants.SERVER_URL + "/api/pulse/DailyRefresh"
				+ "?refreshFromTime=" + URLEncoder.encode(datetimeStr) + "&take=288";
		SharedPreferences setting = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String token = setting.getString("access_token", "");
		ResponseBean data = WXXHttpUtils
				.httpGetData(context, url, token);
		if (data == null) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = 1500;
				handler.sendMessage(msg);
			}
		} else {
			if (data.retCode == 200) {
				pulseInfoStr = data.content;
			} else if (data.retCode == 400) {
				try {
					JSONObject json = new JSONObject(data.content);
					pulseInfoStr = json.getString("Message");
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (data.retCode == 401) {
				if (handler != null) {
					Message msg = new Message();
					msg.what = 1401;
					handler.sendMessage(msg);
				}
			}
		}
		return pulseInfoStr;
	}

	/**
	 * Builds beans from the day's array. createTime keeps the raw CreatedOn string, and the date
	 * and time fields are cut at fixed positions. Any JSON or other error stops the loop and
	 * returns the beans gathered so far.
	 */
	public static ArrayList<PulseDataBean> queryPulseDataForLst(Context context,
			Handler handler, String strDate) {
		ArrayList<PulseDataBean> pulseDataLst = new ArrayList<PulseDataBean>();
		String pulseInfoStr = queryPulseInfosByDate(context, handler,
				strDate);
		if (pulseInfoStr != null && !"".equals(pulseInfoStr)) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			JSONArray pulseArray;
			try {
				pulseArray = new JSONArray(pulseInfoStr);
				for (int i = 0; i < pulseArray.length(); i++) {
					JSONObject objItem = pulseArray.getJSONObject(i);
					PulseDataBean dataBean = new PulseDataBean();
					int rate = objItem.getInt("Rate");
					if (rate == 0) { // 如果值为零，不显示
						continue;
					}
					String createTime = objItem.getString("CreatedOn");
					// A CreatedOn too short or unparsable is logged, leaving the later time fields
					// unset; the bean is still added.
					try {
						dataBean.createTime = createTime;
						dataBean.dateInfo = createTime.substring(0, 10);
						dataBean.timeInfo = createTime.substring(11, 16);
						Date d = sdf.parse(dataBean.dateInfo + " "
								+ createTime.substring(11, 19));
						dataBean.datatime = d.getTime();
					} catch (Exception exp) {
						Log.d("PulseAction", exp.getMessage());
					}

					dataBean.pulseCount = rate;
					dataBean.flag = objItem.getString("Flag");
					dataBean.dataType = objItem.getString("Datatype");
					pulseDataLst.add(dataBean);
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			} catch (Exception exp) {
				Log.e(TAG, exp.getMessage());
			}
		}
		return pulseDataLst;
	}

	/**
	 * The first 10 characters of dateTimeStr set the required day; a shorter string is logged and
	 * gives an empty list.
	 */
	public static ArrayList<PulseDataBean> queryRefreshPulseDataForLst(
			Context context, Handler handler, String dateTimeStr) {
		ArrayList<PulseDataBean> pulseDataLst = new ArrayList<PulseDataBean>();
		String pulseInfoStr = queryPulseFromTime(context, handler,
				dateTimeStr);
		if (pulseInfoStr != null && !"".equals(pulseInfoStr)) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			JSONArray pulseArray;
			try {
				String currentDate = dateTimeStr.substring(0, 10);
				pulseArray = new JSONArray(pulseInfoStr);
				for (int i = 0; i < pulseArray.length(); i++) {
					JSONObject objItem = pulseArray.getJSONObject(i);
					PulseDataBean dataBean = new PulseDataBean();
					int rate = objItem.getInt("Rate");
					if (rate == 0) { // 如果值为零，不显示
						continue;
					}
					String createTime = objItem.getString("CreatedOn");
					try {
						dataBean.createTime = createTime;
						dataBean.dateInfo = createTime.substring(0, 10);
						// The first record from a different day ends the loop, so no later record
						// is read.
						if (!currentDate.equals(dataBean.dateInfo)) {
							break;
						}
						dataBean.timeInfo = createTime.substring(11, 16);
						Date d = sdf.parse(dataBean.dateInfo + " "
								+ createTime.substring(11, 19));
						dataBean.datatime = d.getTime();
					} catch (Exception exp) {
						Log.d("PulseAction", exp.getMessage());
					}

					// Rate is read again here and matches the nonzero rate checked above.
					dataBean.pulseCount = objItem.getInt("Rate");
					dataBean.flag = objItem.getString("Flag");
					dataBean.dataType = objItem.getString("Datatype");
					pulseDataLst.add(dataBean);
				}
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			} catch (Exception exp) {
				Log.e(TAG, exp.getMessage());
			}
		}
		return pulseDataLst;
	}

}
