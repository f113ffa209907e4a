/*
 * Handles temperature-and-humidity readings coming from the device and from the server.
 * processTempMsg splits a device payload into humidity, temperature and difference, stores it
 * through CommonDBOpt, then routes a formatted string to the page WXXApplication reports as
 * current, or posts a notification. The query methods fetch response text over HTTP with the saved
 * access token and signal failures to an optional Handler. The list methods parse that text as a
 * JSON array of TempDataBean; the refresh variant also keeps only one day's records, while the
 * daily variant keeps every record.
 */
package watch.xiaoxin.sd.action;

import android.content.Context;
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
import watch.xiaoxin.sd.domain.ResponseBean;
import watch.xiaoxin.sd.domain.TempDataBean;
import watch.xiaoxin.sd.net.WXXHttpUtils;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class TempAction {
	private static final String TAG = "TempAction";
	
	/**
	 * Answers through CommonDBOpt.existTempData; processTempMsg stores its records with
	 * CommonDBOpt.insertTempData.
	 */
	public static boolean isTempDataExist(Context context) {
		return CommonDBOpt.existTempData(context);
	}
	
	
	public static void processTempMsg(String msg) {
		if (msg!=null) {						
			int msgLen = msg.length();
			int minLen = WXXConstants.TEMP_COMMAND_PARSER.length() + WXXConstants.END_COMMAND_PARSER.length();
			// Input no longer than TEMP_COMMAND_PARSER plus END_COMMAND_PARSER is ignored without
			// a log; input not ending in the end marker is logged and dropped.
			if (msgLen > minLen) {						
				if (msg.lastIndexOf(WXXConstants.END_COMMAND_PARSER) != msgLen - WXXConstants.END_COMMAND_PARSER.length()) {
					Log.i(TAG,"msg format error!");
				}
				else {
					// Drops the first five and last three characters, then trims the rest when it
					// is not empty.
					String content = msg.substring(5, msgLen - 3);
					
					if (content!=null && !"".equals(content)) {
						content = content.trim();
					}				
					
					TempDataBean data = new TempDataBean();
					data.content = content;
					
					String[] values = content.split(",");					
					// At least three comma-separated fields are required; extra fields are
					// ignored, and fewer means the reading is logged and discarded without
					// storing.
					if (values.length<3) {
						Log.i(TAG,"temp msg format error!");
					}
					else {							
						try {
							// Humidity and temperature lose their last character before parsing,
							// e.g. "45%,26.5C,1.2" gives humidity 45.0, temp 26.5 and tempdiff
							// 1.2; each field falls back to 0 on its own, so one bad field keeps
							// the others.
							data.humidity = Double.valueOf(values[0].substring(0, values[0].length()-1));
						}
						catch(Exception e) {
							data.humidity = 0;
						}
						try {
							data.temp = Double.valueOf(values[1].substring(0, values[1].length()-1));
						}
						catch(Exception e) {
							data.temp = 0;
						}						
						try {
							data.tempdiff = Double.valueOf(values[2]);
						}
						catch(Exception e) {
							data.tempdiff = 0;
						}
						
						
						// The record is stamped with the phone's time at receipt, not a time from
						// the message.
						Date currDate = WXXUtils.getNow();
						data.datatime = currDate.getTime();
						data.dateInfo = WXXUtils.dateToStr(currDate);
						data.timeInfo = WXXUtils.getTimeShort(currDate);
						// The application is reached through WXXUtils.activity, so while it is
						// null nothing is stored or shown.
						if (WXXUtils.activity!=null) {
							WXXApplication app = (WXXApplication)WXXUtils.activity.getApplication();
							// Stored before routing, so the record is kept whichever branch below
							// runs.
							CommonDBOpt.insertTempData(app.getApplicationContext(), data);
							
							// The PAGE_SHISHISHUJU page gets both values, tagged with
							// TEMP_COMMAND_CODE in arg2, e.g. "26.5" plus the sheshidu_t string
							// plus ",45.0%"; without a registered Handler the same values go to a
							// notification.
							if (WXXConstants.PAGE_SHISHISHUJU.equals(app.getCurrPage())) {
								Handler handler = app.getHandlerByPageId(app.getCurrPage());
								if (handler != null) {
									Message message = new Message();
									message.what = WXXConstants.SHISHISHUJU_PROCESS_CODE;
									message.arg2 = WXXConstants.TEMP_COMMAND_CODE;
									message.obj = data.temp + app.getString(R.string.sheshidu_t) 												
												  + "," + data.humidity + "%";
									handler.sendMessage(message);
								}
								else {
									String msgNotifiy = app.getString(R.string.temp_received_hint) + data.temp + app.getString(R.string.sheshidu_t) + 
											"\n" + app.getString(R.string.humidity_received_hint) + data.humidity + "%";
									CommonAction.showNotification(app, msgNotifiy);
								}
							}
							else if (WXXConstants.PAGE_HUMIDITY.equals(app.getCurrPage())) {
								Handler handler = app.getHandlerByPageId(app.getCurrPage());
								if (handler != null) {
									Message message = new Message();
									message.what = WXXConstants.HUMIDITY_COMMAND_CODE;							
									message.obj = data.humidity + "%";
									handler.sendMessage(message);
								}
								else {
									String msgNotifiy = app.getString(R.string.humidity_received_hint) + data.humidity + "%";
									CommonAction.showNotification(app, msgNotifiy);
								}
							}
							else {
								// Any other page is notified with the trimmed raw payload rather
								// than the parsed values.
								String msgNotifiy = app.getString(R.string.temp_received_hint) + content;
								CommonAction.showNotification(app, msgNotifiy);
							}
						}
					}
				}
			}
		}
	}	
	
	
	/**
	 * Returns the body on 200, the JSON Message field on 400, and null otherwise; a null response
	 * sends what 1500 and a 401 sends what 1401 to handler when it is not null.
	 */
	public static String queryTempInfosByDate(Context context,Handler handler,String strDate) {
		
		String responseStr = null;
		
		// strDate is appended as given, without URL encoding.
		String urlStr = WXXConstants.SERVER_URL + "/api/Temperature/Daily?date=" + strDate;
		
		// A missing token is sent as an empty string rather than skipping the request.
		String tokenId = context.getSharedPreferences("setting",Context.MODE_PRIVATE).getString("access_token", "");
		ResponseBean resp = WXXHttpUtils.httpGetData(context, urlStr,tokenId);
		if (resp==null) {						
			if (handler!=null) {
				Message msg = new Message();
				msg.what = 1500;
				handler.sendMessage(msg);
			}
		}
		else {
			if (resp.retCode==200) {				
				responseStr = resp.content;
			}
			else if (resp.retCode==400) {
				try {
					JSONObject jsonObj = new JSONObject(resp.content);
					responseStr = jsonObj.getString("Message");
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			else if (resp.retCode==401) {
				if (handler!=null) {
					Message msg = new Message();
					msg.what = 1401;
					handler.sendMessage(msg);
				}				
			}
		}
		return responseStr;
	}	
	
	
	/**
	 * Always returns a list; a failed request leaves it empty, and a JSONException while parsing
	 * keeps only the records read before it.
	 */
	public static ArrayList<TempDataBean> queryTempDataForLst(Context context,Handler handler,String strDate) {
		ArrayList<TempDataBean> List = new ArrayList<TempDataBean>();
		/*-------获取json数据--------*/
		String data = queryTempInfosByDate(context,handler,strDate);					
		if (data==null || "".equals(data)) {
			return List;			
		}
		else {			
			/*-----解析数据------*/
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                // The body must be a bare JSON array; a 400 Message string fails here and is
                // caught below.
                JSONArray jsonArray = new JSONArray(data);
                for(int i=0;i<jsonArray.length();i++) {											
                    JSONObject objItem = jsonArray.getJSONObject(i);	
                    TempDataBean bean = new TempDataBean();
                    String createTime = objItem.getString("CreatedOn");							

                    try {
                            // CreatedOn is cut by position: characters 0-9 give the date, 11-15
                            // HH:mm and 11-18 HH:mm:ss for sdf in the default time zone; a short
                            // or malformed value only loses these fields, and the record is still
                            // added.
                            bean.dateInfo = createTime.substring(0, 10);
                            bean.timeInfo = createTime.substring(11, 16);
                            Date d = sdf.parse(bean.dateInfo + " " + createTime.substring(11, 19));
                            bean.datatime = d.getTime();
                    }
                    catch(Exception e) {
                            Log.d(TAG, e.getMessage());
                    }
                    // Temperature and difference go through WXXUtils.formatDouble with 1 as its
                    // second argument, while humidity is truncated to an int, e.g. 45.9 becomes
                    // 45.
                    bean.temp = WXXUtils.formatDouble(objItem.getDouble("Temperature"),1);
                    bean.humidity = (int)objItem.getDouble("Humidity");
                    bean.tempdiff = WXXUtils.formatDouble(objItem.getDouble("Difftemp"),1);
                    bean.dataType = objItem.getString("Datatype");

                    List.add(bean);
                }				
            } 
            catch (JSONException e) {					
                e.printStackTrace();
            }
		}						
		return List;
	}

	/**
	 * 根据精确到秒的时间格式（yyyy-MM-dd HH:mm:ss）获取刷新需要的温湿度数据
	 * @param context
	 * @param handler
	 * @param datetimeStr
	 * @return
	 */
	public static String queryTempFromTime(Context context,Handler handler,String datetimeStr) {
		String responseStr = null;
		// Same status handling as queryTempInfosByDate, but the start time is URL-encoded and
		// take=288 is added.
		String urlStr = WXXConstants.SERVER_URL + "/api/Temperature/DailyRefresh?refreshFromTime=" + URLEncoder.encode(datetimeStr) + "&take=288";
		String tokenId = context.getSharedPreferences("setting",Context.MODE_PRIVATE).getString("access_token", "");
		ResponseBean resp = WXXHttpUtils.httpGetData(context, urlStr,tokenId);
		if (resp==null) {						
			if (handler!=null) {
				Message msg = new Message();
				msg.what = 1500;
				handler.sendMessage(msg);
			}
		}
		else {
			if (resp.retCode==200) {				
				responseStr = resp.content;
			}
			else if (resp.retCode==400) {
				try {
					JSONObject jsonObj = new JSONObject(resp.content);
					responseStr = jsonObj.getString("Message");
				} 
				catch (JSONException e) {
					e.printStackTrace();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			else if (resp.retCode==401) {
				if (handler!=null) {
					Message msg = new Message();
					msg.what = 1401;
					handler.sendMessage(msg);
				}				
			}
		}
		return responseStr;
	}
		
	
	/**
	 * 根据时间（精确到秒的时间格式yyyy-MM-dd HH:mm:ss），刷新的温湿度数据 
	 * @param context 内容对象
	 * @param handler 用来发送提示信息的handler句柄，如果为null，无操作。
	 * @param dateTimeStr 
	 * @return
	 */
	public static ArrayList<TempDataBean> queryRefreshTempDataForLst(Context context,Handler handler,String dateTimeStr) {
		ArrayList<TempDataBean> List = new ArrayList<TempDataBean>();
		String data = queryTempFromTime(context,handler,dateTimeStr);					
		if (data==null || "".equals(data)) {
			return List;			
		}
		else {
			// Taken outside the try, so dateTimeStr needs at least ten characters; its yyyy-MM-dd
			// prefix is compared with each record's first ten CreatedOn characters.
			String currentDate = dateTimeStr.substring(0, 10);
			/*-----解析数据------*/
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                JSONArray jsonArray = new JSONArray(data);
                for(int i=0;i<jsonArray.length();i++) {											
                    JSONObject objItem = jsonArray.getJSONObject(i);	
                    TempDataBean bean = new TempDataBean();
                    String createTime = objItem.getString("CreatedOn");
                    try {
                    		bean.createTime = createTime;
                            bean.dateInfo = createTime.substring(0, 10);
                            //获取等于指定时间该天的数据
                            if (!currentDate.equals(bean.dateInfo)) {
                            	// Returns at the first record from another day, keeping only the
                            	// leading run of same-day records even if matching ones follow.
                            	return List;
                            }
                            
                            bean.timeInfo = createTime.substring(11, 16);
                            Date d = sdf.parse(bean.dateInfo + " " + createTime.substring(11, 19));
                            bean.datatime = d.getTime();
                    }
                    catch(Exception e) {
                            Log.d(TAG, e.getMessage());
                    }
                    // A missing numeric or Datatype field throws JSONException, ending parsing
                    // with the records gathered so far.
                    bean.temp = WXXUtils.formatDouble(objItem.getDouble("Temperature"),1);
                    bean.humidity = (int)objItem.getDouble("Humidity");
                    bean.tempdiff = WXXUtils.formatDouble(objItem.getDouble("Difftemp"),1);
                    bean.dataType = objItem.getString("Datatype");

                    List.add(bean);
                }				
            } 
            catch (JSONException e) {					
                e.printStackTrace();
            }	
            catch(Exception e) {
            }
		}						
		return List;
	}
	
}
