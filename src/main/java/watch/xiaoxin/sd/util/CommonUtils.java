/*
 * Debounces clicks in four separate categories: login, register, date selection and common. Each
 * category keeps its own static timestamp of its last call. A call counts as a fast repeat when it
 * comes within WXXConstants.FAST_CLICK_TIME of that category's previous call.
 */
package watch.xiaoxin.sd.util;

public class CommonUtils {
    private static long lastClickTimeReg = 0;//注册
    // 上次点击的时间
    private static long lastClickTimeLogin = 0;//登录
    // 上次点击的时间
    private static long lastClickTimeSelDate = 0;//日期选择
    // 上次点击的时间
    private static long lastClickTimeCommon = 0;//共用

    // 判断两次点击的间隔，如果小于500，则认为是多次无效点击
    public static boolean isFastDoubleClickLogin() {
        long time = System.currentTimeMillis();
        // The first call measures against 0, so the gap is huge and it passes. The timestamp moves
        // on every call, including rejected ones, so steady rapid tapping keeps being rejected. A
        // zero or negative gap, for example after the clock is set back, also passes.
        long timeD = time - lastClickTimeLogin;
        lastClickTimeLogin = time;
        if (0 < timeD && timeD < WXXConstants.FAST_CLICK_TIME) {
            return true;
        }
        return false;
    }

    public static boolean isFastDoubleClickReg() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTimeReg;
        lastClickTimeReg = time;
        if (0 < timeD && timeD < WXXConstants.FAST_CLICK_TIME) {
            return true;
        }
        return false;
    }

    public static boolean isFastDoubleClickSelDate() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTimeSelDate;
        lastClickTimeSelDate = time;
        if (0 < timeD && timeD < WXXConstants.FAST_CLICK_TIME) {
            return true;
        }
        return false;
    }

    public static boolean isFastDoubleClickCommon() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTimeCommon;
        lastClickTimeCommon = time;
        if (0 < timeD && timeD < WXXConstants.FAST_CLICK_TIME) {
            return true;
        }
        return false;
    }
}
