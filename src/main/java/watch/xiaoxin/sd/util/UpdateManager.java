package watch.xiaoxin.sd.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import watch.xiaoxin.sd.action.CommonAction;
import watch.xiaoxin.sd.domain.FileUpdateInfo;

/**
 * Asks the server for the newest version and, when it is newer than the installed one, offers its
 * download link in a dialog.
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";

	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查软件更新
	 * 
	 * @return true 表示已是最新版本（或取不到更新信息）；false 表示有新版本，已弹出更新对话框
	 */
	public boolean checkUpdateInfo() {
		final FileUpdateInfo[] result = new FileUpdateInfo[1];
		// The request runs off the UI thread, which waits for it at most NETWORK_TIMEOUT_SEC.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				result[0] = CommonAction.getSoftUpdateInfo(mContext);
			}
		});
		thread.start();
		try {
			thread.join(WXXConstants.NETWORK_TIMEOUT_SEC * 1000L);
		} catch (InterruptedException e) {
			Log.e(TAG, "checkUpdateInfo interrupted");
		}
		FileUpdateInfo info = result[0];
		int currVersionCode = WXXUtils.getVersionCode(mContext);
		if (info == null || info.versionCode <= currVersionCode) {
			Log.d(TAG, "no newer version, installed " + currVersionCode);
			return true;
		}
		showNoticeDialog(info);
		return false;
	}

	private void showNoticeDialog(final FileUpdateInfo info) {
		// A screen hosted in a tab has no window of its own: its dialogs go on the TabActivity.
		Context dialogContext = mContext;
		if (mContext instanceof Activity && ((Activity) mContext).getParent() != null) {
			dialogContext = ((Activity) mContext).getParent();
		}
		String message = "发现新版本 " + info.versionName;
		if (info.description != null && !"".equals(info.description)) {
			message += "\n" + info.description;
		}
		new AlertDialog.Builder(dialogContext)
				.setTitle("软件版本更新")
				.setMessage(message)
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse(info.downloadLink));
							mContext.startActivity(intent);
						} catch (Exception e) {
							// No link, or nothing can open it.
							Log.e(TAG, "download link: " + info.downloadLink);
							Toast.makeText(mContext, "无法打开下载地址", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
