package watch.xiaoxin.sd.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.provider.Settings;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers: date texts, number formats, version and device info, and the values kept in
 * SharedPreferences (token, login flag, bound phone number).
 */
public class WXXUtils {

	private static final String TAG = "WXXUtils";

	/**
	 * The live MainActivity, or null once it finished; static code reaches the application
	 * through it.
	 */
	public static Activity activity;

	/**
	 * 日期转字符串 "yyyy-MM-dd"，null 返回 ""
	 */
	public static String dateToStr(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * 日期时间转字符串 "yyyy-MM-dd HH:mm:ss"，null 返回 ""
	 */
	public static String datetimeToStr(Date date) {
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 24小时制的时间 "HH:mm"，null 返回 ""
	 */
	public static String getTimeShort(Date date) {
		return format(date, "HH:mm");
	}

	private static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A fixed locale keeps ASCII digits whatever the phone's language.
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	public static Date getNow() {
		return new Date();
	}

	/**
	 * 四舍五入保留 scale 位小数
	 */
	public static double formatDouble(double value, int scale) {
		return new BigDecimal(value).setScale(scale, RoundingMode.HALF_UP)
				.doubleValue();
	}

	/**
	 * 米转公里显示，最多两位小数，例如 1530 → "1.53"
	 */
	public static String convertToKmShow(int meters) {
		DecimalFormat df = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.US));
		df.setRoundingMode(RoundingMode.HALF_UP);
		return df.format(meters / 1000.0);
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			Log.e(TAG, "package not found: " + context.getPackageName());
			return null;
		}
	}

	/**
	 * 设备标识（ANDROID_ID），取不到时返回 ""
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * 本地保存的 access_token（LoginAction 写入），没有时返回 ""
	 */
	public static String getTokenIdFrmLocal(Context context) {
		SharedPreferences sp = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		return sp.getString("access_token", "");
	}

	public static void setLoginFlag(Context context, String flag) {
		getSettings(context).edit().putString(WXXConstants.IS_LOGIN_APP, flag)
				.commit();
	}

	/**
	 * 登录标识，从未设置时返回 ""
	 */
	public static String getLoginFlag(Context context) {
		return getSettings(context).getString(WXXConstants.IS_LOGIN_APP, "");
	}

	/**
	 * 保存绑定的手机号码，key 已经是 用户名 + binding_phone_num
	 */
	public static void saveBindingPhoneNum(Context context, String key,
			String phoneNum) {
		getSettings(context).edit().putString(key, phoneNum).commit();
	}

	/**
	 * 取用户绑定的手机号码，未绑定时返回 ""
	 */
	public static String getBindingPhoneNum(Context context, String userName) {
		return getSettings(context).getString(
				userName + WXXConstants.BINDING_PHONE_NUM, "");
	}

	public static boolean alreadyBindingPhoneNum(Context context, String userName) {
		return !"".equals(getBindingPhoneNum(context, userName));
	}

	private static SharedPreferences getSettings(Context context) {
		return context.getSharedPreferences(WXXConstants.WXX_SETTING_FILE,
				Context.MODE_PRIVATE);
	}
}
