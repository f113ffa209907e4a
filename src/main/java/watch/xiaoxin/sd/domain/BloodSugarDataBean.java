/*
 * Holds one blood sugar entry: date, time and type strings, an integer BloodSugarCount, a long
 * datatime and an isTitle flag, with strings starting empty.
 */
package watch.xiaoxin.sd.domain;

public class BloodSugarDataBean {
    public String dateInfo = "";
    public String dataType = "";
    public String timeInfo = "";
    public int BloodSugarCount = 0;
    public String content = "";
    public boolean isTitle = false;
    public long datatime;
    public String createTime = "";
    public String flag = "";
}
