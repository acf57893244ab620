/*
 * Downloads an updated APK in the background and reports progress through one status-bar
 * notification. onStartCommand picks the target file, shows a "downloading" notification and
 * starts UpdateRunnable on a new thread. The runnable calls downloadUpdateFile, which streams
 * StaticValues.apk_url into that file and refreshes the percentage, then posts one Message to
 * updateHandler with arg1 set to DOWNLOAD_COMPLETE or DOWNLOAD_FAIL. The handler swaps the
 * notification for an install or error entry and stops the service.
 */
package com.dalvilix.mybus.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.dalvilix.mybus.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 执行文件更新的Service
 * 
 */
public class UpdataService extends Service {
	
	/**
	 * These codes travel in Message.arg1, not in what; the handler switches on arg1.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	
	/**
	 * Assigned in onStartCommand before the download thread starts, so run and the handler can
	 * read them.
	 */
	private File updateDir = null;
	private File updateFile = null;
	
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;   
	
	//用来接收不同的消息来作出相对应的动作
	private Handler updateHandler = new Handler() {
		// The no-argument Handler binds to the looper of the thread that builds the service, the
		// main thread, so messages posted from the download thread are handled there.
		@Override
		public void handleMessage(Message msg) {
			Log.d("file", "1what :" + msg.what);
			super.handleMessage(msg);
			switch (msg.arg1) {
			case DOWNLOAD_COMPLETE:
				// 点击安装文件
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				
				updatePendingIntent = PendingIntent.getActivity(
						UpdataService.this, 0, installIntent, 0);
				
				updateNotification.setLatestEventInfo(
						UpdataService.this,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.download_app_ok),
						updatePendingIntent);
				
				updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
				// Same id 0 as the progress notifications, so this replaces the progress entry
				// instead of adding a second one.
				updateNotificationManager.notify(0, updateNotification);

				Log.d("file", "2what :" + msg.arg1);
				stopser();
				stopService(updateIntent);
				break;
			case DOWNLOAD_FAIL:
				// updatePendingIntent is not reassigned on this path, so tapping the error
				// notification still opens the launcher activity set in onStartCommand.
				updateNotification.setLatestEventInfo(UpdataService.this,
						getResources().getString(R.string.app_name),
						getResources().getString(R.string.download_app_err),
						updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				Log.d("file", "3what :" + msg.arg1);
				stopser();
			default:
				break;
			}
			stopService(updateIntent);
		}
	};
	//服务开启后马上执行的方法
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//检查存储卡是否存在
		if (Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(),
					StaticValues.downloadDir);
			// Both branches use the same fixed file name, so each download overwrites the previous
			// APK in that directory.
			updateFile = new File(updateDir.getPath(), "sfdj.apk");
		} else {
			updateDir = new File(getFilesDir().getAbsolutePath(), StaticValues.downloadDir);
			updateFile = new File(updateDir.getPath(), "sfdj.apk");
		}

		updateNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		updateNotification = new Notification();
		//点击状态栏的通知时，启动应用的启动页
		updateIntent = new Intent(Intent.ACTION_MAIN);
		updateIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// The component name is built from the package name, so it expects an activity class at
		// activities.SplashActivity inside that package.
		updateIntent.setComponent(new ComponentName(getPackageName(),getPackageName()+".activities.SplashActivity"));
		updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		
		// 设置下载过程中，点击通知栏，回到主界面
		updateNotification.icon = R.drawable.ic_launcher;
		updateNotification.tickerText = "开始下载";
		updateNotification.setLatestEventInfo(UpdataService.this, getResources().getString(R.string.app_name), "正在下载", updatePendingIntent);
		updateNotificationManager.notify(0, updateNotification);
		// 开启一个新的线程下载
		new Thread(new UpdateRunnable()).start();
		
		return super.onStartCommand(intent, flags, startId);
	}


	//更新文件
	class UpdateRunnable implements Runnable {
		/**
		 * Obtained when the runnable is built; each path through run sends it once, on success, a
		 * zero-byte result or an exception.
		 */
		Message message = updateHandler.obtainMessage();

		@Override
		public void run() {
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				// 下载函数,第一个参数是链接下载的网址，第二个参数是下载到本地的文件
				long downloadSize = downloadUpdateFile(StaticValues.apk_url, updateFile);
				// A byte count of zero, as from an empty response body, is reported as a failure.
				if (downloadSize > 0) {
					message.arg1 = DOWNLOAD_COMPLETE;
					updateHandler.sendMessage(message);
				} else {
					message.arg1 = DOWNLOAD_FAIL;
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				message.arg1 = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}
	//不支持绑定
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	//停止服务
	public void stopser() {
		Intent intentser = new Intent(this,UpdataService.class);
		stopService(intentser);
	}
	
	/*下载函数，返回下载的字节数
	*@param :url 网络文件地址，saveFile 文件存储在本地的地址
	*/
	public long downloadUpdateFile(String url, File saveFile) throws Exception {
		//指下载的文件大小
		long downloadSize = 0; 
		// 已显示的下载进度
		int downloadStart = 0; 
		// 用来统计下载现在完成了多少
		int currentSize = 0; 
		long totalSize = 0;
		//预定义文件总大小，默认为上次下载的
		int updateTotalSize = StaticValues.apksize;
		//http请求
		HttpURLConnection httpConnection = null;
		//输入流
		InputStream is = null;
		//输出流
		FileOutputStream fos = null;
		try {
			//建立网络连接
			URL myURL = new URL(url);
			httpConnection = (HttpURLConnection) myURL.openConnection();
			httpConnection.setRequestProperty("Accept-Encoding", "identity");
			// 断点续传时设置请求范围
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			// 打开连接，设置连接超时时间
			httpConnection.setConnectTimeout(10 * 1000);
			// 读取网络连接超时时间
			httpConnection.setReadTimeout(20 * 1000);
			// 获得状态码
			int responseStatus = httpConnection.getResponseCode();
			// 如果responseStatus为200也说明总长度可用
			if (responseStatus == HttpURLConnection.HTTP_OK) {
				// 获得长度
				updateTotalSize = httpConnection.getContentLength();
			}
			// A 404 is turned into an exception, which UpdateRunnable reports as DOWNLOAD_FAIL.
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND)
				throw new Exception("fail!");
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[1024 * 4];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 每下载完成5%显示一次
				if ((downloadStart == 0) || (int) (totalSize * 100 / updateTotalSize) - 5 > downloadStart) {
					downloadStart += 5;
					updateNotification.setLatestEventInfo(
							UpdataService.this,
							getResources().getString(R.string.download_app_title),
							(int) (totalSize * 100 / updateTotalSize) + "%",
							updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
				}
			}
			//记录下载文件的字节数
			StaticValues.appFileSize = totalSize;
			downloadSize = totalSize;
		} finally {
			// Runs on success and on exception, so the connection and both streams are released
			// before an exception reaches run.
			if (httpConnection != null) {
				httpConnection.disconnect();
				
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}

		}
		return downloadSize;
	}
	
}
