/*
 * Shows the server's map page inside a WebView, with the locally stored token passed in the query
 * string. onResume sets up the WebView and opens a progress dialog. The dialog is dismissed when
 * the chrome client reports 100% progress, or when requestHandler receives the cancel code. The
 * web-view client keeps navigation inside the view and swaps failed loads for a short error page.
 * The menu listener maps item positions to other screens and finishes this one.
 */
package watch.xiaoxin.sd.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import watch.icare.sd.R;
import watch.xiaoxin.sd.util.CustomPopMenu;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.OnCustomMenuClickListener;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

public class JujiaActivity extends WXXBaseActivity {
	private WebView web;
	private CustomPopMenu menu;
	private Button refreshBT;
	private static final String TAG = "JujiaActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpsmapinfo_ly);
		ExitApplication.getInstance().addActivity(this);
	}
	
	/**
	 * Reloads whatever the WebView currently holds, including the inline error page after a
	 * failure.
	 */
	public void refresh(View v) {
		web.reload();
	}

	@Override
	public void onResume() {
		super.onResume();
		// All setup happens here rather than in onCreate, so each resume rebuilds the menu,
		// reapplies the settings and loads the map from the start.
		menu = new CustomPopMenu(getApplicationContext(), listener);
		web = (WebView) findViewById(R.id.about_webview);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		web.setPadding(0, 0, 0, 0);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		web.getSettings().setDefaultTextEncodingName("UTF-8");
		web.setWebViewClient(new CustomeWebViewClient());
		web.setWebChromeClient(new MyWebViewClient());
		web.loadUrl(WXXConstants.SERVER_URL + "/android/map?token="
				+ WXXUtils.getTokenIdFrmLocal(getApplicationContext()));
		// requestHandler is handed over so that a DIALOG_CANCEL_CODE message can close
		// progressDialog even if loading never reaches 100%.
		showProgressDialog(requestHandler);
		
	}

	Handler requestHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Only the cancel code is handled; other message codes are ignored.
			case WXXConstants.DIALOG_CANCEL_CODE:

				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				break;
			}
		}

	};

	// Web视图
	public class CustomeWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps link clicks inside this
			// WebView instead of handing them to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "-MyWebViewClient->onPageFinished()--");
			super.onPageFinished(view, url);
		}

		// 显示错误信息
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			String html = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head><body><h3>"
					+ getString(R.string.newwork_error_t) + "</h3></body></html>";

			Log.d(TAG, "-MyWebViewClient->onReceivedError()--"
					+ "\n errorCode=" + errorCode + " \ndescription="
					+ description + " \nfailingUrl=" + failingUrl);

			// With a null base URL, the inline HTML replaces the failed page with the
			// network-error string, declared as UTF-8 so the text displays correctly.
			view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Receives load progress from the WebView; at 100 it closes the progress dialog opened in
	 * onResume.
	 */
	private class MyWebViewClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				cancelProgressDialog();
			}
			super.onProgressChanged(view, newProgress);
		}

	}
	
	OnCustomMenuClickListener listener = new OnCustomMenuClickListener() {

		@Override
		public void onMenuItemClick(int position) {
			Intent intent = new Intent();

			// Positions 0 to 4 and 6 open a screen and finish this one; position 5 and any other
			// value do nothing. Position 0 uses FLAG_ACTIVITY_CLEAR_TOP, so an existing
			// MainActivity in the task is brought back and the activities above it are cleared.
			switch (position) {
			case 0:// 首页
				intent.setClass(getApplicationContext(), MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				JujiaActivity.this.finish();
				break;
			case 1:
				intent.setClass(getApplicationContext(), PulseActivity.class);
				startActivity(intent);
				JujiaActivity.this.finish();
				break;
			case 2:// 计步记录
				intent.setClass(getApplicationContext(), PedoActivity.class);
				startActivity(intent);
				JujiaActivity.this.finish();
				break;
			case 3:
				intent.setClass(getApplicationContext(), TempActivity.class);
				startActivity(intent);
				JujiaActivity.this.finish();
				break;
			case 4:
				intent.setClass(getApplicationContext(), HumidityActivity.class);
				startActivity(intent);
				JujiaActivity.this.finish();
				break;
			case 6:// 设备设置 暂时以实时数据顶替
				intent.setClass(getApplicationContext(),
						ShiShiShuJuActivity.class);
				startActivity(intent);
				JujiaActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};
}
