package com.ov.omniwificam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.elvivia.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The phone's part under Robolectric, for the start runner and the tests: its Wi-Fi, the app's
 * sounds, and the services and activities the app asks for, started as they come.
 */
public class Phone {
	/** The camera network's DHCP server, as Utils.getIPAddress reads it. */
	static final int CAMERA_DHCP_SERVER = 192 | 168 << 8 | 2 << 16 | 103 << 24;

	final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	ServiceController<OVBroadcast> service;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	/** Puts the phone on a network whose DHCP server is dhcpServer, named ssid. */
	static void onWifi(int dhcpServer, String ssid) {
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.serverAddress = dhcpServer;
		shadowOf(wifi()).setDhcpInfo(dhcp);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi()).setConnectionInfo(info);
	}

	static void onCameraWifi() {
		onWifi(CAMERA_DHCP_SERVER, "CAMERA-1");
	}

	/** Puts the phone on a home network, not the camera's. */
	static void onHomeWifi() {
		onWifi(192 | 168 << 8 | 1 << 16 | 1 << 24, "HOME");
	}

	/** The phone's DCIM folder, as every phone has it. */
	static void dcim() {
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
	}

	/** MediaPlayer.create finds the app's two sounds. */
	static void withSounds() {
		for (int id : new int[] { R.raw.takephotosound, R.raw.videorecordsound }) {
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource(app(),
							Uri.parse("android.resource://com.elvivia/" + id)),
					new ShadowMediaPlayer.MediaInfo(200, 0));
		}
	}

	/** The media framework finds a 320x240 frame in the middle of the 2 s video at path. */
	static void videoFrame(String path) {
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L,
				Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
	}

	/** Waits up to a second for f, which a thread of the app writes. */
	static boolean appears(File f) throws InterruptedException {
		for (int i = 0; i < 50 && !f.exists(); i++) {
			Thread.sleep(20);
		}
		return f.exists();
	}

	/** Runs what is due on the main looper, and nothing of the phone's part. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Touches the window where v shows, at its centre, as a finger would, and moves by dx, dy
	 * before lifting: a tap when both are 0.
	 */
	static void touch(View v, int dx, int dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		int x = at[0] + v.getWidth() / 2;
		int y = at[1] + v.getHeight() / 2;
		View window = v.getRootView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/**
	 * Presses and releases back on the activity, checks that the exit dialog asks, and clicks its
	 * button with System.exit made to throw: true when the app then called System.exit(0).
	 */
	static boolean backThenExitDialog(Activity activity, int button) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(OVWIFICamApp.exit, shadowOf(dialog).getTitle());
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(button).performClick();
			idle();
			return false;
		} catch (SecurityException exited) {
			return exited.getMessage().equals("exit 0");
		} finally {
			System.setSecurityManager(null);
		}
	}

	<T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		activities.add(controller);
		return controller.get();
	}

	/** The camera list finds the camera and opens its live view, as the app does. */
	SingleViewActivity openLiveView() throws InterruptedException {
		open(CameraListActivity.class, null);
		for (int i = 0; i < 30 && find(SingleViewActivity.class) == null; i++) {
			step(100);
		}
		return find(SingleViewActivity.class);
	}

	/** The stand-in camera's status line of the live view's channel. */
	static String status() {
		return new OVWIFICamJNI().nativeGetString2(SingleViewActivity.CAMERA_CHANNEL);
	}

	/**
	 * Lets ms pass on the timers' clock and the main looper's, then does what the app asked for:
	 * finished activities are destroyed, requested services and activities of the app started.
	 */
	List<Activity> step(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
		List<Activity> opened = new ArrayList<>();
		for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
			if (c.get().isFinishing()) {
				c.pause().stop().destroy();
				activities.remove(c);
			}
		}
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(OVBroadcast.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		while (shadowOf(app()).getNextStoppedService() != null) {
			stopService();
		}
		while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
			Class<? extends Activity> cls = appActivity(intent);
			if (cls != null && find(cls) == null) {
				opened.add(open(cls, intent));
			}
		}
		return opened;
	}

	void stopService() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	/** Ends what is still running, as leaving the app would. */
	void close() {
		for (ActivityController<? extends Activity> c : activities) {
			c.pause().stop().destroy();
		}
		activities.clear();
		stopService();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T find(Class<T> cls) {
		for (ActivityController<? extends Activity> c : activities) {
			if (c.get().getClass() == cls) {
				return (T) c.get();
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> appActivity(Intent intent) {
		if (intent.getComponent() == null) {
			return null;
		}
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
}
