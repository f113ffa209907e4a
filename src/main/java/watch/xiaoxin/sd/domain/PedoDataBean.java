/*
 * Holds one record of bushu, energy and distance, each with a running-total counterpart as in
 * t_exercise, plus date, time, type, memo and status; numbers start at zero and strings empty.
 */
package watch.xiaoxin.sd.domain;

public class PedoDataBean {

	public String dateInfo = "";
	public String timeInfo = "";
	public long bushu = 0;
	public double energy = 0.0;
	public double distance = 0.0;
	public long totalBushu = 0;
	public double totalEnergy = 0.0;
	public double totalDistance = 0.0;
	public String content = "";
	public boolean isTitle = false;
	public long datatime;
	public String dataType = "";
	public String memo = "";
	public int status = 0;
	public String createTime = "";
}
