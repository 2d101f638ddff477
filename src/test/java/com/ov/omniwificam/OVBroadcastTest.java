/*
 * Robolectric tests of the OVBroadcast service and of the start or stop it gets from connectivity
 * broadcasts. setUp sets the system properties the tests use for the reverse and day/night
 * readings and puts the phone on the camera network. Tests build the service directly, and
 * tearDown destroys any service still held. The tests check the wake and Wi-Fi locks, the
 * reversing notification, frame-rate changes that follow the day/night readings, and starting or
 * stopping the service as the network changes.
 */
package com.ov.omniwificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class OVBroadcastTest {
	private ServiceController<OVBroadcast> service;

	@Before
	public void setUp() {
		System.setProperty("ov780wifi.backcar", "0");
		System.setProperty("ov780wifi.daynight", "68");
		Phone.onCameraWifi();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	private OVBroadcast start() {
		service = Robolectric.buildService(OVBroadcast.class).create();
		return service.get();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void serviceHoldsItsLocksReadsTheSignalsAndReleasesAllOnDestroy() throws Exception {
		OVBroadcast broadcast = start();
		// create takes a CPU wake lock and exactly one Wi-Fi lock.
		PowerManager.WakeLock cpu = ShadowPowerManager.getLatestWakeLock();
		assertTrue(cpu.isHeld());
		assertEquals(1, shadowOf(Phone.wifi()).getActiveLockCount());
		// After 300 ms the service has read the day/night value of 68 set in setUp.
		Thread.sleep(300);
		assertEquals(68, OVBroadcast.daynightSignal);
		service.destroy();
		service = null;
		assertFalse(cpu.isHeld());
		assertEquals(0, shadowOf(Phone.wifi()).getActiveLockCount());
		// The method is not public, so reflection is used; after destroy it returns 0.
		Method signal = OVBroadcast.class.getDeclaredMethod("nativeGetDayNightSignal");
		signal.setAccessible(true);
		assertEquals(0, signal.invoke(broadcast));
	}

	@Test
	public void reversingWakesTheScreenAndNotifiesOnceWithTheCameraList() throws Exception {
		// With a reverse reading of 82, the service raises a notification and wakes the screen.
		System.setProperty("ov780wifi.backcar", "82");
		start();
		// Polls for up to 5 s (100 times 50 ms) until the notification appears.
		for (int i = 0; i < 100 && shadowOf(notifications()).size() == 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, shadowOf(notifications()).size());
		Notification note = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals(OVWIFICamApp.backcar, note.tickerText.toString());
		assertEquals(OVWIFICamApp.backcar, note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(CameraListActivity.class.getName(),
				shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());
		// The newest wake lock is the screen one, tagged SimpleTimer.
		PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screen.isHeld());
		assertEquals("SimpleTimer", shadowOf(screen).getTag());
		// Two seconds pass after cancelling with no new notification, so it is raised once and not
		// on every reading.
		notifications().cancelAll();
		Thread.sleep(2000);
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void dayOrNightHeldForMoreThanFiveReadingsSetsTheFrameRate() throws Exception {
		OVWIFICamJNI camera = new OVWIFICamJNI();
		// Starts channel 0 so its status line shows the frame rate the service sets.
		camera.nativeStartByIdx(0, SingleViewActivity.CAMERA_CHANNEL);
		System.setProperty("ov780wifi.daynight", "78");
		start();
		// With steady readings of 78, the rate is 25 at 4.5 s and 20 by 6 s; after the change to
		// 68 it is 15 within 7 s.
		Thread.sleep(4500);
		assertTrue(Phone.status().startsWith("0:25,"));
		Thread.sleep(1500);
		assertTrue(Phone.status().startsWith("0:20,"));
		System.setProperty("ov780wifi.daynight", "68");
		Thread.sleep(7000);
		assertTrue(Phone.status().startsWith("0:15,"));
	}

	@Test
	public void connectivityChangeStartsTheServiceOnTheCameraWifiAndStopsItElsewhere() {
		ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks Wi-Fi as connected so the broadcast finds Wi-Fi up.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// On the camera network the connectivity broadcast starts the service.
		Phone.app().sendBroadcast(change);
		Phone.idle();
		assertEquals(OVBroadcast.class.getName(),
				shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());

		// On the home network the same broadcast stops it.
		Phone.onHomeWifi();
		Phone.app().sendBroadcast(change);
		Phone.idle();
		assertEquals(OVBroadcast.class.getName(),
				shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
	}
}
