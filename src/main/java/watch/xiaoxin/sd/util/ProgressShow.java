/*
 * Builds a spinner ProgressDialog for an activity that the back key can't cancel. It is returned
 * without being shown, so the caller must show and dismiss it.
 */
package watch.xiaoxin.sd.util;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressShow {
	
	public static ProgressDialog showProgressDia(Activity activity,String message){
		ProgressDialog m_pDialog = new ProgressDialog(activity);  
        //设置进度条风格，风格为圆形，旋转的  
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
        
        //设置ProgressDialog 提示信息  
        m_pDialog.setMessage("请稍候...");  
        //设置ProgressDialog 的进度条是否不明确  
        m_pDialog.setIndeterminate(false);  
        //设置ProgressDialog 是否可以按退回按键取消  
        m_pDialog.setCancelable(false);  
		return m_pDialog;
	}
	
}
