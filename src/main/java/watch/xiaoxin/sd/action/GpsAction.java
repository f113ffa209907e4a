package watch.xiaoxin.sd.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Date;

import watch.icare.sd.R;
import watch.xiaoxin.sd.db.CommonDBOpt;
import watch.xiaoxin.sd.domain.GpsDataBean;
import watch.xiaoxin.sd.util.WXXUtils;

public class GpsAction {
	private final static String TAG = "CommonAction";
	public static boolean isGpsDataExist(Context context){
		return CommonDBOpt.existGpsData(context);
	}
	public static void processGpsMsg(String msg){
		if(msg==null)
			return;
		
		int msgLen = msg.length();
		int minLen = "GPS".length()+"OK.".length();
		
		if(msgLen<=minLen)  //must be longer than the header and the end tag together
			return;
		
		if(msg.lastIndexOf("OK.")!=msgLen-"OK.".length()){
			Log.i(TAG,"gps msg format error!");
			return;
		}
		
		String content = msg.substring("GPS".length()+1,msgLen- "OK.".length());
		content = content.trim();
		
		if(content!=null&&!"".equals(content))
			content = content.trim();
		
		GpsDataBean oGpsDataBean = new GpsDataBean();
		oGpsDataBean.content = msg;
		oGpsDataBean.location = content;
		
		Date currDate = WXXUtils.getNow();
		long datatime = currDate.getTime();
		
		String datestr = WXXUtils.dateToStr(currDate);
		String timestr = WXXUtils.getTimeShort(currDate);
		oGpsDataBean.datatime = datatime;
		oGpsDataBean.dateInfo = datestr;
		oGpsDataBean.timeInfo = timestr;
		
		if(WXXUtils.activity==null)
			return ;
		
		WXXApplication app = (WXXApplication)WXXUtils.activity.getApplication();
		CommonDBOpt.insertGpsData(app.getApplicationContext(), oGpsDataBean);
		
		if("008".equals(app.getCurrPage())){
			Handler handler = app.getHandlerByPageId(app.getCurrPage());
			
			
			if(handler!=null){
				Message message = new Message();
				message.what = 108;
				
				String msgType = CommonAction.getMsgType(msg);
				
				if("GPS".equals(msgType))
					message.arg2 = 103;
				else
					message.arg2 = 109;
				message.obj = content;
				handler.sendMessage(message);
			}else{
				//notify application
				String msgNotifiy = app.getString(R.string.gps_received_hint)+content;
				
				CommonAction.showNotification(app, msgNotifiy);
			}
		}else{
			//notify application
			String msgNotifiy = app.getString(R.string.gps_received_hint)+content;
			
			CommonAction.showNotification(app, msgNotifiy);
		}
	}
}
