/*
 * Shows an about screen with a custom title bar. Its back image closes the screen, and the app's
 * version name is added to a text view. The activity records itself with ExitApplication so it can
 * be closed with the rest of the app.
 */
package watch.xiaoxin.sd.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import watch.icare.sd.R;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.WXXUtils;

public class AboutUsActivity extends WXXBaseActivity {

	private final static String TAG = "AboutUsActivity";
	private TextView softwareverTv;
	private ImageView prevBtn; //回退按钮
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the title layout is installed only after the content is
		// set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		
		this.setContentView(R.layout.aboutus_ly);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_9);
		
		prevBtn = (ImageView)this.findViewById(R.id.prev_btn); //回退按钮
		// finish closes only this screen and returns to whichever activity opened it.
		prevBtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();	
			}
	    });	
	    softwareverTv = (TextView)this.findViewById(R.id.softwarever_tv); 
	    //显示当前版本号
		try {
			// append keeps the label text from the layout and puts the version after it; if the
			// lookup throws, the error is logged and the label stays as it was.
			softwareverTv.append(WXXUtils.getVersionName(this.getApplicationContext()));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());		
		}
		
		//记录打开的activities
        ExitApplication.getInstance().addActivity(this); 
	}
	
}
