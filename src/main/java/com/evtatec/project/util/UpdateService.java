/*
 * Downloads an APK on a background thread, then opens the package installer on it. The start
 * intent gives the file name ("apkname", saved under the app's external files directory) and the
 * source URL ("downloadurl"). The service stops itself after the attempt, whether or not it
 * failed.
 */
package com.evtatec.project.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		new Thread() {
			@Override
			public void run() {
				try {
					File apk = new File(getExternalFilesDir(null), intent.getStringExtra("apkname"));
					InputStream in = new URL(intent.getStringExtra("downloadurl")).openStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// An activity started from a service has no calling task, so it needs
					// FLAG_ACTIVITY_NEW_TASK.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} catch (IOException e) {
					e.printStackTrace();
				}
				stopSelf();
			}
		}.start();
		// If the process dies mid-download, the system does not restart the service.
		return START_NOT_STICKY;
	}
}
