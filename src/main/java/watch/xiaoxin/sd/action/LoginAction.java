/*
 * Handles sign-in and account registration calls against the server. login posts a password-grant
 * form to the token endpoint, saves the returned access token and user name in the "setting"
 * preferences, and reports the outcome to a handler. The three validation and register methods
 * post caller-built content without a token and wrap 200 or 400 bodies in an ActionResultModel.
 */
package watch.xiaoxin.sd.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import watch.xiaoxin.sd.domain.ActionResultModel;
import watch.xiaoxin.sd.domain.ResponseBean;
import watch.xiaoxin.sd.net.WXXHttpUtils;
import watch.xiaoxin.sd.util.WXXConstants;

public class LoginAction {
	/**
	 * The handler must be non-null because it always receives exactly one message. Its what field
	 * is 200 with the token in obj on success, 400 with an error text in obj, 9999 for no response
	 * or an unparsable body, and otherwise the raw status code.
	 */
	public static void login(Context context,String userName,String passWd,Handler handler){
		Message msg = null;
		msg = new Message();
		String uri = WXXConstants.SERVER_URL + "/Token";
		// Both values are form-encoded so that a password such as "a&b" cannot split into extra
		// form fields.
		String content = "grant_type=password&username="+encodeFormValue(userName)+"&password="+encodeFormValue(passWd);
		
		ResponseBean oResponseBean = WXXHttpUtils.httpPostLoginData(context, uri, content);
		
		if(oResponseBean==null){
			msg.what = 9999;
		}else if(oResponseBean.retCode==200){
			try {
				JSONObject json = new JSONObject(oResponseBean.content);
				String token_id = json.getString("access_token");
				
				// The token and user name are written together and committed synchronously before
				// success is reported.
				SharedPreferences sp = context.getSharedPreferences("setting",Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("access_token", token_id);
				edit.putString("userName", userName);
				edit.commit();
				
				msg.what = 200;
				msg.obj = token_id;
			} catch (JSONException e) {
				msg.what=9999;
			}catch (Exception e) {
				msg.what=9999;
			}
		}else if(oResponseBean.retCode==400){
			msg.what = 400;
			try {
				JSONObject json = new JSONObject(oResponseBean.content);
				String error = json.getString("error");
				// For an unrecognised error value, what stays 400 and obj stays null.
				if("unsupported_grant_type".equals(error)){
					msg.obj = "登录提供信息格式不正确，不符合验证协议类型。或未提供登录信息。";
				}else if("missed_header".equals(error)){
					msg.obj = json.getString("error_description");
				}else if("invalid_grant".equals(error)){
					msg.obj = json.getString("error_description");
				}
			} catch (JSONException e) {
				// A 400 body that is not JSON or has no "error" key changes what from 400 to 9999.
				msg.what=9999;
			}catch (Exception e) {
				msg.what=9999;
			}
		}else{
			msg.what = oResponseBean.retCode;
		}
		
		handler.sendMessage(msg);
	}
	// form-encodes a value so that characters like '&' or '+' keep their meaning
	private static String encodeFormValue(String value){
		// Null passes through unchanged.
		if(value==null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this fallback to the raw value is not expected to run.
			return value;
		}
	}
	/**
	 * Validates device details without a token. It returns a result for 200 or 400 and null for no
	 * response or any other status.
	 */
	public static ActionResultModel checkDeviceInfo(Context context, String content){
		String uri = WXXConstants.SERVER_URL + "/api/Account/DeviceValidate";
		ResponseBean oResponseBean = null;
		
		oResponseBean = WXXHttpUtils.httpPostData(context, uri, null, content);
		
		if(oResponseBean==null)
			return null;
		else if(oResponseBean.retCode ==200||oResponseBean.retCode ==400){
			return new ActionResultModel(oResponseBean.content);
		}
		
		return null;
	}
	/**
	 * Same flow as checkDeviceInfo against the user-info validation endpoint.
	 */
	public static ActionResultModel checkUserInfo(Context context, String content){
		String uri = WXXConstants.SERVER_URL + "/api/Account/UserInfoValidate";
		ResponseBean oResponseBean = null;
		
		oResponseBean = WXXHttpUtils.httpPostData(context, uri, null, content);
		
		if(oResponseBean==null)
			return null;
		else if(oResponseBean.retCode ==200||oResponseBean.retCode ==400){
			return new ActionResultModel(oResponseBean.content);
		}
		
		return null;
	}
	/**
	 * Same flow as checkDeviceInfo against the register endpoint; the caller builds the
	 * registration content.
	 */
	public static ActionResultModel registerAccount(Context context, String content){
		String uri = WXXConstants.SERVER_URL + "/api/Account/Register";
		ResponseBean oResponseBean = null;
		
		oResponseBean = WXXHttpUtils.httpPostData(context, uri, null, content);
		
		if(oResponseBean==null)
			return null;
		else if(oResponseBean.retCode ==200||oResponseBean.retCode ==400){
			return new ActionResultModel(oResponseBean.content);
		}
		
		return null;
	}
}
