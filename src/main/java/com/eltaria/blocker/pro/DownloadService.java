/*
 * Downloads a file from a URL given in an intent, showing progress in a notification and resuming
 * partial downloads. onHandleIntent runs on the IntentService worker and only posts a message to a
 * separate background HandlerThread. ServiceHandler then copies the URL, file name and
 * notification id into service fields, builds the notification and starts a DownloadTask. Each
 * DownloadTask copies those fields when it is built, so it keeps its own request even if later
 * messages overwrite them. Bytes go to "<target>.download" and the file is renamed to the target
 * only on success. A second action builds a map through AppSetup instead.
 */
package com.eltaria.blocker.pro;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import com.eltaria.blocker.pro.theme.AppSetup;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class DownloadService extends IntentService {
	private ServiceHandler serviceHandler;
	private Looper looper;
	private String url;
	private DownloadTask downloadTask;
	private int notificationId;
	private String fileName;
	private File targetFile, tempFile;
	private NotificationCompat.Builder notificationBuilder;
	private Notification notification;
	private NotificationManager notificationManager;

	public DownloadService(String name) {
		super(name);
	}

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// A dedicated looper thread, so download requests are handed off the IntentService worker,
		// which stops the service once its queue is empty.
		HandlerThread handlerThread = new HandlerThread("DownloadService",
				Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		looper = handlerThread.getLooper();
		serviceHandler = new ServiceHandler(looper);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if ("download.action.callblocker".equals(intent.getAction())) {
			// The intent and id travel with the message, so a later intent cannot overwrite them.
			int id = (int) Math.abs(System.currentTimeMillis());
			// Stores id + 1 so the next id is known to AppPreferences; the int cast of the
			// millisecond clock keeps only its low 32 bits and can come out negative.
			AppPreferences.setNotifyId(this, id + 1);
			// what = 1 is the only code ServiceHandler acts on; arg1 becomes the notification id
			// and obj is the intent read for "url" and "filename".
			serviceHandler.obtainMessage(1, id, 0, intent).sendToTarget();
		}
		if ("android.action.callblocker.create.map".equals(intent.getAction())) {
			AppSetup.getInstance().createMap(this);
		}

	}

	/**
	 * Must run after fileName is set, since the title is taken from it; the same builder is kept
	 * by the task and reused for every progress update.
	 */
	private void initNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setContentTitle(this.fileName).setContentText("Download in progress")
				.setSmallIcon(R.drawable.push_icon).setTicker("Downloading...");
		notificationBuilder.setAutoCancel(true);
	}

	private void startDownload() {
		// A running task is cancelled only when it writes to the same target file; downloads to
		// other files keep running side by side.
		if (downloadTask != null && targetFile.equals(downloadTask.targetFile)) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		downloadTask = new DownloadTask();
		notification = notificationBuilder.build();
		downloadTask.execute();
	}

	public class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
		// This download's own request, kept from the service's fields when the task is made.
		private final String url = DownloadService.this.url;
		private final File targetFile = DownloadService.this.targetFile;
		private final File tempFile = DownloadService.this.tempFile;
		private final int notificationId = DownloadService.this.notificationId;
		private final NotificationCompat.Builder notificationBuilder = DownloadService.this.notificationBuilder;
		private HttpResponse response;
		private AndroidHttpClient httpClient;
		private HttpGet request;
		private long totalLength;
		private RandomAccessFile outputFile;
		/**
		 * Counts only the bytes written through this object, not what the temp file already held,
		 * and reports the running total after every write.
		 */
		private final class ProgressRandomAccessFile extends RandomAccessFile {
			private int bytesWritten = 0;

			public ProgressRandomAccessFile(File file, String mode)
					throws FileNotFoundException {
				super(file, mode);
			}

			@Override
			public void write(byte[] buffer, int offset, int count)
					throws IOException {
				super.write(buffer, offset, count);
				this.bytesWritten += count;

				publishProgress(new Integer[] { Integer.valueOf(this.bytesWritten)});

			}
		}

		/**
		 * Length of the temp file when a resume starts; added to the written count so the
		 * percentage covers the whole file.
		 */
		private long downloadedBytes;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {

			return downloadFile(voids);
		}

		protected Boolean downloadFile(Void... voids) {
			long tempFileLength;
			try {
				httpClient = AndroidHttpClient.newInstance("DownloadTaskUtil");
				this.request = new HttpGet(url);

				this.response = httpClient.execute(request);

				// The length comes from the first, unranged request and stays the total even after
				// a ranged retry; it is -1 when the server sends no length.
				this.totalLength = response.getEntity().getContentLength();

				if (targetFile.exists()) {

					// A target already on disk with exactly the server's length counts as done,
					// and nothing is downloaded.
					if (this.totalLength == targetFile.length()) {
						return true;
					}
				}
				// resume a partial download from where the temp file ends
				if (tempFile.exists()) {
					// The ranged request needs a new client, because the first one is closed
					// before the retry.
					request.addHeader("Range",
							"bytes=" + tempFile.length() + "-");
					downloadedBytes = tempFile.length();
					httpClient.close();
					httpClient = AndroidHttpClient.newInstance("DownloadTaskUtil");
					this.response = httpClient.execute(request);
				}
				tempFileLength = tempFile.length();
				long freeSpace = AppUtils.getFreeSpace();
				// Only the missing part must fit: total 10,000 with 4,000 already in the temp file
				// needs 6,000 bytes free.
				long newContentLength = this.totalLength -tempFileLength;
				if(newContentLength > freeSpace){
					return false;
				}
				this.outputFile = new ProgressRandomAccessFile(
						tempFile, "rw");

				// updateProgress reads only values[0], so this first call shows the bytes already
				// resumed as the starting percentage.
				publishProgress(new Integer[] { new Integer(0),
						new Integer((int) this.totalLength) });

				InputStream inputStream = this.response.getEntity().getContent();
				if (inputStream == null || this.outputFile == null) {
					return false;
				}

				byte[] buffer = new byte[8192 * 2];
				int bytesRead;
				int progressTrackerBytes = 0;

				BufferedInputStream bufferedInputStream = new BufferedInputStream(
						inputStream, 8192 * 2);

				try {
					// Seeking to the end appends new bytes after the resumed part rather than
					// overwriting it.
					this.outputFile.seek(this.outputFile.length());
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						outputFile.write(buffer, 0, bytesRead);
						progressTrackerBytes += bytesRead;

						// Checked after every chunk; losing the network ends the task with false
						// but keeps the temp file for a later resume.
						if (!AppUtils.isNetworkAvailable(DownloadService.this)) {
							return false;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					outputFile.close();
					bufferedInputStream.close();
					inputStream.close();
				}

			} catch (Exception e) {
				return false;
			} finally {
				// Runs on every path, including the early returns, so the HTTP client is always
				// closed.
				if (httpClient != null) {
					httpClient.close();
				}
			}

			return true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		protected void updateProgress(Integer... values) {
			super.onProgressUpdate(values);
			try {
				// Long arithmetic, e.g. resumed at 4,000 of 10,000 with 1,000 more written gives
				// (1,000 + 4,000) * 100 / 10,000 = 50; a total of 0 throws and the update is
				// silently skipped.
				int percent = (int) (((values[0] + this.downloadedBytes) * 100) / this.totalLength);

				notificationBuilder.setProgress(100, percent, false);
				notification = notificationBuilder.build();
				notificationManager.notify(notificationId, notification);
			} catch (Exception e) {

			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

		protected void handleResult(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// The temp file becomes the final file only after a successful download.
				tempFile.renameTo(targetFile);
			} else {
				// A failed download says so instead of staying "in progress".
				notificationBuilder.setContentText(getString(R.string.error)).setProgress(0, 0, false);
				notificationManager.notify(notificationId, notificationBuilder.build());
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets messages already queued finish before the handler thread stops.
		looper.quitSafely();
	}

	 /**
	  * Runs on the HandlerThread made in onCreate; it fills the service fields that the next
	  * DownloadTask copies, then starts that task.
	  */
	 private final class ServiceHandler extends Handler {
			public ServiceHandler(Looper looper) {
				super(looper);	
			}

			@Override
			public void handleMessage(Message message) {
				if (message.what == 1) {
					url = ((Intent) message.obj).getStringExtra("url");
					fileName = ((Intent) message.obj).getStringExtra("filename");
					notificationId = message.arg1;
					targetFile = AppUtils.getDownloadFile(url, fileName);
					// When AppUtils gives no target file, the request is dropped without a
					// notification.
					if (targetFile!=null) {
						tempFile = new File(targetFile + ".download");
						initNotification();
						startDownload();
					}
				}
			}
		}

}
