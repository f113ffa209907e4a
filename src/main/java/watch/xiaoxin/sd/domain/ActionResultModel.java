/*
 * Holds the status block a server sends back, read from a JSON string with the keys Code,
 * CodeName, Domain, Message and Description, and is Serializable so it can be passed whole.
 */
package watch.xiaoxin.sd.domain;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionResultModel implements Serializable{
    private static final long serialVersionUID = -7397949200682177626L;
    public int code;//业务状态码
    public String codeName;//业务状态码名称
    public String description;//描述
    public String domian;//命名空间
    public String message;//消息
    
    public ActionResultModel() {
        
    }
    
    public ActionResultModel(String result) {
        try {
            
            // getInt and getString throw on a missing key, so parsing stops at the first absent
            // one; fields read before it keep their values and the rest stay 0 or null.
            JSONObject json = new JSONObject(result);
            code = json.getInt("Code");
            codeName = json.getString("CodeName");
            domian = json.getString("Domain");
            message = json.getString("Message");
            description = json.getString("Description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
