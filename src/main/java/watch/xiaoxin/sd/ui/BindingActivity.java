/*
 * Shows whether the logged-in account has a bound phone number and lets the user open the binding
 * input screen. onCreate reads the binding state for the username held by WXXApplication. With no
 * binding it opens the input screen at once; otherwise it shows the stored number. onResume runs
 * after onCreate and again each time the screen comes back to the front. Each time it reads the
 * stored number again, so a number saved on the input screen shows up on return and the button
 * changes to its rebinding look.
 */
package watch.xiaoxin.sd.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import watch.icare.sd.R;
import watch.xiaoxin.sd.action.WXXApplication;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.WXXUtils;

/** 
 * @Module    : 绑定手机号 
 */
public class BindingActivity extends WXXBaseActivity {
	
	private static final String TAG = "BindingActivity";
	private ImageView firstBtn; //返回设置界面按钮
	private ImageView secondBtn; //绑定与解绑定手机号按钮
	private TextView  show_tv; //已绑定手机号提示文本
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		
        // Requested before setContentView, because the custom title can only be set up that way.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		
		
		this.setContentView(R.layout.binding_ly);
		
		//自定义标题栏
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_2);

		show_tv = (TextView)findViewById(R.id.hint_tv); //提示文本
		firstBtn  = (ImageView)findViewById(R.id.first_btn); //回退
		secondBtn = (ImageView)findViewById(R.id.second_btn); //绑定/解绑定
		
		firstBtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();	
			}
	    });		
		secondBtn.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				goBindingInputActivity();	
			}
	    });	
		
		WXXApplication myApp = (WXXApplication)this.getApplication(); //获取账号
		
		// Binding state is looked up per account, so a different username can give a different
		// result on the same device.
		boolean isBinding = WXXUtils.alreadyBindingPhoneNum(this.getApplicationContext(),
				myApp.getUsername());
		// Not bound: the button gets the plain binding look and the input screen opens without
		// waiting for a tap.
		if(!isBinding) { //如果没有绑定手机号，进行默认跳转到到绑定页面
			secondBtn.setBackgroundDrawable(null);
			secondBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bindingbtn_selector));
			goBindingInputActivity(); //跳转到绑定手机号页面
		}else{
			String phoneNum = WXXUtils.getBindingPhoneNum(this.getApplicationContext(),
					myApp.getUsername());
			// The hint is the success string with the number joined straight onto its end.
			show_tv.setText(getString(R.string.binding_success_hint) + phoneNum);
		}
		
		//记录打开的activities
        ExitApplication.getInstance().addActivity(this); 	

	}

	@Override
	protected void onResume() { 
		super.onResume();
		
		// Any exception while reading or displaying leaves the hint and button as they were.
		try {
			//每次返回回来都确认一次手机号码是否得到了返回值
			WXXApplication myApp = (WXXApplication)this.getApplication();
		    String phoneNum = WXXUtils.getBindingPhoneNum(this.getApplicationContext(),
		    		myApp.getUsername());
		    // Both null and an empty string count as no number bound.
		    if(phoneNum == null || "".equals(phoneNum)){  //没有绑定手机号码
		    	show_tv.setText(getString(R.string.nophonenum_binding_h));
		    }else{  //已经绑定手机号码
		        //改变绑定按钮背景
		    	secondBtn.setBackgroundDrawable(null);
		    	// A bound number switches the button to the rebinding look, so the same button now
		    	// serves for binding again.
		    	secondBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.rebindingbtn_selector));
		    	show_tv.setText(getString(R.string.binding_success_hint) + phoneNum);
		    }   
		} catch (Exception e) {   
		} 
	}
}
