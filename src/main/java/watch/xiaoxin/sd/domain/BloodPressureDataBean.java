/*
 * Holds one blood pressure reading with its id and creation time, all as strings that start empty
 * rather than null.
 */
package watch.xiaoxin.sd.domain;

public class BloodPressureDataBean {
    public String id = "";
    public String CreatedOn = "";
    public String BloodPressureHigh = "";
    public String BloodPressureLow = "";
    
    public boolean isTitle = false;
    public String flag = "";
}
