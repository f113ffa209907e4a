/*
 * Handles step data in two ways. Step messages pushed from the device are turned into a change
 * against a stored baseline, saved in the local database, and passed to the live-data page or
 * shown as a notification. Step records for a day, or for a refresh window, are fetched from the
 * server's Pedometer API and parsed into PedoDataBean lists. Both query methods read access_token
 * from the "setting" SharedPreferences, call WXXHttpUtils.httpGetData, and turn the status code
 * into a result string or a handler message. Each list method calls its matching query method
 * first and parses the JSON array it returns.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import watch.icare.sd.R;
import watch.xiaoxin.sd.db.CommonDBOpt;
import watch.xiaoxin.sd.domain.PedoDataBean;
import watch.xiaoxin.sd.domain.ResponseBean;
import watch.xiaoxin.sd.net.WXXHttpUtils;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class PedoAction {

	private static final String TAG = "PedoAction";

	/**
	 * Checks the local database only; there is no network call.
	 */
	public static boolean isPedoDataExist(Context context) {
		return CommonDBOpt.existPedoData(context);
	}

	/**
	 * A null message, or one not longer than the pedo prefix plus the end marker, is ignored
	 * without logging.
	 */
	public static void processPedoMsg(String msg) {
		if (msg != null) {
			int msgLen = msg.length();
			int minLen = WXXConstants.PEDO_COMMAND_PARSER.length() + WXXConstants.END_COMMAND_PARSER.length();
			if (msgLen > minLen) {
				// The end marker must sit exactly at the end of the message; e.g. with a
				// 3-character marker and a 20-character message, lastIndexOf must return 17,
				// otherwise a format error is logged.
				int endIndex = msg.lastIndexOf(WXXConstants.END_COMMAND_PARSER);
				if (endIndex != msgLen - WXXConstants.END_COMMAND_PARSER.length()) {
					Log.i(TAG, "msg format error!");
				} else {
					// Cuts a fixed 5 characters from the front and 3 from the back rather than
					// using the constants' lengths, so changing either constant means changing
					// these offsets too.
					String content = msg
							.substring(5, msgLen - 3).trim();
					if (content != null && !"".equals(content)) {
						content = content.trim();
					}

					PedoDataBean data = new PedoDataBean();
					data.content = content;

					if("".equals(content)) {
						Log.i(TAG, "pedo parser error!");
					} else if (WXXUtils.activity != null) {
						// The body is comma-separated: field 0 is treated as a cumulative step
						// count and field 1 as an energy value ending in three extra characters.
						String[] values = content.split(",");
						WXXApplication app = (WXXApplication) WXXUtils.activity
								.getApplication();
						List<PedoDataBean> dataList = CommonDBOpt
								.queryPedoDataForList(app.getApplicationContext());
						PedoDataBean lastData = new PedoDataBean();
						// The baseline is the stored row at index 1, not index 0. With fewer than
						// two rows it is a new bean's default values, so the device value is used
						// as received. E.g. a device value of 1200 against a baseline of 1000
						// gives bushu 200.
						if(dataList != null && dataList.size() > 1) {
							lastData = dataList.get(1);
						}
						
						try {
							// Distance is steps times 0.5, e.g. 200 steps gives 100.0. If field 0
							// is missing or not numeric, bushu is set to 0 and distance is not
							// assigned.
							data.bushu = (int) (Long.valueOf(values[0]) - lastData.bushu);
							data.distance = ((int)data.bushu) * 0.5;
						} catch (Exception exp) {
							data.bushu = 0;
						}
						
						try {
							// Drops the last three characters before parsing, e.g. a 7-character
							// field keeps its first 4. The difference from the baseline is
							// truncated to int, and any failure sets energy to 0.
							String tmpStr = values[1].substring(0, values[1].length() - 3); 
							data.energy = (int) (Double.valueOf(tmpStr) - lastData.energy);
						} catch (Exception exp) {
							data.energy = 0;
						}
						
						// Times come from the phone clock when the message is handled, not from
						// the message itself.
						Date currDate = WXXUtils.getNow();
						data.datatime = currDate.getTime();
						data.dateInfo = WXXUtils.dateToStr(currDate);
						data.timeInfo = WXXUtils.getTimeShort(currDate);
						if(WXXUtils.activity != null) {
							// The row is inserted before any routing, so it is stored whether the
							// page receives the data or a notification is shown.
							CommonDBOpt.insertPedoData(
									app.getApplicationContext(), data);
							// Only the live-data page with a registered handler gets the raw body
							// as message.obj, tagged with PEDO_COMMAND_CODE in arg2. In every
							// other case a notification shows the hint text followed by the body.
							if (WXXConstants.PAGE_SHISHISHUJU.equals(app.getCurrPage())) {
								Handler handler = app
										.getHandlerByPageId(app.getCurrPage());
								if (handler != null) {
									Message message = new Message();
									message.what = WXXConstants.SHISHISHUJU_PROCESS_CODE;
									message.arg2 = WXXConstants.PEDO_COMMAND_CODE;
									message.obj = content;
									handler.sendMessage(message);
								} else {
									String msgNotifiy = app
											.getString(R.string.pedo_received_hint)
											+ content;
									CommonAction.showNotification(app,
											msgNotifiy);
								}
							} else {
								String msgNotifiy = app
										.getString(R.string.pedo_received_hint)
										+ content;
								CommonAction.showNotification(app, msgNotifiy);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the HTTP body on 200, or the JSON "Message" field on 400. Returns null when there is
	 * no response, on 401, on any other status, or when a 400 body cannot be parsed. If a handler
	 * is given, it receives what=1500 when there is no response and what=1401 on 401. strDate goes
	 * into the URL unencoded.
	 */
	public static String queryPedoInfosByDate(Context context, Handler handler,
			String strDate) {
		String pedoInfoStr = null;
		String url = WXXConstants.SERVER_URL + "/api/Pedometer/Daily?date=" + strDate;
		SharedPreferences setting = context.getSharedPreferences("setting",Context.MODE_PRIVATE);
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
				pedoInfoStr = data.content;
			} else if (data.retCode == 400) {
				try {
					JSONObject json = new JSONObject(data.content);
					pedoInfoStr = json.getString("Message");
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

		return pedoInfoStr;
	}

	/**
	 * Parses the returned body as a JSON array of records. A null or empty body, or a 400 message
	 * that is not a JSON array, gives an empty list. A JSONException on any item stops parsing and
	 * keeps the beans already added.
	 */
	public static ArrayList<PedoDataBean> queryPedoDataForLst(Context context,
			Handler handler, String strDate) {
		ArrayList<PedoDataBean> pedoDataLst = new ArrayList<PedoDataBean>();
		String pedoInfoStr = queryPedoInfosByDate(context, handler, strDate);
		Log.i("pedolist", String.valueOf(pedoInfoStr));
		if (pedoInfoStr != null && !"".equals(pedoInfoStr)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			JSONArray pedoArray;
			try {
				pedoArray = new JSONArray(pedoInfoStr);
				for (int i = 0; i < pedoArray.length(); i++) {
					JSONObject objItem = pedoArray.getJSONObject(i);
					PedoDataBean dataBean = new PedoDataBean();
					dataBean.bushu = objItem.getInt("Steps");
					String createTime = objItem.getString("CreatedOn");
					// CreatedOn is cut at fixed positions: 0–10 for the date, 11–16 for HH:mm, and
					// 11–19 for HH:mm:ss, which is parsed into datatime. The character at index 10
					// is skipped, so any separator works. A shorter string is logged, later time
					// fields stay unset, and the bean is still added.
					try {
						dataBean.dateInfo = createTime.substring(0, 10);
						dataBean.timeInfo = createTime.substring(11, 16);
						Date d = sdf.parse(dataBean.dateInfo + " " + createTime.substring(11, 19));
						dataBean.datatime = d.getTime();
					} catch (Exception exp) {
						Log.d("PedoAction", exp.getMessage());
					}
					
					dataBean.distance = objItem.getLong("Distance");
					dataBean.energy = objItem.getDouble("CAL");
					dataBean.totalBushu = objItem.getInt("TotalSteps");
					dataBean.totalDistance = objItem.getInt("TotalDistance");
					dataBean.totalEnergy = objItem.getInt("TotalCAL");
					dataBean.dataType = objItem.getString("Datatype");
					
					// Negative step, distance and energy values are raised to 0; the Total fields
					// are kept as received.
					if (dataBean.distance < 0) {
						dataBean.distance = 0;
					}
					if (dataBean.energy < 0) {
						dataBean.energy = 0;
					}
					if (dataBean.bushu < 0) {
						dataBean.bushu = 0;
					}
					pedoDataLst.add(dataBean);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return pedoDataLst;
	}

	/**
	 * Uses the same status handling as queryPedoInfosByDate, but asks the DailyRefresh endpoint
	 * for up to 288 records starting at datetimeStr, which is URL-encoded here.
	 */
	public static String queryPedoFromTime(Context context, Handler handler,
			String datetimeStr) {
		String pedoInfoStr = null;
		String url = WXXConstants.SERVER_URL + "/api/Pedometer/DailyRefresh?refreshFromTime="
				+ URLEncoder.encode(datetimeStr) + "&take=288";
		SharedPreferences setting = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		String token = setting.getString("access_token", "");
		ResponseBean data = WXXHttpUtils.httpGetData(context,
				url, token);
		if (data == null) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = 1500;
				handler.sendMessage(msg);
			}
		} else {
			if (data.retCode == 200) {
				pedoInfoStr = data.content;
			} else if (data.retCode == 400) {
				try {
					JSONObject json = new JSONObject(data.content);
					pedoInfoStr = json.getString("Message");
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

		return pedoInfoStr;
	}
	
	/**
	 * The first 10 characters of dateTimeStr set the day that records must belong to. A string
	 * shorter than that throws inside the try, is logged, and gives an empty list.
	 */
	public static ArrayList<PedoDataBean> queryRefreshPedoDataForLst(
			Context context, Handler handler, String dateTimeStr) {
		ArrayList<PedoDataBean> pedoDataLst = new ArrayList<PedoDataBean>();
		String pedoInfoStr = queryPedoFromTime(context, handler,
				dateTimeStr);
		if (pedoInfoStr != null && !"".equals(pedoInfoStr)) {
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			JSONArray pedoArray;
			try {
				String currentDate = dateTimeStr.substring(0, 10);
				pedoArray = new JSONArray(pedoInfoStr);
				for (int i = 0; i < pedoArray.length(); i++) {
					JSONObject objItem = pedoArray.getJSONObject(i);
					PedoDataBean dataBean = new PedoDataBean();
					dataBean.bushu = objItem.getInt("Steps");
					String createTime = objItem.getString("CreatedOn");
					try {
						dataBean.createTime = createTime;
						dataBean.dateInfo = createTime.substring(0, 10);
						// The first record from another day ends the whole loop, so every record
						// after it is dropped even if it is from the requested day; the server's
						// order decides what is kept.
						if (!currentDate.equals(dataBean.dateInfo)) {
							break;
						}
						dataBean.timeInfo = createTime.substring(11, 16);
						Date d = sdf.parse(dataBean.dateInfo + " "
								+ createTime.substring(11, 19));
						dataBean.datatime = d.getTime();
					} catch (Exception exp) {
						Log.d("PedoAction", exp.getMessage());
					}

					dataBean.distance = objItem.getLong("Distance");
					dataBean.energy = objItem.getDouble("CAL");
					dataBean.totalBushu = objItem.getInt("TotalSteps");
					dataBean.totalDistance = objItem.getInt("TotalDistance");
					dataBean.totalEnergy = objItem.getInt("TotalCAL");
					dataBean.dataType = objItem.getString("Datatype");

					if (dataBean.distance < 0) {
						dataBean.distance = 0;
					}
					if (dataBean.energy < 0) {
						dataBean.energy = 0;
					}
					if (dataBean.bushu < 0) {
						dataBean.bushu = 0;
					}
					pedoDataLst.add(dataBean);
				}
			} catch (JSONException e) {
				// Either catch keeps the beans added before the failing item.
				Log.e(TAG, e.getMessage());
			} catch (Exception exp) {
				Log.e(TAG, exp.getMessage());
			}
		}
		return pedoDataLst;
	}
	
}
