/*
 * Holds one GPS record: date, time, location and content strings, an isTitle flag and a long
 * datatime.
 */
package watch.xiaoxin.sd.domain;

public class GpsDataBean {
    public String dateInfo = "";
    public String timeInfo = "";
    public String location = "";
    public String content = "";
    
    public boolean isTitle = false;
    public long datatime;
}
