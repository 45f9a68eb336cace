/*
 * Fetches an apk over HTTP on one DownloadThread per url and reports through a single notification
 * per download. onStartCommand runs on the main thread: it drops requests with no url, skips urls
 * already in mDownloading, and otherwise records the url and starts a thread. The thread writes to
 * a temporary file, renames it on success, and posts the notifications itself. It then posts
 * onDownloadEnd back to the main-thread Handler, which removes the url and stops the service once
 * the set is empty. mDownloading is only read or changed on the main thread, so it needs no
 * locking.
 */
package com.soltavan.contactpro.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.soltavan.contactpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

/**
 * Downloads the apk at the extra "downloadUrl" (see Util.gotoDownloadFileDirectly) into the
 * "Download" folder of external storage, as "downloadFileName".apk, on a worker thread per url.
 * A notification titled with the file name shows the progress; when the download ends it opens
 * the package installer, and a tap on the finished notification opens it again. A failed download
 * leaves no file and says so in the notification. A url that is still downloading is not started a
 * second time, and the service stops itself once no download is left.
 */
public class GoDownloadService extends Service {

	private static final String TAG = "GoDownloadService";

	public static final String EXTRA_URL = "downloadUrl";
	public static final String EXTRA_FILE_NAME = "downloadFileName";

	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private NotificationManager mNotificationManager;
	private Handler mHandler;
	/** Urls being downloaded; used on the main thread only. */
	private final HashSet<String> mDownloading = new HashSet<String>();
	/**
	 * The id of the latest start request; stopSelf(int) stops the service only when no newer start
	 * has arrived since that id.
	 */
	private int mLastStartId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mHandler = new Handler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mLastStartId = startId;
		String url = intent != null ? intent.getStringExtra(EXTRA_URL) : null;
		if (url == null || url.length() == 0) {
			JbLog.w(TAG, "no download url");
		} else if (!mDownloading.contains(url)) {
			String name = intent.getStringExtra(EXTRA_FILE_NAME);
			if (name == null || name.length() == 0) {
				name = url.substring(url.lastIndexOf('/') + 1);
			}
			mDownloading.add(url);
			new DownloadThread(url, name).start();
		}
		// Reached with an empty set only when this request started nothing and no other download
		// runs, so the request ends here at once.
		if (mDownloading.isEmpty()) {
			stopSelf(startId);
		}
		// A killed download is not resumed.
		return START_NOT_STICKY;
	}

	/**
	 * Called on the main thread when the download of url has ended, either way.
	 */
	private void onDownloadEnd(String url) {
		mDownloading.remove(url);
		if (mDownloading.isEmpty()) {
			stopSelf(mLastStartId);
		}
	}

	private Intent getInstallIntent(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), APK_MIME_TYPE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private void showProgress(int id, String name, int percent) {
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(name)
				.setOngoing(true)
				.setOnlyAlertOnce(true);
		if (percent < 0) {
			// The server gave no length.
			builder.setProgress(0, 0, true);
		} else {
			builder.setProgress(100, percent, false).setContentText(percent + "%");
		}
		mNotificationManager.notify(id, builder.build());
	}

	private void showFinished(int id, String name, File file) {
		Intent install = getInstallIntent(file);
		// The notification id is also the request code, so each download has its own
		// PendingIntent, and FLAG_UPDATE_CURRENT refreshes one that already exists.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, install,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentTitle(name)
				.setContentText(getString(R.string.download_finished))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		mNotificationManager.notify(id, notification);
		try {
			// This runs on the worker thread with FLAG_ACTIVITY_NEW_TASK set, which starting from
			// a Service context requires. If no installer responds, the failure is only logged and
			// the notification still offers the file.
			startActivity(install);
		} catch (Exception e) {
			JbLog.w(TAG, "no installer: " + e);
		}
	}

	private void showFailed(int id, String name) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_notify_error)
				.setContentTitle(name)
				.setContentText(getString(R.string.download_failed))
				.setAutoCancel(true)
				.build();
		mNotificationManager.notify(id, notification);
	}

	private class DownloadThread extends Thread {
		private final String mUrl;
		private final String mName;
		private final int mId;

		DownloadThread(String url, String name) {
			super(TAG);
			mUrl = url;
			mName = name;
			// The url's hash is the notification id, so the progress, finished and failed states
			// replace one another in one notification.
			mId = url.hashCode();
		}

		@Override
		public void run() {
			File file = download();
			if (file != null) {
				showFinished(mId, mName, file);
			} else {
				showFailed(mId, mName);
			}
			// mDownloading belongs to the main thread, so the end is posted to the Handler made in
			// onCreate instead of being handled here.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onDownloadEnd(mUrl);
				}
			});
		}

		/**
		 * Gives the downloaded file, or null on failure.
		 */
		private File download() {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				JbLog.w(TAG, "external storage not mounted");
				return null;
			}
			File dir = new File(Environment.getExternalStorageDirectory(), "Download");
			String fileName = mName.replace('/', '_') + ".apk";
			File file = new File(dir, fileName);
			// The body goes to a ".tmp" file and is renamed only after a complete read, so a
			// partial download never appears under the final name.
			File temp = new File(dir, fileName + ".tmp");
			HttpURLConnection conn = null;
			InputStream in = null;
			OutputStream out = null;
			boolean done = false;
			try {
				if (!dir.isDirectory() && !dir.mkdirs()) {
					JbLog.w(TAG, "cannot create " + dir);
					return null;
				}
				showProgress(mId, mName, 0);
				conn = (HttpURLConnection) new URL(mUrl).openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					JbLog.w(TAG, mUrl + ": HTTP " + conn.getResponseCode());
					return null;
				}
				// A missing length gives -1. That case shows indeterminate progress and skips the
				// size check below.
				long total = conn.getContentLength();
				in = conn.getInputStream();
				out = new FileOutputStream(temp);
				byte[] buffer = new byte[8192];
				long read = 0;
				int lastPercent = 0;
				int n;
				if (total <= 0) {
					showProgress(mId, mName, -1);
				}
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					read += n;
					if (total > 0) {
						// This uses long arithmetic, so 3,000,000 of 12,000,000 bytes gives 25.
						// The notification is updated only when the percent rises, which means at
						// most 100 updates.
						int percent = (int) (read * 100 / total);
						if (percent > lastPercent && percent <= 100) {
							lastPercent = percent;
							showProgress(mId, mName, percent);
						}
					}
				}
				out.close();
				out = null;
				// A body shorter or longer than the announced length counts as failed, and the
				// finally block removes the temporary file.
				if (total > 0 && read != total) {
					JbLog.w(TAG, mUrl + ": got " + read + " of " + total + " bytes");
					return null;
				}
				// An older file of the same name is removed so the rename can take its name.
				if (file.exists()) {
					file.delete();
				}
				if (!temp.renameTo(file)) {
					JbLog.w(TAG, "cannot rename " + temp + " to " + file);
					return null;
				}
				done = true;
				return file;
			} catch (Exception e) {
				JbLog.e(TAG, "download " + mUrl + " failed", e);
				return null;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
				// done becomes true only after the rename, so every early return and exception
				// deletes the temporary file, after the streams above are closed.
				if (!done) {
					temp.delete();
				}
			}
		}
	}
}
