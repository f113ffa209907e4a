/*
 * Callback that receives a DateSelectView and the selected date as a string.
 */
package watch.xiaoxin.sd.util;

/**
 * 日期选择操作对象
 *
 */
public interface DateSelectAction {
    void doAction(DateSelectView dateSelectView, String selDateStr);
}
