/*
 * Handles one incoming GPS or LBS device message, which is a header, a separator, a location
 * payload and an end tag. The payload is taken out, given the current time and stored through
 * CommonDBOpt. It is then sent to the real-time data page's handler if that page is current and
 * registered; otherwise it is shown as a status-bar notification. Nothing is stored unless
 * WXXUtils.activity has been set.
 */
package watch.xiaoxin.sd.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Date;

import watch.icare.sd.R;
import watch.xiaoxin.sd.db.CommonDBOpt;
import watch.xiaoxin.sd.domain.GpsDataBean;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class GpsAction {
	private final static String TAG = "CommonAction";
	/**
	 * Delegates to the database layer to report whether any GPS rows are stored.
	 */
	public static boolean isGpsDataExist(Context context){
		return CommonDBOpt.existGpsData(context);
	}
	public static void processGpsMsg(String msg){
		if(msg==null)
			return;
		
		int msgLen = msg.length();
		// A message no longer than header plus end tag cannot carry a payload and is ignored.
		int minLen = WXXConstants.GPS_COMMAND_PARSER.length()+WXXConstants.END_COMMAND_PARSER.length();
		
		if(msgLen<=minLen)  //must be longer than the header and the end tag together
			return;
		
		// The end tag must be the last thing in the message. A message holding the tag only in the
		// middle fails this check.
		if(msg.lastIndexOf(WXXConstants.END_COMMAND_PARSER)!=msgLen-WXXConstants.END_COMMAND_PARSER.length()){
			Log.i(TAG,"gps msg format error!");
			return;
		}
		
		// Skips the GPS header length plus one separator character and drops the end tag. With a
		// 3-character header and 1-character tag, "ABC:loc!" gives "loc".
		String content = msg.substring(WXXConstants.GPS_COMMAND_PARSER.length()+1,msgLen- WXXConstants.END_COMMAND_PARSER.length());
		content = content.trim();
		
		if(content!=null&&!"".equals(content))
			content = content.trim();
		
		GpsDataBean oGpsDataBean = new GpsDataBean();
		// The raw message is stored alongside the trimmed payload.
		oGpsDataBean.content = msg;
		oGpsDataBean.location = content;
		
		Date currDate = WXXUtils.getNow();
		long datatime = currDate.getTime();
		
		String datestr = WXXUtils.dateToStr(currDate);
		String timestr = WXXUtils.getTimeShort(currDate);
		oGpsDataBean.datatime = datatime;
		oGpsDataBean.dateInfo = datestr;
		oGpsDataBean.timeInfo = timestr;
		
		// Without an activity there is no Application to reach the database, so the message is
		// dropped.
		if(WXXUtils.activity==null)
			return ;
		
		WXXApplication app = (WXXApplication)WXXUtils.activity.getApplication();
		// The row is stored before any UI dispatch, so it persists even when only a notification
		// is shown.
		CommonDBOpt.insertGpsData(app.getApplicationContext(), oGpsDataBean);
		
		if(WXXConstants.PAGE_SHISHISHUJU.equals(app.getCurrPage())){
			Handler handler = app.getHandlerByPageId(app.getCurrPage());
			
			
			if(handler!=null){
				Message message = new Message();
				message.what = WXXConstants.SHISHISHUJU_PROCESS_CODE;
				
				String msgType = CommonAction.getMsgType(msg);
				
				// Any header other than the GPS one, in practice LBS, is tagged with the LBS code
				// in arg2.
				if(WXXConstants.GPS_COMMAND_PARSER.equals(msgType))
					message.arg2 = WXXConstants.GPS_COMMAND_CODE;
				else
					message.arg2 = WXXConstants.LBS_COMMAND_CODE;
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
