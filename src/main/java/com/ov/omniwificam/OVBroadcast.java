/*
 * Runs a background service that starts the native broadcast and keeps the CPU and Wi-Fi awake
 * with two locks until the service is destroyed. A Timer polls two native signals every second.
 * One signal raises a notification and briefly turns the screen on. The other, once a new value
 * has held for several polls, switches the frame rate through SingleViewActivity. onDestroy stops
 * the native side, then releases the locks and cancels the timer.
 */
package com.ov.omniwificam;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.elvivia.R;

import java.util.Timer;
import java.util.TimerTask;

public class OVBroadcast extends Service {
	private PowerManager pm ;
	private PowerManager.WakeLock mmWakeLock;
	private  WakeLock mWakeLock;
	private WifiLock wifilock;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Public and static, so other classes can read the last polled value.
	 */
	public static int lastdaynightSignal;
	public static int daynightSignal;
	int count,count2;
	private int backcarSignal;
	private Handler m_handler;
	private  SingleViewActivity singleViewActivity; 
	/**
	 * Set after the first notification and never cleared here, so it is shown at most once per
	 * service instance.
	 */
	private boolean backcarflag=false;
	boolean daynightflag=false;
	boolean daynightflag2=false;
	public static final int daysignal=68;
	public static final int nightsignal=78;
	/**
	 * Current mode. It starts as day and changes only through the debounce in the timer task.
	 */
	private int daynight=daysignal;
	static {
		// Loads the native library when the class is loaded, before any native method can be
		// called.
		System.loadLibrary("ov780wifi");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered. The service is only started and stopped.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		super.onUnbind(intent);
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pm=(PowerManager)getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyService");
		// Acquired with no timeout, so it stays held until onDestroy releases it.
		mWakeLock.acquire();
		WifiManager manager=(WifiManager)getSystemService(Context.WIFI_SERVICE);  
		wifilock=manager.createWifiLock("lock");
		wifilock.acquire();
		// Called after both locks are held, so the native start runs with the CPU and Wi-Fi kept
		// awake.
		nativeBroadcastStart2();
		m_handler = new Handler();
		singleViewActivity=new SingleViewActivity();
		timer = new Timer();
		timerTask = new TimerTask(){

			public void run() {
			    
				backcarSignal=nativeGetBackCarSignal();
				if (backcarSignal==82 &&!backcarflag){
					// Turns the screen on. The 10 second timeout releases this lock by itself.
					mmWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
					mmWakeLock.acquire(10*1000L);
					NotificationManager noManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
					CharSequence tickerText = OVWIFICamApp.backcar;
					long when = System.currentTimeMillis();
					Notification notification=new Notification(R.drawable.icon,tickerText,when);//第一个参数为图标
					// Tapping opens CameraListActivity. FLAG_ACTIVITY_NEW_TASK is needed because
					// it is started from a service context.
					PendingIntent contentIntent=PendingIntent.getActivity(OVBroadcast.this, 0, new Intent(OVBroadcast.this,CameraListActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),0);
					notification.flags|=Notification.FLAG_AUTO_CANCEL;
					notification.setLatestEventInfo(OVBroadcast.this, OVWIFICamApp.backcar, OVWIFICamApp.backcar, contentIntent);
					// The icon resource id doubles as the notification id, so a later notify would
					// replace this one.
					noManager.notify(R.drawable.icon, notification);
					backcarflag=true;

				}

				daynightSignal=nativeGetDayNightSignal();
				// switch mode only after the new signal has been seen for several ticks
				if(daynight==daynightSignal || daynightSignal==0){
					count=0;
				}
				else{
					count++;
					if(count>5){
						daynight=daynightSignal;
						count=0;
						if(daynight==daysignal)
							singleViewActivity.FrmrateDay();
						else
							singleViewActivity.FrmrateNight();
					}
				}
			}

		};
		// The first run is immediate, then every 1000 ms on the Timer's own thread, not the main
		// thread.
		timer.schedule(timerTask, 0,1000);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy(){
		// The native side is stopped before the locks are released.
		nativeBroadcastStop2();
		if(mWakeLock.isHeld()){
			mWakeLock.release();
		}
		if(wifilock.isHeld()){
			wifilock.release();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
			timerTask.cancel();
			timerTask=null;
		}
		super.onDestroy();
	}

	private native int nativeGetBackCarSignal();

	private native int nativeGetDayNightSignal();
	private native void nativeBroadcastStart2();
	private native void nativeBroadcastStop2();

}
