/*
 * Describes an available update, read from a JSON string holding version code and name, download
 * link, MD5 hash, description, creation date and file size.
 */
package watch.xiaoxin.sd.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUpdateInfo {
	   public int versionCode;
	   public String versionName;
	   public String downloadLink;
	   public String mD5Hash;
	   public String description;
	   public String createdOn;
	   public int fileSize;
	   
	   public FileUpdateInfo(String result) {
           try {
               
               // The keys are read in this order; a missing key or bad JSON prints the stack trace
               // and leaves every later field at 0 or null, so callers cannot tell a partial
               // object from a full one.
               JSONObject json = new JSONObject(result);
               versionCode = json.getInt("VersionCode");
               versionName = json.getString("VersionName");
               downloadLink = json.getString("DownloadLink");
               mD5Hash = json.getString("MD5Hash");
               description = json.getString("Description");
               createdOn = json.getString("CreatedOn");
               fileSize = json.getInt("FileSize");
           } catch (JSONException e) {
               e.printStackTrace();
           }
       }
}
