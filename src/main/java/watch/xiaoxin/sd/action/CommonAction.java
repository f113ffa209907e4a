/*
 * Routes incoming device messages by their header and wraps the server REST calls for the wearer
 * profile, alert settings, device info and update checks. processMsg takes the header from
 * getMsgType and passes the whole message to the pulse, pedometer, temperature or GPS/LBS handler.
 * Each server method reads the locally stored token, makes one GET or POST under SERVER_URL and
 * branches on the status code. Getters return a bean only for a 200 body that parses. Update
 * methods wrap both 200 and 400 bodies in an ActionResultModel and turn 401 into a result with
 * code 401. showNotification is the shared status-bar output for text that no open screen takes.
 */
package watch.xiaoxin.sd.action;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import watch.icare.sd.R;
import watch.xiaoxin.sd.domain.ActionResultModel;
import watch.xiaoxin.sd.domain.AlertSettingBean;
import watch.xiaoxin.sd.domain.FileUpdateInfo;
import watch.xiaoxin.sd.domain.RegisterBean;
import watch.xiaoxin.sd.domain.ResponseBean;
import watch.xiaoxin.sd.domain.WearerInfo;
import watch.xiaoxin.sd.net.WXXHttpUtils;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class CommonAction {
	private final static String TAG = "CommonAction";
	private final static String MSGHEAD_SPLIT=":";
	/**
	 * msg enter to business logic entry point
	 * according to msg header to select correlative processor
	 */
	public static void processMsg(String initMsg){
		// A null header means the message is dropped silently: nothing is logged and no handler
		// runs.
		String msgType = getMsgType(initMsg);
		if(msgType!=null){
			if(WXXConstants.PULSE_COMMAND_PARSER.equals(msgType)){
				PulseAction.processPulseMsg(initMsg);
			} else if(WXXConstants.PEDO_COMMAND_PARSER.equals(msgType)){
				PedoAction.processPedoMsg(initMsg);
			}else if(WXXConstants.TEMP_COMMAND_PARSER.equals(msgType)){
				TempAction.processTempMsg(initMsg);
			}else if(WXXConstants.GPS_COMMAND_PARSER.equals(msgType)||WXXConstants.LBS_COMMAND_PARSER.equals(msgType)){
				GpsAction.processGpsMsg(initMsg);
			}
			else if(WXXConstants.STATUS_COMMAND_PARSER.equals(msgType)){
				// status messages need no processing
			}
			else{
				
				// An unknown header is only logged; the message is not stored or forwarded.
				Log.i(TAG,"msgtype does not supported!");
			}
		}
	}
	/**
	 * get msg header and judge is it null
	 */
	public static String getMsgType(String initMsg){
		String msgType=null;
		// Null, empty or whitespace-only input yields null. Otherwise the header is everything
		// before the first colon, so "ab:cd:ef" gives "ab".
		if(initMsg!=null && !"".equals(initMsg.trim())){
			int pos = initMsg.indexOf(MSGHEAD_SPLIT);
			// Requiring pos > 0 rejects an empty header: ":abc" and "abc" both return null.
			if(pos>0){
				msgType = initMsg.substring(0,pos);
			}
		}
		return msgType;
	}
	/**
	 * shows an auto-cancelling status bar notification with the given text
	 */
	public static void showNotification(WXXApplication app,String defaultStr){
		try{
			NotificationManager mNotificationManager = (NotificationManager)app.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);  
			
			Notification n = new Notification(R.drawable.ic_launcher,defaultStr,System.currentTimeMillis());
			// With auto-cancel set, the notification is removed from the bar once the user taps
			// it.
			n.flags = Notification.FLAG_AUTO_CANCEL;
			
			n.setLatestEventInfo(app.getApplicationContext(), app.getString(R.string.guanhuai_t), defaultStr,null);
			
			// Every call posts under the same id, so a new notification replaces the previous one
			// instead of stacking.
			mNotificationManager.notify(R.string.app_name, n);
			
			
		}catch(Exception e){
			// Any failure while building or posting is logged and swallowed, so callers never see
			// an exception from here.
			Log.e(TAG,e.getMessage());
		}
		
	}
	/**
	 * Fetches the wearer profile with GET. The handler, which may be null, receives message code
	 * 1500 when there is no response and 1401 on status 401; in both cases the method returns
	 * null, and it returns null for every status other than 200.
	 */
	public static WearerInfo getWearerInfo(Context context,Handler handler){
		String uri = WXXConstants.SERVER_URL + "/api/Wearer/WearerInfo";
		String tokenId = WXXUtils.getTokenIdFrmLocal(context);
		
		WearerInfo oWearerInfoBean = null;
		ResponseBean oResponseBean = null;
		oResponseBean = WXXHttpUtils.httpGetData(context,uri,tokenId);
		
		
		// A null response is reported to the handler before returning.
		if(oResponseBean==null){
			if(handler!=null){
				Message msg = new Message();
				msg.what = 1500;
				handler.sendMessage(msg);
			}
			
			return null;
		}else if(oResponseBean.retCode == 200){
			
			oWearerInfoBean = new WearerInfo();
			String content=oResponseBean.content;
			JSONObject json;
			try {
				json = new JSONObject(content);
				String jsonObj="";
				//Birthday
				jsonObj = json.getString("Birthday");
				// Only the first 10 characters of Birthday are kept, so "1990-01-01T00:00:00"
				// becomes "1990-01-01"; a shorter string throws and the catch below nulls the
				// bean.
				oWearerInfoBean.birthday = jsonObj.substring(0,10);
				//Gender
				jsonObj = json.getString("Gender");
				oWearerInfoBean.gender=jsonObj;
				//Name
				jsonObj = json.getString("Name");
				oWearerInfoBean.name=jsonObj;
				//Height
				oWearerInfoBean.height=json.getInt("Height");
				//Weight
				oWearerInfoBean.weight=json.getInt("Weight");
				//Stride
				oWearerInfoBean.stride=json.getInt("Stride");
				//SafetyPulseMin
				jsonObj = json.getString("SafetyPulseMin");
				// getString yields the text "null" for a JSON null, and -1 is then stored as the
				// "not set" marker instead of calling getInt, which would throw.
				if(!"null".equals(jsonObj))
					oWearerInfoBean.safePulseMin=json.getInt("SafetyPulseMin");
				else
					oWearerInfoBean.safePulseMin=-1;
				
				//SafetyPulseMax
				jsonObj = json.getString("SafetyPulseMax");
				if(!"null".equals(jsonObj))
					oWearerInfoBean.safePulseMax=json.getInt("SafetyPulseMax");
				else
					oWearerInfoBean.safePulseMax=-1;
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Any missing or mistyped field discards the partly filled bean, so callers get
				// either a complete profile or null.
				oWearerInfoBean = null;
			} catch (Exception e) {
				e.printStackTrace();
				oWearerInfoBean = null;
			}
		}else if(oResponseBean.retCode == 400){
			try {
				JSONObject json = new JSONObject(oResponseBean.content);
				JSONObject modelState = json.getJSONObject("ModelState");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(oResponseBean.retCode == 401){
			if(handler!=null){
				Message msg = new Message();
				msg.what = 1401;
				handler.sendMessage(msg);
			}
				
		}
		// For 400 and for unlisted codes the bean was never created, so null is returned.
		return oWearerInfoBean;
	}
	
	/**
	 * Posts the caller's content unchanged. It returns null when there is no response or the
	 * status is not 200, 400 or 401. The result model is built from the server body for both 200
	 * and 400.
	 */
	public static ActionResultModel updateWearerInfo(Context context,String content){
		String uri = WXXConstants.SERVER_URL + "/api/Wearer/WearerInfo";
		String tokenId = WXXUtils.getTokenIdFrmLocal(context);
		ActionResultModel oResultModel = null;
		ResponseBean oResponseBean = WXXHttpUtils.httpPostData(context, uri, tokenId, content);
		
		if(oResponseBean==null){
			
			return null;
		}else if(oResponseBean.retCode == 200||oResponseBean.retCode ==400){
			
			oResultModel = new ActionResultModel(oResponseBean.content);	
		}else if(oResponseBean.retCode == 401){
			// 401 has no usable body, so a result is built by hand with code 401 and a fixed
			// not-logged-in message.
			ActionResultModel expiredModel = new ActionResultModel();
			expiredModel.code = 401;
			expiredModel.message = "您未登录或登录已过期";
			oResultModel = expiredModel;
			
		}
		return oResultModel;
	}
	/**
	 * Fetches alert settings with GET. It returns a filled bean only for a 200 body with every key
	 * present, and null in all other cases, including 400 and 401.
	 */
	public static AlertSettingBean getAlertSettingInfo(Context context){
		String uri = WXXConstants.SERVER_URL + "/api/Setting/AlertSetting";
		String tokenId = WXXUtils.getTokenIdFrmLocal(context);
		
		AlertSettingBean oAlertSettingBean = null;
		ResponseBean oResponseBean = null;
		oResponseBean = WXXHttpUtils.httpGetData(context,uri,tokenId);
		
		
		if(oResponseBean==null){	
				return null;
		}else if(oResponseBean.retCode == 200){
			
			oAlertSettingBean = new AlertSettingBean();
			
			String content=oResponseBean.content;
			JSONObject json;
			try {
				json = new JSONObject(content);
				String jsonObj="";
				//SafetyPulseMin
				jsonObj = json.getString("SafetyPulseMin");
				if(!"null".equals(jsonObj))
					oAlertSettingBean.safePulseMin=json.getInt("SafetyPulseMin");
				else
					oAlertSettingBean.safePulseMin=-1;
				
				//SafetyPulseMax
				jsonObj = json.getString("SafetyPulseMax");
				if(!"null".equals(jsonObj))
					oAlertSettingBean.safePulseMax=json.getInt("SafetyPulseMax");
				else
					oAlertSettingBean.safePulseMax=-1;
				
				//EFenceRadius
				jsonObj = json.getString("EFenceRadius");
				// The fence radius uses the same "null" text check and -1 marker as the pulse
				// limits.
				if(!"null".equals(jsonObj))
					oAlertSettingBean.efenceRadius=json.getInt("EFenceRadius");
				else
					oAlertSettingBean.efenceRadius=-1;
				
				//PulseAlertEnabled
				oAlertSettingBean.pulseAlert=json.getBoolean("PulseAlertEnabled");
				//WatchLowBatteryAlertEnabled
				oAlertSettingBean.lowBatteryAlert=json.getBoolean("WatchLowBatteryAlertEnabled");
				//EFenceAlertEnabled
				oAlertSettingBean.effenseAlert=json.getBoolean("EFenceAlertEnabled");
				//SOSAlertEnabled
				oAlertSettingBean.sosAlert=json.getBoolean("SOSAlertEnabled");
				
			} catch (JSONException e) {
				// The four alert flags are read with getBoolean, which throws if a key is missing
				// or not boolean, so such a body also ends in null.
				e.printStackTrace();
				oAlertSettingBean = null;
			} catch (Exception e) {
				e.printStackTrace();
				oAlertSettingBean = null;
			}
		}else if(oResponseBean.retCode == 400){
			try {
				JSONObject json = new JSONObject(oResponseBean.content);
				JSONObject modelState = json.getJSONObject("ModelState");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(oResponseBean.retCode == 401){
			ActionResultModel oResultModel = new ActionResultModel();
			oResultModel.message = "您未登录或登录已过期";
		}
		return oAlertSettingBean;
	}
	
	/**
	 * The url argument selects which alert flag to post, from "0" to "3" in the order pulse,
	 * fence, low battery and SOS. The content is posted unchanged, and status codes map to results
	 * as in updateWearerInfo.
	 */
	public static ActionResultModel updateAlertSettingInfo(Context context,String url,String content){
		String uri = "";
		if("0".equals(url)){
			//0告警设置-心率告警
			uri = WXXConstants.SERVER_URL + "/api/Setting/PulseAlertEnabled";
		}else if("1".equals(url)){
			//1告警设置-电子围栏告警
			uri = WXXConstants.SERVER_URL + "/api/Setting/EFenceAlertEnabled";
		}else if("2".equals(url)){
			//2告警设置-低电量告警
			uri = WXXConstants.SERVER_URL + "/api/Setting/WatchLowBatteryAlertEnabled";
		}else if("3".equals(url)){
			//3告警设置-SOS告警
			uri = WXXConstants.SERVER_URL + "/api/Setting/SOSAlertEnabled";
		}else{
			// An unknown selector returns null before the token is read or any request is made.
			return null;
		}
		
		String tokenId = WXXUtils.getTokenIdFrmLocal(context);
		ActionResultModel oResultModel = null;
		ResponseBean oResponseBean = WXXHttpUtils.httpPostData(context, uri, tokenId, content);
		
		if(oResponseBean==null){
			
			return null;
		}else if(oResponseBean.retCode == 200||oResponseBean.retCode ==400){
			
			oResultModel = new ActionResultModel(oResponseBean.content);	
		}else if(oResponseBean.retCode == 401){
			ActionResultModel expiredModel = new ActionResultModel();
			expiredModel.code = 401;
			expiredModel.message = "您未登录或登录已过期";
			oResultModel = expiredModel;
			
		}
		return oResultModel;
	}
	
	/**
	 * Fetches device info with GET. A 200 body fills deviceId from DeviceIMEI and devicePhoneNum
	 * from DevicePhoneNumber; if either key is missing the result is null, as it is for every
	 * non-200 status.
	 */
	public static RegisterBean getDeviceInfo(Context context){
		String uri = WXXConstants.SERVER_URL + "/api/Setting/DeviceInfo";
		String tokenId = WXXUtils.getTokenIdFrmLocal(context);
		
		RegisterBean oRegisterBean = null;
		ResponseBean oResponseBean = null;
		oResponseBean = WXXHttpUtils.httpGetData(context,uri,tokenId);
		
		
		if(oResponseBean==null){	
				return null;
		}else if(oResponseBean.retCode == 200){
			
			oRegisterBean = new RegisterBean();
			
			String content=oResponseBean.content;
			JSONObject json;
			try {
				json = new JSONObject(content);
				String jsonObj="";
				//deviceId
				jsonObj = json.getString("DeviceIMEI");
				oRegisterBean.deviceId = jsonObj;
				//devicePhoneNum
				jsonObj = json.getString("DevicePhoneNumber");
				oRegisterBean.devicePhoneNum = jsonObj;
				
				
			} catch (JSONException e) {
				e.printStackTrace();
				oRegisterBean = null;
			} catch (Exception e) {
				e.printStackTrace();
				oRegisterBean = null;
			}
		}else if(oResponseBean.retCode == 400){
			try {
				JSONObject json = new JSONObject(oResponseBean.content);
				JSONObject modelState = json.getJSONObject("ModelState");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(oResponseBean.retCode == 401){
			ActionResultModel oResultModel = new ActionResultModel();
			oResultModel.message = "您未登录或登录已过期";
		}
		return oRegisterBean;
	}
	
	/**
	 * Posts a device phone number change to the DeviceInfo_PhoneNumber endpoint, mapping the
	 * status codes the same way as the other update methods.
	 */
	public static ActionResultModel updateDeviceInfo(Context context,String content){
		String uri = WXXConstants.SERVER_URL + "/api/Setting/DeviceInfo_PhoneNumber";
		String tokenId = WXXUtils.getTokenIdFrmLocal(context);
		ActionResultModel oResultModel = null;
		ResponseBean oResponseBean = null;
		
		oResponseBean = WXXHttpUtils.httpPostData(context, uri, tokenId, content);
		
		if(oResponseBean==null){
			
			return null;
		}else if(oResponseBean.retCode == 200||oResponseBean.retCode ==400){
			
			oResultModel = new ActionResultModel(oResponseBean.content);	
		}else if(oResponseBean.retCode == 401){
			ActionResultModel expiredModel = new ActionResultModel();
			expiredModel.code = 401;
			expiredModel.message = "您未登录或登录已过期";
			oResultModel = expiredModel;
			
		}
		return oResultModel;
	}
	
	/**
	 * Asks the server for an app update with GET. It returns update info only for status 200 with
	 * a non-"null" body, and null otherwise.
	 */
	public static FileUpdateInfo getSoftUpdateInfo(Context context){
		
		String uri = WXXConstants.SERVER_URL + "/api/android/CheckUpdate";
		String tokenId = WXXUtils.getTokenIdFrmLocal(context);
		
		FileUpdateInfo oFileUpdateInfo = null;
		ResponseBean oResponseBean = null;
		oResponseBean = WXXHttpUtils.httpGetData(context,uri,tokenId);
		
		
		if(oResponseBean==null){	
				return null;
		}else if(oResponseBean.retCode == 200){
			
			String content=oResponseBean.content;
			// The body text "null" means no update is offered, so null is returned instead of
			// parsing it.
			if(!content.equals("null"))
				oFileUpdateInfo = new FileUpdateInfo(oResponseBean.content);
			
		}else if(oResponseBean.retCode == 400){
			try {
				JSONObject json = new JSONObject(oResponseBean.content);
				JSONObject modelState = json.getJSONObject("ModelState");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(oResponseBean.retCode == 401){
			ActionResultModel oResultModel = new ActionResultModel();
			oResultModel.message = "您未登录或登录已过期";
		}
		return oFileUpdateInfo;
	}
}
