/*
 * Holds one temperature record with temp, humidity and tempdiff doubles, like the t_temp columns,
 * plus date, time, type and creation strings.
 */
package watch.xiaoxin.sd.domain;

public class TempDataBean {
	public String dateInfo = "";
	public String timeInfo = "";
	public double temp = 0.0;
	public double humidity = 0.0;
	public double tempdiff = 0.0;
	public String content = "";
	public boolean isTitle = false;
	public long datatime;
	public String dataType = "";
	public String createTime = "";
}
