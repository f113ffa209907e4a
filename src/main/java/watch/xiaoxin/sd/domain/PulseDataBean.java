/*
 * Holds one pulse reading as an integer pulseCount with its date, time, type, creation time and
 * flag strings, all starting empty.
 */
package watch.xiaoxin.sd.domain;

public class PulseDataBean {
	public String dateInfo = "";
	public String dataType = "";
	public String timeInfo = "";
	public int pulseCount = 0;
	public String content = "";
	public boolean isTitle = false;
	public long datatime;
	public String createTime = "";
	public String flag = "";
}
