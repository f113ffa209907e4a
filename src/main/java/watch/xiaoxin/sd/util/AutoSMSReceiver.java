package watch.xiaoxin.sd.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import watch.xiaoxin.sd.action.CommonAction;

/**
 * Receives the watch's SMS replies (SMS_RECEIVED, registered by MainActivity) and hands the text
 * of each message to CommonAction.processMsg.
 */
public class AutoSMSReceiver extends BroadcastReceiver {

	private static final String TAG = "AutoSMSReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		if (pdus == null || pdus.length == 0) {
			return;
		}
		String format = intent.getStringExtra("format");
		// The parts of one long message come in one broadcast: their bodies are joined.
		StringBuilder body = new StringBuilder();
		String sender = null;
		for (Object pdu : pdus) {
			SmsMessage sms;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				sms = SmsMessage.createFromPdu((byte[]) pdu, format == null ? SmsMessage.FORMAT_3GPP : format);
			} else {
				sms = SmsMessage.createFromPdu((byte[]) pdu);
			}
			if (sms == null || sms.getMessageBody() == null) {
				continue;
			}
			sender = sms.getOriginatingAddress();
			body.append(sms.getMessageBody());
		}
		Log.d(TAG, "sms from " + sender + ": " + body);
		// 短信进入业务逻辑处理
		CommonAction.processMsg(body.toString());
	}
}
