/*
 * Plain holder for four alert switches, all off by default, plus efenceRadius and the safe pulse
 * range they go with.
 */
package watch.xiaoxin.sd.domain;

public class AlertSettingBean {
    public boolean lowBatteryAlert = false;
    public boolean pulseAlert = false;
    public boolean effenseAlert = false;
    public boolean sosAlert = false;
    public int efenceRadius;
    public int safePulseMax;
    public int safePulseMin;
}
