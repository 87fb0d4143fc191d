/*
 * Checks the update servers for the latest app version and either lets login continue or starts a
 * forced APK download. tryGetServerVersion shows a loading dialog, then a worker thread calls
 * getServerVersion, which tries the "cn" server and then the "hk" server. As a side effect,
 * getServerVersion stores the matching download URL in urls.updataDownUrl, which
 * alert_UpdateDialog reads later, so the version lookup must run before the dialog is built. A
 * version equal to global.packageVersionCode posts a message to LoginActivity.mHandler, a
 * different version opens the update dialog, and an empty result shows a failure dialog on the UI
 * thread.
 */
package com.calnotix.ocr.utils;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

import com.google.gson.JsonParser;
import com.calnotix.ocr.R;
import com.calnotix.ocr.common.global;
import com.calnotix.ocr.common.urls;
import com.calnotix.ocr.common.utils;
import com.calnotix.ocr.user.LoginActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;

import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import update.UpdateAppUtils;

public class UpdateVersion {

	//自动更新
	public static void tryGetServerVersion(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is posted to the UI thread because the network request below runs on
				// a separate thread.
				CommonDialog.showLoadDialog(activity, R.string.dialog_tip17);
			}
		});
		
		new Thread() {
			@Override
			public void run() {
				String serverVersion = getServerVersion().trim();
				// The loading dialog is hidden as soon as the lookup ends, before any result is
				// acted on.
				CommonDialog.hideLoadDialog();
				// An empty string means neither server returned a version, whether from a network
				// error or a body without a version.
				if (serverVersion != null && !serverVersion.equals("")) {
					//如果版本号一致 则进入登陆界面
					if (serverVersion.equals(global.packageVersionCode.trim())) {
						// The message carries no what or payload; its arrival alone tells
						// LoginActivity to go on.
						Message msg = LoginActivity.mHandler.obtainMessage();
						LoginActivity.mHandler.sendMessage(msg);
					} else {//如果版本号不一致 则弹出下载对话框
						// The server's version string is passed on to name the saved APK file.
						alert_UpdateDialog(serverVersion,activity);
					}
				} else {//如果网络异常 弹出对话框
					activity.runOnUiThread(new Runnable() {
						public void run() {
							CommonDialog.failDialog(activity);
						}
					});
				}
			}
		}.start();	
	}

	//本地与服务器对比
	// 判断哪个返回不为空，用哪个去下载安装包
	private static String getServerVersion() {
		String version;
		String versionCn = getVersionFrom("cn");
		Log.d("cn---服务器版本号", "---" + versionCn);

		if (versionCn != null && !versionCn.equals("")) {
			// The download URL is set only for the server that answered, so the APK comes from the
			// same host as the version.
			urls.updataDownUrl = urls.updataCnUrl + urls.getUpdataDownUrl();
			version = versionCn;
		} else {
			// The hk server is queried only when cn gives nothing, so at most two requests are
			// made.
			String versionHk = getVersionFrom("hk");
			Log.d("hk---服务器版本号", "---" + versionHk);
			if (versionHk != null && !versionHk.equals("")) {
				urls.updataDownUrl = urls.updataHkUrl + urls.getUpdataDownUrl();
				version = versionHk;
			} else {
				version = "";
			}
		}
		return version;
	}

	//获取服务器版本号
	private static String getVersionFrom(String server) {
		String newVersion, versionUrl;
		try {

			// Any other server name leaves an empty URL, so new URL throws, and the outer catch
			// returns "".
			if (server.equals("cn")) {
				versionUrl = urls.updataCnUrl + urls.getOutputJson();
			} else if (server.equals("hk")) {
				versionUrl = urls.updataHkUrl + urls.getOutputJson();
			} else {
				versionUrl = "";
			}
			Log.d("更新检测连接", "---" + versionUrl);
			URL url = new URL(versionUrl);
			String retJson;
			try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
				// Only the first line is read, so the whole JSON reply has to be on one line.
				retJson = in.readLine();
			}
			try {
				JsonParser parse = new JsonParser();
				// The reply is expected to be an array whose first object holds
				// apkData.versionName.
				newVersion = parse.parse(retJson).getAsJsonArray().get(0).getAsJsonObject().get("apkData").getAsJsonObject().get("versionName").getAsString();
				Log.d("newVersion", newVersion);
			}catch (Exception e){
				// a body without versionName gives no version, as a failed request does
				newVersion = retJson.contains("versionName") ? retJson.substring(retJson.indexOf("versionName") + 14, retJson.indexOf("versionName") + 19) : "";
				Log.d("newVersion e", newVersion);
			}

			Log.d("newVersion", newVersion);
			return newVersion;
		} catch (Exception e) {
			// Any failure in building the URL, reading or the fallback slice gives "", which the
			// caller treats as a network error.
			return "";
		}
	}

	// 升级提示对话框
	private static void alert_UpdateDialog(final String version,final Activity activity) {

		//更新config配置类
		UpdateAppUtils.init(activity);
		UpdateConfig updateConfig = new UpdateConfig();
		updateConfig.setCheckWifi(false);
		updateConfig.setForce(true);
		updateConfig.setDebug(true);
		updateConfig.setShowDownloadingToast(false);
		updateConfig.setNeedCheckMd5(false);
		// The path and name here must match the file deleted in onError, which adds ".apk" to the
		// same name.
		updateConfig.setApkSavePath("/sdcard/OCR/");
		updateConfig.setApkSaveName("updataapk_" + version);
		updateConfig.setAlwaysShowDownLoadDialog(true);

		//自定义对话框样式
		UiConfig uiConfig = new UiConfig();
		uiConfig.setUiType("CUSTOM");
		uiConfig.setCustomLayoutId(com.calnotix.ocr.R.layout.view_update_dialog_custom);
		uiConfig.setUpdateBtnText(activity.getResources().getString(R.string.update_now));
		uiConfig.setDownloadingBtnText(activity.getResources().getString(R.string.downloading));


		// apkUrl reads urls.updataDownUrl, which getServerVersion has just set for the server that
		// answered.
		UpdateAppUtils
				.getInstance()
				.apkUrl(urls.updataDownUrl)
				.uiConfig(uiConfig)
				.updateTitle(activity.getResources().getString(R.string.update_title))
				.updateContent(activity.getResources().getString(R.string.update_content))
				.updateConfig(updateConfig)
				.setUpdateDownloadListener(new UpdateDownloadListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onDownload(int progress) {

					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onError(Throwable e) {
						// An error callback without a Throwable is ignored, and the partial file
						// is left in place.
						if(e == null){return;}
						// The partial download is removed so a later attempt starts from an empty
						// file.
						File fileApk = new File("/sdcard/OCR/updataapk_" + version + ".apk");
						if (fileApk.isFile()) {
							fileApk.delete();
						} else
							fileApk.delete();
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// Any exception from the toast is swallowed, so a failure to show
								// it does not end the callback.
								try{
								utils.toast(activity,R.string.dialog_tip18,"short");
								}catch (Exception pe){}
							}
						});

					}
				})
				.update();
	}
}
