/*
 * Builds a sample pulse list in display order: a title row marking each day, followed by that
 * day's reading rows. Title rows carry only dateInfo and isTitle, while reading rows carry only
 * timeInfo and pulseCount. It gives two days, with three readings on the first and twenty on the
 * second.
 */
package watch.xiaoxin.sd.util;

import java.util.ArrayList;

import watch.xiaoxin.sd.domain.PulseDataBean;

public class Test {
	private ArrayList<PulseDataBean> getPulseData() {

		ArrayList<PulseDataBean> plusInfoList = new ArrayList<PulseDataBean>();
		PulseDataBean plusInfo = new PulseDataBean();
		plusInfo.dateInfo = "13-10-31数据";
		plusInfo.isTitle = true;
		plusInfoList.add(plusInfo);

		plusInfo = new PulseDataBean();
		plusInfo.timeInfo = "07:00";
		plusInfo.pulseCount = 80;
		plusInfoList.add(plusInfo);

		plusInfo = new PulseDataBean();
		plusInfo.timeInfo = "08:00";
		plusInfo.pulseCount = 85;
		plusInfoList.add(plusInfo);

		plusInfo = new PulseDataBean();
		plusInfo.timeInfo = "08:30";
		plusInfo.pulseCount = 90;
		plusInfoList.add(plusInfo);

		plusInfo = new PulseDataBean();
		plusInfo.dateInfo = "13-11-01数据";
		plusInfo.isTitle = true;
		plusInfoList.add(plusInfo);

		// Adds twenty identical readings under the second day, enough to fill a scrolling list.
		for (int i = 0; i < 20; i++) {
			plusInfo = new PulseDataBean();
			plusInfo.timeInfo = "09:30";
			plusInfo.pulseCount = 100;
			plusInfoList.add(plusInfo);
		}

		if (plusInfoList.size() == 0) {
			plusInfoList = null;
		}

		return plusInfoList;
	}

}
