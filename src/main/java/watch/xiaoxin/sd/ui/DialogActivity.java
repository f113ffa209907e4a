/*
 * Shows a message dialog built from the TitleInfo, Message and Command intent extras. Confirm sets
 * RESULT_OK and closes it. When Command equals GPS_COMMAND_CODE, the message is read as a
 * comma-separated coordinate pair and the map button opens GpsMapInfoActivity with the raw string.
 * In every other case the map button is hidden and the message is shown as is.
 */
package watch.xiaoxin.sd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import watch.icare.sd.R;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.WXXConstants;

public class DialogActivity extends Activity {
	private TextView titleInfo,textInfo;
	private Button btnConfirm;
	private Button goMapBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog_activiy);
		titleInfo = (TextView) findViewById(R.id.title_info);
		textInfo = (TextView) findViewById(R.id.text_info);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		goMapBtn = (Button)findViewById(R.id.gomap_btn);
		String title = getIntent().getStringExtra("TitleInfo");
		// -1 is used when the Command extra is absent.
		int command = getIntent().getIntExtra("Command", -1);
		
		final String msg = getIntent().getStringExtra("Message");
		
		titleInfo.setText(title);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogActivity.this.setResult(RESULT_OK);
				finish();
			}
		});
		if(WXXConstants.GPS_COMMAND_CODE == command){
			goMapBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), GpsMapInfoActivity.class);
					intent.putExtra("Location", msg);
					startActivity(intent);
					finish();
				}
			});
			// For example "113.2,23.1" splits into two parts and is shown with the longitude and
			// latitude labels; any other part count leaves textInfo unchanged.
			String[] gps  = msg.split(",");
			if(gps.length == 2){
				textInfo.setText("东经  "+gps[0]+",北纬  "+gps[1]);
			}
		}else{
			goMapBtn.setVisibility(View.GONE);
			textInfo.setText(msg);
		}
		
		ExitApplication.getInstance().addActivity(this);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning false for the back key skips the default key-up handling; all other keys go to
		// the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyUp(keyCode, event);
	}
}
