package watch.xiaoxin.sd.tabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The health tab's list (a ListView despite its name), declared in main_tab_setting.
 */
public class CornerListViewActivity extends ListView {

	public CornerListViewActivity(Context context) {
		super(context);
	}

	public CornerListViewActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CornerListViewActivity(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
