/*
 * Holds a wearer's profile with integer weight, stride and height and a safe pulse range, and
 * turns it into a JSON string.
 */
package watch.xiaoxin.sd.domain;

import org.json.JSONObject;

public class WearerInfo {
    public String name;
    public String gender;
    public String genderDesc;
    public String birthday;
    public int weight;
    public int stride;
    public int height;
    public int safePulseMin;
    public int safePulseMax;
    
    public String getWearerInfoJson() {
		String retStr = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("WearerName", name);
			jsonObject.put("WearerGender", gender);
			jsonObject.put("WearerBirthday", birthday);
			jsonObject.put("WearerWeight", weight);
			jsonObject.put("WearerStride", stride);
			jsonObject.put("WearerHeight", height);
			// A pulse limit is sent only when it is zero or more, so any negative value leaves its
			// key out; int fields default to 0, so a limit never set is sent as 0.
			if (safePulseMin >= 0) {
			    jsonObject.put("SafetyPulseMin", safePulseMin);
			}
			if (safePulseMax >= 0) {
			    jsonObject.put("SafetyPulseMax", safePulseMax);
			}
			retStr = jsonObject.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return retStr;
	}
}
