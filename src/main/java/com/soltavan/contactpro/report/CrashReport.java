package com.soltavan.contactpro.report;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.util.JbLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions of every thread and appends a report of each to the crash log, then
 * hands the exception on to the handler that was the default before start, so the platform still
 * shows and ends the crash. The log is the file GoContactApp's readLogFile, writeLogFile and
 * deleteLogFile use: <external storage>/<app_name_for_save_data>/log/<crash_file>.
 */
public class CrashReport implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashReport";

	private Context mContext = null;
	private Thread.UncaughtExceptionHandler mPreviousHandler = null;

	/**
	 * Installs this reporter as the default uncaught exception handler of the process, then offers
	 * the crash log that an earlier run left. GoContactApp calls this on a thread of its own.
	 */
	public void start(Context context) {
		mContext = context.getApplicationContext();
		mPreviousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		JbLog.i(TAG, "crash report started");
		offerLastLog();
	}

	/**
	 * Offers the crash log as a mail to the feedback address, the log being its text, and deletes
	 * it once the mail is open, so each log is offered once. Without a mail app the log stays for
	 * the next start.
	 */
	private void offerLastLog() {
		GoContactApp app = GoContactApp.getInstances();
		String log = app == null ? null : app.readLogFile();
		if (log == null || log.length() == 0) {
			return;
		}
		Intent mail = new Intent(Intent.ACTION_SEND);
		// The new-task flag lets this start from the application context.
		mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mail.putExtra(Intent.EXTRA_EMAIL, new String[] { mContext.getString(R.string.report_mail_address) });
		mail.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name) + " "
				+ mContext.getString(R.string.crash_report_subject));
		mail.putExtra(Intent.EXTRA_TEXT, log);
		mail.setType("message/rfc822");
		try {
			mContext.startActivity(mail);
			app.deleteLogFile();
		} catch (Exception e) {
			JbLog.e(TAG, "crash log not offered", e);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Writing must not throw, or the previous handler would never see the crash.
		try {
			GoContactApp.getInstances().writeLogFile(buildReport(thread, ex));
		} catch (Throwable e) {
			JbLog.e(TAG, "crash log not written", e);
		}

		if (mPreviousHandler != null) {
			mPreviousHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}

	/**
	 * One entry of the crash log: time, app version, device, thread and the stack trace with its
	 * causes.
	 */
	private String buildReport(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		PrintWriter writer = new PrintWriter(trace);
		ex.printStackTrace(writer);
		writer.flush();

		StringBuilder sb = new StringBuilder();
		sb.append("----- ")
				.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
				.append(" -----\n");
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			sb.append("version: ").append(pi.versionName).append(" (").append(pi.versionCode)
					.append(")\n");
		} catch (Exception e) {
			sb.append("version: unknown\n");
		}
		sb.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
				.append(", Android ").append(Build.VERSION.RELEASE).append(" (SDK ")
				.append(Build.VERSION.SDK_INT).append(")\n");
		sb.append("thread: ").append(thread.getName()).append('\n');
		sb.append(trace.toString()).append('\n');
		return sb.toString();
	}
}
