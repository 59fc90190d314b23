/*
 * Checks for a newer app build and, if the user agrees, hands the package download to the system
 * DownloadManager. onCreate starts CheckVersionThread, which stores VersionUtil.checkUpdate's
 * result in versionInfo and posts message 1. On the main thread, completeUpdateVersionInfo closes
 * the screen with a toast when there is no info or no update, or else asks the user in a dialog.
 * Choosing to update starts DownloadAPKThread, which enqueues the request and saves the returned
 * download id in shared preferences.
 */
package zenrevia.main.yj4.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import zenrevia.main.R;
import zenrevia.yj4.bean.VersionInfo;
import zenrevia.yj4.tool.VersionUtil;

public class UpdateVersionActivity extends Activity {
	private VersionInfo versionInfo;
	/**
	 * Message codes: 1 follows the version check and 2 follows the download request; the handler's
	 * cases use the same numbers as literals.
	 */
	private int COMPLETED = 1;
	private int COMPLETED_download = 2;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				completeUpdateVersionInfo();
			case 2:
				completeDownloadAPK();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_version);
		checkVersion();
	}

	public void checkVersion() {
		new CheckVersionThread().start();
	}

	private void completeUpdateVersionInfo() {
		// versionInfo is null either when checkUpdate returned null or when CheckVersionThread
		// caught an exception.
		if (versionInfo == null) {
			// 检查请求失败时没有版本信息
			Toast.makeText(this, "检查更新失败，请查看网络", Toast.LENGTH_SHORT).show();
			this.finish();
		} else {
			// A true flag leads to the update prompt; false means the installed build is reported
			// as current and the screen closes.
			if (versionInfo.isFlag()) {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("确定要更新吗?")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("更新", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The download is started on its own thread rather than inside the
								// click callback.
								new DownloadAPKThread().start();
							}
						})
						.setNegativeButton("暂不", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								UpdateVersionActivity.this.finish();
							}
						}).show();
			} else {
				Toast.makeText(this, "已经是最新版的了", Toast.LENGTH_SHORT).show();
				this.finish();
			}
		}
	}

	private void completeDownloadAPK() {

	}

	/**
	 * 通过versionInfo中的网络地址，调用系统的DownloadManager服务，下载安装包文件到手机上
	 */
	@SuppressLint("NewApi")
	private void downloadApkByVersionInfo(VersionInfo versionInfo) {
		try {
			DownloadManager dManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(versionInfo.getApkDownloadUrl());
			// The file is saved as Yj4.apk in the public external download folder. The
			// notification stays visible after completion, and the Android package MIME type is
			// set.
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setDestinationInExternalPublicDir(
					"download", "Yj4.apk");
			request.setDescription("吃货阳江事更新中");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setTitle("下载");
			request.setMimeType("application/vnd.android.package-archive");
			request.allowScanningByMediaScanner();
			request.setVisibleInDownloadsUi(true);
			// enqueue returns an id at once; the transfer itself runs in the system service, so
			// this method ends long before the file arrives.
			long refernece = dManager.enqueue(request);
			SharedPreferences sPreferences = getSharedPreferences(
					"downloadcomplete", Context.MODE_PRIVATE);
			// The id is stored under the key refernece in the private preferences file
			// downloadcomplete, which outlives this activity; commit writes synchronously.
			sPreferences.edit().putLong("refernece", refernece).commit();
		} catch (Exception e) {
			e.printStackTrace();
			// This runs on the download thread, so the toast is posted to the main-thread handler.
			// The exception is not rethrown, so DownloadAPKThread still sends message 2.
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(UpdateVersionActivity.this, "下载更新失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private class CheckVersionThread extends Thread {
		public void run() {
			try {
				versionInfo = VersionUtil
						.checkUpdate(UpdateVersionActivity.this);
				Message message = new Message();
				message.what = COMPLETED;
				handler.sendMessage(message);
			} catch (Exception e) {
				System.out.println("查检版本更新时，发生异常！");
				e.printStackTrace();
				// Reset to null so completeUpdateVersionInfo takes the failure branch and closes
				// the screen.
				versionInfo = null;
				handler.sendEmptyMessage(COMPLETED);
			}
		}
	}

	private class DownloadAPKThread extends Thread {
		public void run() {
			try {
				downloadApkByVersionInfo(versionInfo);
				Message message = new Message();
				message.what = COMPLETED_download;
				handler.sendMessage(message);
			} catch (Exception e) {
				System.out.println("用户进行登录时，发生异常！");
				e.printStackTrace();
			}
		}
	}
}
