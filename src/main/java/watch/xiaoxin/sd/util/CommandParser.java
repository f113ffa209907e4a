/*
 * Turns a trimmed command string into a PulseDataBean holding its integer as pulseCount; null,
 * blank or non-numeric input gives null.
 */
package watch.xiaoxin.sd.util;

import watch.xiaoxin.sd.domain.PulseDataBean;

public class CommandParser {


	//解析佩戴者脉搏上传数据
	public static PulseDataBean parserPluseData(String cmd){
		PulseDataBean info =null;
		if (cmd!=null&&!"".equals(cmd.trim())) {
			info = new PulseDataBean();
			try{
				info.pulseCount=Integer.valueOf(cmd.trim());
			}catch(Exception e){
				info = null;
			}
		}
		return info;
	}
}
