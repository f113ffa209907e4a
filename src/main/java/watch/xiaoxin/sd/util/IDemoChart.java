/*
 * Contract for a chart that gives a name, a description and an Intent to launch it; NAME and DESC
 * are key strings.
 */
package watch.xiaoxin.sd.util;

import android.content.Context;
import android.content.Intent;

/**
 * A general demo charting service.
 */
public interface IDemoChart {
	public static final String NAME = "name";
	public static final String DESC = "desc";

	public String getName();

	public String getDesc();

	public Intent execute(Context context);

}
