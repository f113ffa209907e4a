package watch.xiaoxin.sd.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import watch.icare.sd.R;
import watch.xiaoxin.sd.util.ExitApplication;
import watch.xiaoxin.sd.util.WXXConstants;
import watch.xiaoxin.sd.util.WXXUtils;

/**
 * Map page for one location: the "Location" extra ("lng,lat", from DialogActivity) goes to the
 * server's map page as the parameter location.
 */
public class GpsMapInfoActivity extends WXXBaseActivity {
	private WebView web;
	private static final String TAG = "GpsMapInfoActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpsmapinfo_ly);

		web = (WebView) findViewById(R.id.about_webview);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDefaultTextEncodingName("UTF-8");
		web.setWebViewClient(new CustomeWebViewClient());
		web.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					cancelProgressDialog();
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		String url = WXXConstants.SERVER_URL + "/android/map?token="
				+ WXXUtils.getTokenIdFrmLocal(getApplicationContext());
		String location = getIntent().getStringExtra("Location");
		if (location != null) {
			try {
				url += "&location=" + URLEncoder.encode(location, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "UTF-8 not supported");
			}
		}
		Log.d(TAG, "load " + url);
		web.loadUrl(url);
		showProgressDialog(requestHandler);

		ExitApplication.getInstance().addActivity(this);
	}

	public void refresh(View v) {
		web.reload();
	}

	@Override
	protected void onDestroy() {
		requestHandler.removeMessages(WXXConstants.DIALOG_CANCEL_CODE);
		cancelProgressDialog();
		super.onDestroy();
	}

	Handler requestHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WXXConstants.DIALOG_CANCEL_CODE:
				cancelProgressDialog();
				break;
			}
		}
	};

	// Web视图
	private class CustomeWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		// 显示错误信息
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d(TAG, "onReceivedError " + errorCode + " " + description + " " + failingUrl);
			String html = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=utf-8'/></head><body><h3>"
					+ getString(R.string.newwork_error_t) + "</h3></body></html>";
			view.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
	}
}
