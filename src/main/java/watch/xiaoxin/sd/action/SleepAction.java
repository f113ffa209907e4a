/*
 * Receives sleep-related readings from the device and from the server. processSleepMsg checks a
 * raw device string, stores it as a pulse record through CommonDBOpt, then hands it to the
 * PAGE_SHISHISHUJU page's Handler or posts a notification, based on the page and Handler
 * registered in WXXApplication. The two query methods fetch response text over HTTP with the token
 * saved in the "setting" preferences, reporting failures to an optional Handler. The two list
 * methods call them and parse that text into SleepDataBean lists.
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
import watch.xiaoxin.sd.domain.PulseDataBean;
import watch.xiaoxin.sd.domain.ResponseBean;
import watch.xiaoxin.sd.domain.SleepDataBean;
import watch.xiaoxin.sd.net.WXXHttpUtils;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class SleepAction {
	
	private static final String TAG = "PulseAction";
	
	/**
	 * Answers by asking CommonDBOpt.existPulseData; processSleepMsg stores its records with
	 * CommonDBOpt.insertPulseData.
	 */
	public static boolean isSleepDataExist(Context context) {
		
		return CommonDBOpt.existPulseData(context);
	}
	
	
	/**
	 * 处理睡眠信息
	 * @param msg
	 */
	public static void processSleepMsg(String msg) {
		if (msg!=null) {						
			int msgLen = msg.length();
			int minLen = WXXConstants.PULSE_COMMAND_PARSER.length() + WXXConstants.END_COMMAND_PARSER.length();
			
			if (msgLen > minLen) {						
				// Input that is no longer than the prefix and end marker combined is ignored
				// silently, and input whose last END_COMMAND_PARSER is not exactly at the end is
				// logged and dropped.
				if (msg.lastIndexOf(WXXConstants.END_COMMAND_PARSER) != msgLen - WXXConstants.END_COMMAND_PARSER.length()) {
					Log.i(TAG,"msg format error!");
				}
				else {
					// Cuts off the first six and last three characters; for a 12-character message
					// the payload is characters 6 to 8.
					String content = msg.substring(6, msgLen - 3).trim();
					if (content!=null && !"".equals(content)) {
						content = content.trim();
					}				
					
					PulseDataBean data = new PulseDataBean();
					data.content = content;
					
					try {
						// A non-numeric payload is still stored, with pulseCount -1 and the raw
						// text kept in content.
						data.pulseCount = Integer.valueOf(content);
					}
					catch(Exception e) {
						data.pulseCount = -1;
					}
					Date currDate = WXXUtils.getNow();
					data.datatime = currDate.getTime();
					data.dateInfo = WXXUtils.dateToStr(currDate);
					data.timeInfo = WXXUtils.getTimeShort(currDate);
					// The application is reached through WXXUtils.activity, so while it is null
					// the reading is neither stored nor shown.
					if (WXXUtils.activity!=null) {
						WXXApplication app = (WXXApplication)WXXUtils.activity.getApplication();
						CommonDBOpt.insertPulseData(app.getApplicationContext(), data);
						
						// Only the PAGE_SHISHISHUJU page receives the value in-app, and only if it
						// registered a Handler through addHandler; every other case falls back to
						// a notification.
						if (WXXConstants.PAGE_SHISHISHUJU.equals(app.getCurrPage())) {
							Handler handler = app.getHandlerByPageId(app.getCurrPage());
							if (handler!=null) {
								Message message = new Message();
								message.what = WXXConstants.SHISHISHUJU_PROCESS_CODE;
								message.arg2 = WXXConstants.PULSE_COMMAND_CODE;
								message.obj = content;
								handler.sendMessage(message);							
							}
							else {
								String msgNotifiy = app.getString(R.string.pulse_received_hint) + content;
								CommonAction.showNotification(app, msgNotifiy);
							}
						}
						else {
							String msgNotifiy = app.getString(R.string.pulse_received_hint) + content;
							CommonAction.showNotification(app, msgNotifiy);
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Returns the body on HTTP 200, the Message field of the JSON body on 400, and null otherwise;
	 * a null response sends what 1500 and a 401 sends what 1401 to handler when it is not null.
	 */
	public static String querySleepInfosByDate(Context context,Handler handler,String strDate) {
		
		String responseStr = null;
		
		// Name and token default to empty strings, so the request is still sent when nothing has
		// been saved.
		String userName = context.getSharedPreferences("setting",Context.MODE_PRIVATE).getString("userName", "");
		String jsonStr = "{'modle':'SLEEP','method':'1','username':'"+userName+"','date':'"+strDate+"'}";
		// The parameters travel as one URL-encoded JSON-like string with single-quoted keys in the
		// jsonString parameter, against SETTIME_URL rather than SERVER_URL.
		String urlStr = WXXConstants.SETTIME_URL + "/WatchWeb/getdata.jsp?jsonString=" + URLEncoder.encode(jsonStr);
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
	 * 根据精确到秒的时间格式（yyyy-MM-dd HH:mm:ss）获取刷新需要的数据
	 * @param context
	 * @param handler
	 * @param datetimeStr
	 * @return
	 */
	public static String querySleepFromTime(Context context,Handler handler,String datetimeStr) {
		String responseStr = null;
		// Same status handling as querySleepInfosByDate, but against DailyRefresh with the
		// URL-encoded start time and take=288.
		String urlStr = WXXConstants.SERVER_URL + "/api/pulse/DailyRefresh?refreshFromTime=" + URLEncoder.encode(datetimeStr) + "&take=288";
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
	 * 获取睡眠数据
	 * @param context
	 * @return
	 */
	public static ArrayList<SleepDataBean> querySleepDataForLst(Context context,Handler handler,String strDate) {
		ArrayList<SleepDataBean> List = new ArrayList<SleepDataBean>();		
		/*-------获取json数据--------*/
		String data = querySleepInfosByDate(context,handler,strDate);				
		// "NO" counts as no data; a 400 Message string goes on to the parser, fails there and
		// leaves the list empty.
		if (data==null || "".equals(data) || "NO".equals(data)) {
			return List;			
		}
		else {
			/*-----解析数据------*/
			data = data.trim();
			if (data!=null && data.length()>0) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(data);
					// A field missing from any item throws, which ends the loop but keeps the
					// items already added.
					JSONArray jsonArray = jsonObj.getJSONArray("result");					

					
					for(int i=0;i<jsonArray.length();i++) {
											
						JSONObject objItem = jsonArray.getJSONObject(i);	

						SleepDataBean bean = new SleepDataBean();								

						String id = objItem.getString("ID");
						String Datatype = objItem.getString("Datatype");
						String Percentage = objItem.getString("Percentage")+"%";
						String CreatedOn = objItem.getString("CreatedOn");
						String startTime = objItem.getString("Timestart");
						String endTime = objItem.getString("Timeend");
						Log.i("time", CreatedOn);
						
						try {
							bean.ID = id;
							bean.createTime = CreatedOn;
							bean.timeEnd = endTime;
							// timeSpan keeps the first five characters of each time, e.g.
							// "22:30:00" and "06:45:00" give "22:30-06:45", and it is the
							// duplicate key below.
							bean.timeSpan = startTime.substring(0, 5)+"-"+endTime.substring(0, 5);
							bean.Datatype = Datatype;
							bean.Percentage = Percentage;
							
						}
						catch(Exception e) {
							Log.d(TAG, e.getMessage());
						}
						//如果List有数据，遍历，是否有重复时间
						if(List.size()!=0){
							int count=0;
							for(int j=0;j<List.size();j++){
								
								if(bean.timeSpan.trim().equals(List.get(j).timeSpan.trim())){
									count++;
								}
							}
							//当时间段是唯一的存储后存储后，防止重复数据
							if(count==0){
								List.add(bean);
							}
						}else{
							List.add(bean);
						}
					
					}				
				} 
				catch (JSONException e) {					
					Log.e(TAG,e.getMessage());
				}	
				catch(Exception e) {
					Log.e(TAG,e.getMessage());
				}
			}
		}		
		
		return List;
	}

	/**
	 * 根据时间（精确到秒的时间的时间格式 yyyy-MM-dd HH:mm:ss）获取刷新的睡眠数据
	 * @param context 内容对象
	 * @param handler 用来发送提示信息的handler句柄，如果为null，无操作。
	 * @param dateTimeStr 
	 * @return
	 */
	public static ArrayList<SleepDataBean> queryRefreshSleepDataForLst(Context context,Handler handler,String dateTimeStr) {
		ArrayList<SleepDataBean> List = new ArrayList<SleepDataBean>();
		// Here the body must be a bare JSON array, and only records from the same day as
		// dateTimeStr are kept.
		String data = querySleepFromTime(context,handler,dateTimeStr);				
		if (data==null || "".equals(data)) {
			return List;			
		}
		else {
			/*-----解析数据------*/
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                String currentDate = dateTimeStr.substring(0, 10);
                JSONArray jsonArray = new JSONArray(data);					
                for(int i=0;i<jsonArray.length();i++) {											
                	JSONObject objItem = jsonArray.getJSONObject(i);	
                	SleepDataBean bean = new SleepDataBean();
            		String createTime = objItem.getString("CreatedOn");
            		
            		try {
            			bean.createTime = createTime;
            			bean.dateInfo = createTime.substring(0, 10);
            			if (!currentDate.equals(bean.dateInfo)) {
            				// Returns at the first record from another day, so matching records
            				// after it are never read.
            				return List;//时间不等于目标时间直接返回
            			}
            			// Characters 11-15 give HH:mm and 11-18 HH:mm:ss whatever sits at index
            			// 10, so a time part of 08:05:30 yields timeInfo "08:05" and a datatime
            			// parsed in the default time zone.
            			bean.timeInfo = createTime.substring(11, 16);
            			Date d = sdf.parse(bean.dateInfo + " " + createTime.substring(11, 19));
            			bean.datatime = d.getTime();
            		}
            		catch(Exception e) {
            			Log.d(TAG, e.getMessage());
            		}
            		
                	bean.Percentage = objItem.getString("Rate");
                	bean.flag = objItem.getString("Flag");
                	bean.dataType = objItem.getString("Datatype");

                	List.add(bean);
                }				
			} 
			catch (JSONException e) {					
				Log.e(TAG,e.getMessage());
			}	
			catch(Exception e) {
				Log.e(TAG,e.getMessage());
			}
		}		
		
		return List;
	}
	
}
