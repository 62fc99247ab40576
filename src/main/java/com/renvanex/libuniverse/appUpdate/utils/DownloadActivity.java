/*
 * Runs one update download from setup to install. The constructor registers a connectivity
 * receiver and builds a FileDownloader on a worker thread, then signals the caller's handler with
 * what 14. download() shows a progress dialog and starts the transfer on another thread. Listener
 * callbacks post 12 (progress), 10 (success) or 11 (error) to a main-looper handler. On success, a
 * worker applies the saved file to the current APK through ApkUtils.apkpath, stores the result per
 * version in "HadPatchFile", and posts 1 (install) or -2 (failure); every failure path ends in a
 * dialog whose button exits the process.
 */
package com.renvanex.libuniverse.appUpdate.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.renvanex.libuniverse.appUpdate.apkpath.ApkUtils;
import com.renvanex.libuniverse.appUpdate.download.DownloadListener;
import com.renvanex.libuniverse.appUpdate.download.FileDownloader;

import java.io.File;
import java.util.ArrayList;

public class DownloadActivity {
	private Context context = null;
	private FileDownloader loader = null;
	/**
	 * Bytes already downloaded when the loader was created; it is subtracted from sizes so the
	 * dialog reflects only this session.
	 */
	private int hadDownLoadSize = 0;
	private ProgressDialog progressDialog = null;
	private final static String TAG = "DownloadActivity";
	private UpdateListener eventListener = null;
	private AlertDialog newDialog = null;
	private String downloadVersion = null;
	/**
	 * mStartTime and mApiTime are passed to every Repoter report; the elapsed time reported is now
	 * minus mStartTime.
	 */
	private long mStartTime;
	private long mApiTime;

	/**
	 * Bound to the main looper, so messages posted from worker threads and listener callbacks
	 * update dialogs on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 下载成功
				int status = msg.getData().getInt("status", 1);
				// 回调
				if (eventListener != null) {
					// 释放中遮罩
					eventListener.onButtonClick(0);
					eventListener.onPatchApkStatus(downloadVersion, status);
				}
				if (progressDialog != null) {
					// Both sizes come from getFileSize, so the ratio is 1 and the progress is set
					// to 100; for example, 2097152 remaining bytes displays as 2.00M/2.00M.
					int totalSize = DownloadActivity.this.getFileSize();
					int currentSize = DownloadActivity.this.getFileSize();

					int progress = (int) ((currentSize * 1.0 / totalSize) * 100);
					String currentSizeStr = "";
					if (totalSize >= 1024 * 1024) {
						currentSizeStr = String.format("%.2fM/%.2fM",
								(currentSize * 1.0 / (1024 * 1024)),
								(totalSize * 1.0 / (1024 * 1024)));
					} else if (totalSize >= 1024) {
						currentSizeStr = String.format("%.2fK/%.2fK",
								(currentSize * 1.0 / (1024)),
								(totalSize * 1.0 / (1024)));
					} else {
						currentSizeStr = String.format("%dB/%dB", currentSize,
								totalSize);
					}
					progressDialog.setMessage(currentSizeStr);
					progressDialog.setProgress(progress);
				}
				// The success report uses codes 1 and 0, with total elapsed time, API time and the
				// loader's own download time.
				Repoter.getInstance().report(1, 0,
						"success",
						System.currentTimeMillis() - mStartTime,
						mApiTime,
						loader.getTotalTime());
				ApkUtils.installApk(context, ApkUtils.getApkPath(context));
				// The install prompt is shown after the installer is launched, so the user can
				// start installation again from the dialog.
				showInsertAlertDialog(ApkUtils.getApkPath(context));
				break;
			case -2:// 下载失败
				int failStatus = msg.getData().getInt("status", -2);// 获取status
				// 回调
				if (eventListener != null) {
					eventListener.onPatchApkStatus(downloadVersion, failStatus);
				}
				showAlertDialog("诶呀,下载过程中遇到了点小问题, 请退出应用重新下载.");
				break;
			case 10:// onSuccess
				// The receiver is nulled after unregistering, so a later case 11 or 10 does not
				// unregister it a second time.
				if (mReceiver != null) {
					context.unregisterReceiver(mReceiver);
					mReceiver = null;
				}
				if (loader == null || loader.getSaveFile() == null) {
					showAlertDialog("诶呀,下载过程中遇到了点小问题, 请退出应用重新下载.");
					return;
				}
					// Patching runs off the main thread, and its result comes back as message 1 or
					// -2.
					new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							SharedPreferences sharedPreferences = context
									.getSharedPreferences("HadPatchFile",
											Context.MODE_PRIVATE);
							// -4 is the value when nothing is cached for this version; only a
							// cached PATCH_OK skips patching and goes straight to install.
							int patchStatus = sharedPreferences.getInt(downloadVersion, -4);
							if (patchStatus == ApkUtils.PATCH_OK) {
								Message msg = new Message();
								msg.what = 1;
								msg.getData().putInt("status", patchStatus);
								handler.sendMessage(msg);
							}else{
								String apkPath = ApkUtils.getApkPath(context);
								// The result is stored even when it is a failure, but any value
								// other than PATCH_OK makes the next success run patch again.
								int patchResult = ApkUtils.apkpath(context, apkPath,
										loader.getSaveFile().getAbsolutePath());
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putInt(downloadVersion, patchResult);
								// commit writes synchronously, which is acceptable because this
								// runs on the worker thread.
								editor.commit();
								if (patchResult == ApkUtils.PATCH_OK) {
									Message msg = new Message();
									msg.what = 1;
									msg.getData().putInt("status", patchResult);
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = -2;
									msg.getData().putInt("status", patchResult);
									handler.sendMessage(msg);
									Repoter.getInstance().report(0,
											6, "status = "+patchResult,
											System.currentTimeMillis() - mStartTime,
											mApiTime,
											loader.getTotalTime());
								}
							}
						} catch (Exception e) {
							// Any exception during patching becomes failure status -2 and is
							// reported with code 6 and the exception message.
							Message msg = new Message();
							msg.what = -2;
							msg.getData().putInt("status", -2);
							Repoter.getInstance().report(0,
									6, e.getMessage(),
									System.currentTimeMillis() - mStartTime,
									mApiTime,
									loader.getTotalTime());
							handler.sendMessage(msg);
						}
					}
				}).start();
				break;
			case 12: {// 下载进度

				int downloadSize = msg.getData().getInt("downloadSize");
				int totalSize = msg.getData().getInt("totalSize");

				double totalSizeFloate = 1.0 * totalSize;
				// One percent of the total is subtracted from the downloaded count, with a floor
				// of 0. For a total of 1000 and 500 downloaded, the offset is 10, the current size
				// is 490 and the progress is 49. With 5 downloaded, the value is below the offset
				// and shows 0.
				double offset = 0.01 * totalSizeFloate;
				double currentSize = (1.0 * downloadSize >= offset) ? (1.0 * downloadSize - offset) : 0.0;
				int progress = (int) (100 * (currentSize / totalSizeFloate));
				String currentSizeStr = "";
				// Units are chosen from the total. At 1048576 bytes or more it shows megabytes, at
				// 1024 or more kilobytes, and below that whole bytes.
				if (totalSize >= 1024 * 1024) {
					currentSizeStr = String.format("%.2fM/%.2fM",
							(currentSize / (1024 * 1024)),
							(totalSizeFloate / (1024 * 1024)));
				} else if (totalSize >= 1024) {
					currentSizeStr = String.format("%.2fK/%.2fK",
							(currentSize / (1024)), (totalSizeFloate / 1024));
				} else {
					currentSizeStr = String.format("%dB/%dB",
							(int) currentSize, totalSize);
				}

				if (progressDialog != null) {
					progressDialog.setMessage(currentSizeStr);
					progressDialog.setProgress(progress);
				}
			}
				break;
			case 11:// onError
				if (mReceiver != null) {
					context.unregisterReceiver(mReceiver);
					mReceiver = null;
				}
				if (eventListener != null) {
					// Error messages carry only "msg", so the listener receives the default status
					// -2 here.
					eventListener.onPatchApkStatus(downloadVersion, msg.getData().getInt("status", -2));
				}
				showAlertDialog("诶呀,下载过程中遇到了点小问题, 请退出应用重新下载.");
				break;
			}
		};
	};

	private DownloadListener downloadListener = new DownloadListener() {

		@Override
		public void onProgress(int downloadSize, int totalSize) {
			if (handler != null) {
				Message message = new Message();
				message.what = 12;
				// Both counts are shifted by hadDownLoadSize and incremented by 1. With 200
				// already present, 700 downloaded and 1200 total, the handler receives 501 and
				// 1001.
				message.getData().putInt("downloadSize",
						(downloadSize - hadDownLoadSize) + 1);
				message.getData().putInt("totalSize",
						(totalSize - hadDownLoadSize) + 1);
				handler.sendMessage(message);
			}
		}

		@Override
		public void onSuccess() {
			Log.i(TAG, "onSuccess");
			if (handler != null) {
				Message message = new Message();
				message.what = 10;
				handler.sendMessage(message);
			}
		}

		@Override
		public void onError(int errCode, String msg) {
			Log.i(TAG, "onError errCode = " + errCode
					+ " message = " + msg);
			if (handler != null) {
				Message message = new Message();
				message.what = 11;
				message.getData().putString("msg", msg);
				handler.sendMessage(message);
			}
			// This report runs on whichever thread invoked onError, separately from the message
			// posted to the handler.
			Repoter.getInstance().report(
					0,
					errCode,
					msg,
					System.currentTimeMillis() - mStartTime,
					mApiTime,
					loader.getTotalTime());
		}
	};

	/**
	 * When connectivity is lost, it shows the no-network dialog once. newDialog is reset when a
	 * network becomes available, so a later loss shows the dialog again.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {

				Log.d("mark", "网络状态已经改变");
				ConnectivityManager connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					Log.d("mark", "当前网络可用");
					newDialog = null;

				} else {
					if (newDialog == null) {
						showAlertDialog();
					}
					Log.e("mark", "没有可用网络");
				}
			}
		}
	};

    public DownloadActivity(final Context context, final ArrayList<String> downUrl,
                            final String version, final File savePath,
                            final Handler UpdateUtilsHandler, UpdateListener eventListener,
                            long startTime, long apiTime) {
        this.context = context;
        this.eventListener = eventListener;
        downloadVersion = version;
        mStartTime = startTime;
        mApiTime = apiTime;

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered before the loader exists, and unregistered only by handler cases 10 and 11.
        this.context.registerReceiver(mReceiver, mFilter);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // loader is assigned on this worker, so getFileSize and getDownLoadSize return
                    // -1 until construction finishes.
                    loader = new FileDownloader(context, downUrl, savePath, downloadListener, version);
                    if (loader != null) {
                        hadDownLoadSize = loader.getDownLoadSize();
                        Message message = new Message();
                        message.what = 14;
                        // what 14 goes to the caller's handler, not this class's handler, to say
                        // the loader is ready.
                        UpdateUtilsHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = 11;
                    message.getData().putString("msg", e.toString());
                    // A construction failure takes the same route as a download error, handled as
                    // case 11.
                    handler.sendMessage(message);
                }
            }
        }).start();
    }

	/**
	 * Returns the bytes still to fetch this session. It returns 1 instead of 0 or a negative
	 * value, so the division in case 1 never divides by zero.
	 */
	public int getFileSize() {
		if (loader == null) {
			return -1;
		}
		return (loader.getFileSize() > hadDownLoadSize) ? (loader.getFileSize() - hadDownLoadSize)
				: 1;
	}

	public int getDownLoadSize() {
		if (loader == null) {
			return -1;
		}
		// When no more than hadDownLoadSize is present, the raw downloaded count is returned
		// instead of the difference.
		return (loader.getDownLoadSize() > hadDownLoadSize) ? (loader
				.getDownLoadSize() - hadDownLoadSize) : loader
				.getDownLoadSize();
	}

	private void showAlertDialog() {
		// The "取消" button only dismisses the dialog, and "设置" opens the system settings screen.
		// The dialog cannot be dismissed by back or an outside touch.
		newDialog = new AlertDialog.Builder(context).setMessage("网络异常，请检查网络是否正常?")
				.setCancelable(false).setPositiveButton("取消", null)
				.setNegativeButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						context.startActivity(intent);
					}
				}).show();
	}

	public void download() {
		// The dialog appears even when loader is still null, in which case no transfer starts.
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (loader != null) {
						loader.startDownload();
					}
				} catch (Exception e) {
					// Exceptions go through the listener's onError, so they are both reported and
					// shown via case 11.
					downloadListener.onError(FileDownloader.ERROR_DOWNLOAD, e.toString());
				}
			}
		}).start();
	}

	private void showProgress() {
		String sizeText = "";
		// Before any bytes arrive, both sides of the label show the remaining size.
		if (getFileSize() >= 1024 * 1024) {
			sizeText = String.format("%.2fM/%.2fM",
					(getFileSize() * 1.0 / (1024 * 1024)),
					(getFileSize() * 1.0 / (1024 * 1024)));
		} else if (getFileSize() >= 1024) {
			sizeText = String.format("%.2fK/%.2fK",
					(getFileSize() * 1.0 / (1024)),
					(getFileSize() * 1.0 / (1024)));
		} else {
			sizeText = String
					.format("%dB/%dB", getFileSize(), getFileSize());
		}
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Progress and message are set both before and after show, with progress fixed at 100.
		progressDialog.setProgress(100);
		progressDialog.setMessage(sizeText);
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog.setProgress(100);
		progressDialog.setMessage(sizeText);
	}

	private void showInsertAlertDialog(final String path) {
		// The dialog cannot be cancelled, and pressing install reopens it after launching the
		// installer, so it stays up until the app is replaced or exits.
		new AlertDialog.Builder(context).setMessage("全新版本下载完成,即刻体验!")
				.setCancelable(false)
				.setPositiveButton("安装", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// 释放中遮罩
						if (eventListener != null) {
							eventListener.onButtonClick(0);
						}
						ApkUtils.installApk(context, path);
						showInsertAlertDialog(path);
					}
				}).show();
	}

	/**
	 * 显示错误提示, 确定后退出应用
	 */
	private void showAlertDialog(String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.exit(0);
					}
				}).show();
	}
}
