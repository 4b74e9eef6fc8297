/*
 * Offers an app update in a dialog and, once the user accepts, downloads and installs the new APK.
 * Callers set apkUrl, updateMsg and updateType, then call checkUpdateInfo. Accepting opens a
 * progress dialog and starts downApk on a new thread. That thread streams apkUrl into update.apk
 * in the external cache and reports through mHandler: 1 carries the percent done, 2 means the file
 * is complete, 3 means the download failed. Message 2 closes the dialog and starts the system
 * installer on the saved file.
 */
package com.sellania.tc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager {
	private Context mContext;
	public String apkUrl;
	public String updateMsg;
	//1: the update is forced, 0: the user may decline
	public int updateType = 0;
	private ProgressDialog downloadDialog;
	private File apkFile;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so that
	 * thread must have a looper, normally the main one. The dialog updates from the download
	 * thread then run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				downloadDialog.setProgress(msg.arg1);
				break;
			case 2:
				downloadDialog.dismiss();
				installApk();
				break;
			case 3:
				downloadDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	//ask the user for the update
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("Update");
		builder.setMessage(updateMsg);
		// A forced update (updateType 1) cannot be dismissed with Back or an outside tap, and gets
		// no Later button.
		builder.setCancelable(updateType == 0);
		builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		if (updateType == 0) {
			builder.setNegativeButton("Later", null);
		}
		builder.show();
	}

	private void showDownloadDialog() {
		downloadDialog = new ProgressDialog(mContext);
		downloadDialog.setTitle("Update");
		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		new Thread(downApk).start();
	}

	//thread for apk download
	private Runnable downApk = new Runnable() {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// The file name is fixed, so each download overwrites the previous update.apk.
				apkFile = new File(mContext.getExternalCacheDir(), "update.apk");
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[4096];
				int count = 0;
				int n;
				while ((n = is.read(buf)) != -1) {
					fos.write(buf, 0, n);
					count += n;
					// getContentLength is -1 when the server sends no length, and then no progress
					// is posted. Otherwise, 1024 bytes of 4096 posts 1024 * 100 / 4096 = 25.
					if (length > 0) {
						mHandler.obtainMessage(1, count * 100 / length, 0).sendToTarget();
					}
				}
				fos.close();
				is.close();
				// The done message goes out only after both streams are closed, so installApk
				// reads a complete file.
				mHandler.sendEmptyMessage(2);
			} catch (IOException e) {
				MyLog.e("update", "downApk:" + e);
				mHandler.sendEmptyMessage(3);
			}
		}
	};

	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the install start even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
