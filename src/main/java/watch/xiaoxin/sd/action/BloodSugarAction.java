/*
 * Receives blood-sugar readings sent by the watch and loads blood-sugar history from the server.
 * processBloodSugarMsg strips the command wrapper and saves the reading through CommonDBOpt. It
 * then hands the value to the live-data page's Handler or posts a notification, using the static
 * WXXUtils.activity to reach the application. queryBloodSugarInfosByDate and
 * queryBloodSugarFromTime send GETs with the stored access_token and report connection and
 * authorisation failures to the given Handler. The two list methods parse those bodies, skip zero
 * readings, and return an empty or partial list on errors.
 */
package watch.xiaoxin.sd.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import watch.icare.sd.R;
import watch.xiaoxin.sd.db.CommonDBOpt;
import watch.xiaoxin.sd.domain.BloodSugarDataBean;
import watch.xiaoxin.sd.domain.ResponseBean;
import watch.xiaoxin.sd.net.WXXHttpUtils;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class BloodSugarAction {
	
	private final static String TAG="BloodSugarAction";

	/**
	 * Reports whether the local blood-sugar data that processBloodSugarMsg inserts has any rows.
	 */
	public static boolean isBloodSugarDataExist(Context ctx){
		return CommonDBOpt.existBloodSugarData(ctx);
	}
	
	public static void processBloodSugarMsg(String msg){
		if(msg!=null){
			int msgLen=msg.length();
			// The message must be strictly longer than the blood-sugar prefix plus the end marker;
			// otherwise it is ignored silently.
			int minLen=WXXConstants.BloodSugar_COMMAND_PARSER.length()+WXXConstants.END_COMMAND_PARSER.length();
			if(msgLen>minLen){
				int lstInd=msg.lastIndexOf(WXXConstants.END_COMMAND_PARSER);
				// Text after the last end marker makes the message invalid; it is then only
				// logged.
				if(lstInd!=(msgLen-WXXConstants.END_COMMAND_PARSER.length())){
					Log.i(TAG, "msg format error!");
				} else {
					// The skipped prefix has the length of the literal "BLOODSUGAR:", which is 11
					// characters, and the last 3 characters are dropped. For a 17-character
					// message the body is characters 11 through 13 before trimming.
					String content=msg.substring("BLOODSUGAR:".length(), msgLen-3).trim();
					if(content!=null&&!"".equals(content)){
						content=content.trim();
					}
					BloodSugarDataBean pdb=new BloodSugarDataBean();
					pdb.content=content;
					
					// Only whole numbers parse; a body such as "5.6" is saved with BloodSugarCount
					// -1 and the text "5.6" in content.
					try{
						pdb.BloodSugarCount=Integer.valueOf(content);						
					} catch(Exception e){
						pdb.BloodSugarCount=-1;
					}
					
					Date currDate=WXXUtils.getNow();
					pdb.datatime=currDate.getTime();
					pdb.dateInfo=WXXUtils.dateToStr(currDate);
					pdb.timeInfo=WXXUtils.getTimeShort(currDate);
					// Without a current activity nothing is saved or shown.
					if(WXXUtils.activity!=null){
						WXXApplication application=(WXXApplication)WXXUtils.activity.getApplication();
						CommonDBOpt.insertBloodSugarData(application.getApplicationContext(), pdb);
						// The value goes in-app only when the live-data page is current and has a
						// Handler; arg2 marks it as blood sugar. In every other case the user gets
						// a notification.
						if(WXXConstants.PAGE_SHISHISHUJU.equals(application.getCurrPage())){
							Handler hd=application.getHandlerByPageId(application.getCurrPage());
							if(hd!=null){
								Message m=new Message();
								m.what=WXXConstants.SHISHISHUJU_PROCESS_CODE;
								m.arg2=WXXConstants.BloodSugar_COMMAND_CODE; 
								m.obj=content;
								hd.sendMessage(m);
							} else {
								String msgNotifiy=application.getString(R.string.BloodSugar_received_hint)+content;
								CommonAction.showNotification(application, msgNotifiy);
							}
						} else {
							String msgNotifiy=application.getString(R.string.BloodSugar_received_hint)+content;
							CommonAction.showNotification(application, msgNotifiy);							
						}
					}
				}
			}		
		}
	}

	/**
	 * Returns the body on 200 and the error "Message" on 400, otherwise null. It sends what=1500
	 * to hd when there is no response and what=1401 on 401, but only when hd is not null. The
	 * query string is the same JSON-like form used for blood pressure, with module BLOODSUGAR.
	 */
	public static String queryBloodSugarInfosByDate(Context context, Handler hd, String strDate){
		String retDat=null;
	
		String userName = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("userName", "");
		String jsonStr = "{'modle':'BLOODSUGAR','method':'1','username':'"+userName+"','date':'"+strDate+"'}";
		String uri = WXXConstants.SETTIME_URL + "/WatchWeb/getdata.jsp?jsonString=" + URLEncoder.encode(jsonStr);
		String access_token = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("access_token", "");
		ResponseBean resp = WXXHttpUtils.httpGetData(context, uri, access_token);
		if (resp == null) {
			// 服务器连接失败！
			if (hd != null) {
				Message msg = new Message();
				msg.what = 1500;
				hd.sendMessage(msg);
			}
		} else if (resp.retCode == HttpURLConnection.HTTP_OK) {
			retDat = resp.content;
		} else if (resp.retCode == HttpURLConnection.HTTP_BAD_REQUEST) {
			try {
				JSONObject jobj = new JSONObject(resp.content);
				String err = jobj.getString("Message");
				retDat = err;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
		} else if (resp.retCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			if (hd != null) {
				Message msg = new Message();
				msg.what = 1401;
				hd.sendMessage(msg);
			}
		}
		return retDat;
	}
	
	/**
	 * Calls the BloodSugar DailyRefresh endpoint for up to 288 records from dateTimeStr, with the
	 * same status-to-result mapping as queryBloodSugarInfosByDate.
	 */
	public static String queryBloodSugarFromTime(Context context, Handler hd, String dateTimeStr){
		String retDat=null;
	
		String uri = WXXConstants.SERVER_URL + "/api/BloodSugar/DailyRefresh?refreshFromTime="+URLEncoder.encode(dateTimeStr)+"&take=288";
		String access_token = context.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("access_token", "");
		ResponseBean resp = WXXHttpUtils.httpGetData(context, uri, access_token);
		if (resp == null) {
			// 服务器连接失败！
			if (hd != null) {
				Message msg = new Message();
				msg.what = 1500;
				hd.sendMessage(msg);
			}
		} else if (resp.retCode == HttpURLConnection.HTTP_OK) {
			retDat = resp.content;
		} else if (resp.retCode == HttpURLConnection.HTTP_BAD_REQUEST) {
			try {
				JSONObject jobj = new JSONObject(resp.content);
				String err = jobj.getString("Message");
				retDat = err;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
		} else if (resp.retCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
			if (hd != null) {
				Message msg = new Message();
				msg.what = 1401;
				hd.sendMessage(msg);
			}
		}
		return retDat;
	}	
	
	/**
	 * Unlike the blood-pressure list, "NO" is not filtered out here. Any non-JSON body, including
	 * a 400 error text, fails to parse and gives an empty list.
	 */
	public static ArrayList<BloodSugarDataBean> queryBloodSugarDataForLst(Context context, Handler hd, String strDate){
		ArrayList<BloodSugarDataBean> List=new ArrayList<BloodSugarDataBean>();
		String data = queryBloodSugarInfosByDate(context, hd, strDate);
		if (data != null && !"".equals(data)) {
			SimpleDateFormat dtFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");			
			try {
				JSONObject jObj=new JSONObject(data);
				// The "result" value is read as a string and parsed again, so it may be a JSON
				// array or a string that holds one.
				JSONArray resultArr=new JSONArray(jObj.getString("result"));
				for (int i = 0; i < resultArr.length(); i++) {
					JSONObject objItem = resultArr.getJSONObject(i);
					BloodSugarDataBean pdb=new BloodSugarDataBean();
					int BloodSugarCount=objItem.getInt("BloodSugar");
					// Records whose BloodSugar is 0 are skipped. A missing or non-numeric
					// BloodSugar throws and ends the loop, keeping the records already added.
					if(BloodSugarCount !=0){
						String createTime=objItem.getString("CreatedOn");
						try {					
							pdb.createTime=createTime;
							pdb.dateInfo=createTime.substring(0, 10);
							pdb.timeInfo=createTime.substring(11, 16);
							// Characters 11 to 18 of CreatedOn are taken as HH:mm:ss, so
							// "...T08:30:15" gives timeInfo "08:30"; a parse failure is only
							// logged and the record is still added.
							Date d=dtFormat.parse(pdb.dateInfo+" "+createTime.substring(11, 19));
							pdb.datatime=d.getTime();
						} catch(Exception e){
							Log.d(TAG, e.getMessage());
						}								
						pdb.BloodSugarCount=BloodSugarCount;
						pdb.dataType=objItem.getString("Datatype");
						List.add(pdb);			
					}
				}// for
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage());
			} catch (Exception e){
				Log.e(TAG, e.getMessage());
			}
		}
		return List;
	}

	/**
	 * Reads the reading from "Rate" rather than "BloodSugar", inside a "result" wrapper as in
	 * queryBloodSugarDataForLst. currentDate is the yyyy-MM-dd prefix of dateTimeStr.
	 */
	public static ArrayList<BloodSugarDataBean> queryRefreshBloodSugarDataForLst(Context context, Handler hd, String dateTimeStr){
		ArrayList<BloodSugarDataBean> List=new ArrayList<BloodSugarDataBean>();
		String data = queryBloodSugarFromTime(context, hd, dateTimeStr);
		if (data != null && !"".equals(data)) {
			SimpleDateFormat dtFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				String currentDate=dateTimeStr.substring(0,10);
				JSONObject jObj=new JSONObject(data);
				JSONArray resultArr=new JSONArray(jObj.getString("result"));
				for (int i = 0; i < resultArr.length(); i++) {
					JSONObject objItem = resultArr.getJSONObject(i);
					BloodSugarDataBean pdb=new BloodSugarDataBean();
					int BloodSugarCount=objItem.getInt("Rate");
					// The zero check comes before the date check, so a zero-valued record from
					// another day is skipped without stopping the scan.
					if(BloodSugarCount !=0 ){
						String createTime=objItem.getString("CreatedOn");
						try{
							pdb.createTime=createTime;
							pdb.dateInfo=createTime.substring(0, 10);
							// The first non-zero record dated other than currentDate ends the
							// method, returning only the records collected before it.
							if(!currentDate.equals(pdb.dateInfo)){
								return List;
							}
							pdb.timeInfo=createTime.substring(11, 16);
							Date d=dtFormat.parse(pdb.dateInfo+" "+createTime.substring(11, 19));
							pdb.datatime=d.getTime();
						} catch(Exception e){
							Log.d(TAG, e.getMessage());
						}
						// Rate is read a second time here and gives the same value as
						// BloodSugarCount; Flag and Datatype must be present or the loop ends.
						pdb.BloodSugarCount=objItem.getInt("Rate");
						pdb.flag=objItem.getString("Flag");
						pdb.dataType=objItem.getString("Datatype");
						List.add(pdb);
					}
					
				}// for
			} catch (JSONException e) {
				Log.e("testxuetang", "haobahoababa");
				Log.e(TAG, e.getMessage());
			} catch (Exception e){
				Log.e(TAG, e.getMessage());
			}
		}
		return List;
	}	
}
