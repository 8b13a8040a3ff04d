/*
 * Checks a server for a newer app build and, if one is offered, downloads the APK and opens the
 * system installer. checkUpdate parses the server reply and posts one result code to a main-looper
 * handler. The handler shows the matching dialog, and confirming it calls download. download
 * streams the file on a worker thread and posts progress codes back to the same handler. The
 * handler then moves the progress bar and finally calls openFile. The size counters, file path,
 * dialog and progress bar are fields shared between that worker thread and the handler.
 */
package com.cynonor.view.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.brisarex.common.ToastUtil;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.cynonor.view.AppContext;
import com.cynonor.view.R;
import com.cynonor.view.ui.weget.LoadingDailog;
import com.qihoo.appstore.updatelib.UpdateManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新
 */
public class UpdateAppUtil {
	// 强制更新
	public static final int MSG_MST_UPDATE = 0;

	// 有新版本
	public static final int MSG_UPDATE = 1;

	// 无需更新
	public static final int MSG_NO_UPDATE = 2;

	// 下载中
	public static final int MSG_DOWNLODING = 3;

	// 下载完成
	public static final int MSG_DOWNLODED = 4;

	// 开始下载
	public static final int MSG_DOWNLOD_START = 5;

	// 下载失败
	public static final int MSG_DOWNLOD_ERROR = 6;

	// 360
	public static final int MSG_360_DOWNLOD = 22;

	// 百度
	public static final int MSG_BAIDU_DOWNLOD = 23;

	private AppContext appContext;

	/**
	 * When true, the check runs quietly: no loading dialog and no "already latest" dialog.
	 */
	private boolean isCheck = true;

	private String DownUrl;

	private int downloadVersion;

	/**
	 * Byte count from the response's Content-Length, written by the worker thread and read by the
	 * handler as the progress maximum.
	 */
	private int total_size = 0;

	private int download_size = 0;

	/**
	 * Set once the user declines, the check finds nothing newer, or a download fails, so callers
	 * can tell the update flow has ended without installing.
	 */
	public boolean isNoUpdate = false;

	private String dowloadfilepath;

	private File file;

	private Dialog dialog;

	private ProgressBar progress;

	private LoadingDailog loadingDailog;

	private Activity activity;

	/**
	 * isCheck selects the quiet mode; activity hosts every dialog and launches the installer.
	 */
	public UpdateAppUtil(AppContext appContext, boolean isCheck, Activity activity) {
		this.appContext = appContext;
		this.isCheck = isCheck;
		this.activity = activity;
	}

	/**
	 * Bound to the main looper so the network callback and the download thread can post UI work
	 * here instead of touching views themselves.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Optional update: the button that calls download starts it, while the other only
			// dismisses and marks the flow as ended.
			case MSG_UPDATE:
				new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("有新的版本,是否更新?").setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download();
					}
				}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isNoUpdate = true;
					}
				}).show();
				;

				break;
			// Mandatory update: not cancelable and offers only the download button.
			case MSG_MST_UPDATE:
				new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("有重大更新，请下载最新版本,进行更新!").setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download();
					}
				}).setCancelable(false).show();
				;
				break;
			case MSG_NO_UPDATE:
				isNoUpdate = true;
				if (!isCheck)
					new AlertDialog.Builder(activity).setTitle("温馨提示").setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setMessage("亲,已经是最新版本").show();

				break;
			// Sent after every chunk, so the bar tracks download_size against the maximum set at
			// MSG_DOWNLOD_START.
			case MSG_DOWNLODING:
				progress.setProgress(download_size);
				break;
			// Fills the bar, hands the saved APK to the installer, then closes the progress
			// dialog.
			case MSG_DOWNLODED:
				progress.setProgress(total_size);
				// 进入安装界面
				openFile(new File(dowloadfilepath));
				dialog.dismiss();
				break;
			case MSG_DOWNLOD_START:
				progress.setMax(total_size);
				break;
			case MSG_DOWNLOD_ERROR:
				dialog.dismiss();
				isNoUpdate = true;
				ToastUtil.showMessage(activity, "下载失败");
				break;
			case MSG_360_DOWNLOD:
				UpdateManager.checkUpdate(activity);
			case MSG_BAIDU_DOWNLOD:
				BDAutoUpdateSDK.uiUpdateAction(activity, new UICheckUpdateCallback() {

					@Override
					public void onCheckComplete() {

					}
				});
				break;
			}
		}
	};

	// 获得服务器版本号
	public void checkUpdate() {
		if (!isCheck) {
			loadingDailog = LoadingDailog.createLoadingDialog(activity, "正在检查更新");
			loadingDailog.show();
		}
		Api.checkApp(appContext, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (!isCheck)
					loadingDailog.dismiss();
				// Defaults to "no update", so a JSON error or an unknown IsUpdate value still
				// sends a harmless result.
				Message msg = new Message();
				msg.what = MSG_NO_UPDATE;
				try {
					Log.d(UpdateAppUtil.class.getName(), "检查更新:" + response);
					JSONObject obj = new JSONObject(response);
					HttpApiHeader header = HttpApiHeader.parseObject(obj);

					if (header.getCode() != HttpApiHeader.CODE_NORMAL) {
						Toast.makeText(appContext, header.getMessage(), Toast.LENGTH_SHORT).show();
					} else {
						JSONObject v = obj.getJSONObject("System");
						DownUrl = v.getString("DownUrl");
						String IsUpdate = v.getString("IsUpdate");
						downloadVersion = v.getInt("Version");

						// Example: installed code 5, server Version 6, IsUpdate "1", non-empty
						// DownUrl gives MSG_MST_UPDATE. With installed code 6, the result is no
						// update whatever IsUpdate says.
						if (appContext.getAppVersionCode() >= downloadVersion || TextUtils.isEmpty(IsUpdate) || "NULL".equalsIgnoreCase(IsUpdate) || TextUtils.isEmpty(DownUrl)
								|| "NULL".equalsIgnoreCase(DownUrl)) {
							msg.what = MSG_NO_UPDATE;
						} else if ("1".equals(IsUpdate)) {
							msg.what = MSG_MST_UPDATE;
						} else if ("0".equals(IsUpdate)) {
							msg.what = MSG_UPDATE;
						}
					}
				} catch (JSONException e) {

				} finally {
					// Runs even after a JSONException, so the handler always gets exactly one
					// result per check.
					handler.sendMessage(msg);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The loading dialog exists only in non-quiet mode, so it is dismissed only then.
				if (!isCheck)
					loadingDailog.dismiss();
				Message msg = new Message();
				msg.what = MSG_NO_UPDATE;
				handler.sendMessage(msg);
			}
		});

	}

	// 下载最新apk
	public void download() {
		dialog = new Dialog(activity);
		dialog.setCancelable(false);
		dialog.setTitle("下载中");
		dialog.setContentView(R.layout.download);
		progress = (ProgressBar) dialog.findViewById(R.id.progress);
		// Placeholder maximum until the real byte count arrives with MSG_DOWNLOD_START.
		progress.setMax(100);
		dialog.show();

		// Network I/O runs off the main thread; the result reaches the UI only through handler
		// messages.
		new Thread() {
			@Override
			public void run() {
				URL url = null;
				HttpURLConnection conn = null;
				InputStream is = null;
				OutputStream os = null;
				try {
					url = new URL(DownUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);
					is = conn.getInputStream();

					String sdpath = Environment.getExternalStorageDirectory().getPath();

					dowloadfilepath = sdpath + File.separator + "zhongjiu" + File.separator + "zhongjiu.apk";
					file = new File(dowloadfilepath);

					if (!file.getParentFile().exists())
						file.getParentFile().mkdirs();

					file.deleteOnExit();

					// Must be posted before any MSG_DOWNLODING so the bar's maximum is in bytes
					// before progress values arrive.
					total_size = conn.getContentLength();
					handler.sendEmptyMessage(MSG_DOWNLOD_START);

					os = new BufferedOutputStream(new FileOutputStream(file));
					int MAX_BUFFER_SIZE = 4 * 1024;
					byte[] buf = new byte[MAX_BUFFER_SIZE];
					// Reads 4 KB at a time until the byte count matches Content-Length, for
					// example 10,000 bytes takes three reads of 4096, 4096 and 1808.
					while (download_size < total_size) {
						int len = is.read(buf);
						// A read of -1 before the full length means a truncated file, which is
						// routed to the error path instead of being installed.
						if (len < 0)
							throw new IOException("stream ended before content length");
						download_size += len;
						os.write(buf, 0, len);
						handler.sendEmptyMessage(MSG_DOWNLODING);
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_DOWNLOD_ERROR);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_DOWNLOD_ERROR);
					return;
				} finally {
					try {
						if (os != null) {
							os.flush();
							os.close();
						}
						if (is != null)
							is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Reached only when neither catch returned, so the installer opens only after a
				// complete download.
				handler.sendEmptyMessage(MSG_DOWNLODED);
			}
		}.start();
	}

	// 安装apk
	private void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri data = Uri.fromFile(file);
		// The APK MIME type with ACTION_VIEW makes the system route the file to the package
		// installer.
		intent.setDataAndType(data, "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
