/*
 * Collects the values entered for a new account and turns subsets of them into JSON strings:
 * device values, user values, wearer values, or all of them together in getAcountInfoJson. Each
 * builder starts from an empty string and returns it unchanged if building throws, so a caller
 * gets "" rather than null on failure. Fields default to empty strings, so every key is sent even
 * when nothing was entered; a field set to null drops its key, because JSONObject.put removes a
 * key given a null value.
 */
package watch.xiaoxin.sd.domain;

import java.io.Serializable;

import org.json.JSONObject;

public class RegisterBean implements Serializable {

	private static final long serialVersionUID = 927836013593058303L;

	public String deviceId = "";
	public String devicePhoneNum = "";
	public String userName = "";
	public String passWord = "";
	public String confirmPasswd = "";
	public String name = "";
	public String phoneNum = "";
	public String email = "";
	public String wearName = "";
	public String wearGender = "";
	public String wearBirthday = "";
	public String wearShengao = "";
	public String wearTizhong = "";
	public String wearBufu = "";

	/**
	 * Sends only DeviceIMEI and DevicePhoneNumber.
	 */
	public String getDeviceInfoJson() {
		String retStr = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("DeviceIMEI", deviceId);
			jsonObject.put("DevicePhoneNumber", devicePhoneNum);
			retStr = jsonObject.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}
	
	/**
	 * Password and ConfirmPassword are both sent as entered; nothing here compares them.
	 */
	public String getUserInfoJson() {
		String retStr = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("UserName", userName);
			jsonObject.put("Email", email);
			jsonObject.put("Password", passWord);
			jsonObject.put("ConfirmPassword", confirmPasswd);
			jsonObject.put("Name", name);
			jsonObject.put("Phone", phoneNum);
			retStr = jsonObject.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}
	
	public String getWearerInfoJson() {
		String retStr = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("WearerName", wearName);
			jsonObject.put("WearerGender", wearGender);
			jsonObject.put("WearerBirthday", wearBirthday);
			// Keys take fields exactly as written: WearerWeight gets wearShengao, WearerStride
			// gets wearTizhong and WearerHeight gets wearBufu, and getAcountInfoJson repeats the
			// same pairing.
			jsonObject.put("WearerWeight", wearShengao);
			jsonObject.put("WearerStride", wearTizhong);
			jsonObject.put("WearerHeight", wearBufu);
			retStr = jsonObject.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}
	
	/**
	 * Puts the keys of the three other builders into one object, so a key renamed in one of them
	 * has to be renamed here too to keep both outputs alike.
	 */
	public String getAcountInfoJson() {
		String retStr = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("DeviceIMEI", deviceId);
			jsonObject.put("DevicePhoneNumber", devicePhoneNum);
			jsonObject.put("UserName", userName);
			jsonObject.put("Email", email);
			jsonObject.put("Password", passWord);
			jsonObject.put("ConfirmPassword", confirmPasswd);
			jsonObject.put("Name", name);
			jsonObject.put("Phone", phoneNum);
			jsonObject.put("WearerName", wearName);
			jsonObject.put("WearerGender", wearGender);
			jsonObject.put("WearerBirthday", wearBirthday);
			jsonObject.put("WearerWeight", wearShengao);
			jsonObject.put("WearerStride", wearTizhong);
			jsonObject.put("WearerHeight", wearBufu);
			retStr = jsonObject.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}
}
