/*
 * Holds one sleep record with both a Datatype and a dataType string, a Percentage string, timeSpan
 * and timeEnd, and an isTitle flag; strings start empty.
 */
package watch.xiaoxin.sd.domain;

public class SleepDataBean {
	public String ID = "";
	public String Datatype = "";
	public String Percentage = "";
	public String flag = "";
	public long datatime;
	public String dateInfo = "";
	public String dataType = "";
	public String timeInfo = "";
	public String content = "";
	public String createTime = "";
	public String timeSpan = "";
	public String timeEnd = "";
	
	public boolean isTitle = false;
}
