/*
 * Uncaught-exception handler that appends a crash report to a log file on external storage, then
 * passes the exception on to the handler that was the default when it was built. The report holds
 * the time, app version, device and firmware fields, followed by the stack trace. Failures while
 * writing are swallowed so that the hand-off still happens.
 */
package pl.norletra.kimwidget.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

public class CrashLogger implements Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultExceptionHandler;
	private final Context context;

	public CrashLogger(Context context) {
		// Whatever handler is the default at construction time becomes the one called after
		// logging.
		defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {

			String appVersionName = "";
			// Stays empty if the package lookup fails.
			try {
				PackageManager packageManager = context.getPackageManager();
				PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				appVersionName = packInfo.versionName;
			} catch (Exception e) {
			}

			File logFile = new File(Environment.getExternalStorageDirectory(), "CrashLogStormWeatherWidget.log");
			StringBuffer logBuffer = new StringBuffer();
			logBuffer.append("\n\n-------------------\n");
			logBuffer.append("Date: " + new Date().toString() + "\n");
			logBuffer.append("Application version: " + appVersionName + "\n");

			logBuffer.append("--------- Device ---------\n");
			logBuffer.append("Brand: " + Build.BRAND + "\n");
			logBuffer.append("Device: " + Build.DEVICE + "\n");
			logBuffer.append("Model: " + Build.MODEL + "\n");
			logBuffer.append("Id: " + Build.ID + "\n");
			logBuffer.append("Product: " + Build.PRODUCT + "\n");

			logBuffer.append("--------- Firmware ---------\n");
			logBuffer.append("SDK: " + Build.VERSION.SDK + "\n");
			logBuffer.append("Release: " + Build.VERSION.RELEASE + "\n");

			logBuffer.append("---------Exception-----------\n");
			try {
				// Opened in append mode, so reports accumulate; the header text is written first,
				// then the stack trace through a PrintStream over the same stream.
				FileOutputStream fileStream = new FileOutputStream(logFile, true);
				fileStream.write(logBuffer.toString().getBytes());
				PrintStream printStream = new PrintStream(fileStream);
				ex.printStackTrace(printStream);
				printStream.close();
				fileStream.close();
			} catch (IOException ioex) {
			}

		} catch (Exception e) {
		}
		defaultExceptionHandler.uncaughtException(thread, ex);

	}

}
