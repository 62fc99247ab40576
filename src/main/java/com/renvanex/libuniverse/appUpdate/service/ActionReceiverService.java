/*
 * Starts UpdateService when this service receives a start command and whenever the system reports
 * that the user has unlocked the device. Each time, it reads the URL saved in the "checkURLInfo"
 * preferences under the app's current version name and passes it to UpdateService as the
 * "checkURL" extra. The start is skipped if a service of that class from this package is already
 * running. The unlock receiver is registered on the application context in onCreate and
 * unregistered there in onDestroy.
 */
package com.renvanex.libuniverse.appUpdate.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class ActionReceiverService extends Service {
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("ActionReceiverService", "\ufffd\u0575\ufffd\ufffd\u3ca5USER_PRESENT");
			// The filter only admits USER_PRESENT, so this check passes for every broadcast that
			// reaches the receiver.
			if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
				startService();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("ActionReceiverService", "onCreate");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);
		// Registered on the application context, so onDestroy must unregister through the same
		// context.
		getApplicationContext().registerReceiver(actionReceiver, intentFilter);
		Daemon.run(this, ActionReceiverService.class, 600);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("ActionReceiverService", "onStartCommand");
		startService();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; catching it here still lets super.onDestroy run.
		try {
			if (null != actionReceiver) {
				getApplicationContext().unregisterReceiver(actionReceiver);
			}
		} catch (Exception e) {

		}

		super.onDestroy();
	}
	
	public void startService(){
		PackageManager packageManager = getApplicationContext().getPackageManager();
		// If the package lookup fails, versionName keeps this fallback and the preference lookup
		// below still runs with it.
		String versionName="";
		try {
             versionName = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
		}
		
        SharedPreferences getURL= getApplicationContext().getSharedPreferences("checkURLInfo", MODE_PRIVATE);
        // A version with no saved URL yields an empty string, and UpdateService is still started
        // with it.
        String url = getURL.getString(versionName, "");
        if (!isServiceWork(getApplicationContext(), UpdateService.class.getName())) {
			Intent i = new Intent(getApplicationContext(),UpdateService.class);
			i.putExtra("checkURL", url);
			getApplicationContext().startService(i);
		}
	}
	// Returns true if the named service of this package is currently running
	public boolean isServiceWork(Context context, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM
				.getRunningServices(100);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName();
			String packName = myList.get(i).service.getPackageName();
			// Both package and class name must match, so a same-named class from another app does
			// not count.
			if (packName.equals(context.getPackageName())
					&& mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}

}
