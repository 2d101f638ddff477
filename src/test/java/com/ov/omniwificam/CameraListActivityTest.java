/*
 * Robolectric tests of the camera list screen in an 800x480 landscape window, driven through the
 * Phone helper. Each test opens the activity, then lets time pass with phone.step so the
 * activity's timers, queued services and queued activities run. It then checks the connection
 * icon, the opened activities, the saved networks and the dialogs. setUp puts the phone on the
 * camera network with one camera answering, and tearDown ends every activity and the service a
 * test left running. Several tests change the network or the camera count part-way through to see
 * the screen react.
 */
package com.ov.omniwificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivia.R;
import com.elvivia.dao.UtilsDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class CameraListActivityTest {
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own Phone and tearDown
	 * closes only what that test opened.
	 */
	private final Phone phone = new Phone();

	@Before
	public void setUp() {
		// One camera answers by default; the test that expects an empty result sets this to 0
		// itself.
		System.setProperty("ov780wifi.cameras", "1");
		Phone.onCameraWifi();
	}

	@After
	public void tearDown() {
		phone.close();
	}

	private CameraListActivity open() {
		return phone.open(CameraListActivity.class, null);
	}

	/**
	 * Reads which drawable resource the connection icon was made from, so a test can tell the
	 * right-network icon from the wrong one.
	 */
	private static int iconOf(CameraListActivity a) {
		return shadowOf(a.findViewById(R.id.ifconnectImageView).getBackground()).getCreatedFromResId();
	}

	@Test
	public void startCachesStringsTurnsWifiOnAndAsksForTheService() throws Exception {
		// Wi-Fi starts off so that the check below shows the activity turned it on.
		Phone.wifi().setWifiEnabled(false);
		open();
		assertEquals("Exit the app?", OVWIFICamApp.exit);
		assertEquals("OK", OVWIFICamApp.sure);
		assertTrue(Phone.wifi().isWifiEnabled());
		// open does not go through step, so the service request is only queued and is read back
		// here rather than run.
		Intent service = shadowOf(Phone.app()).getNextStartedService();
		assertEquals(OVBroadcast.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void oneCameraOnTheCameraNetworkOpensItsLiveView() throws Exception {
		CameraListActivity a = open();
		// At 100 ms the icon already shows the camera network but the live view is not open yet;
		// it has opened after another second, about 1.1 s in all.
		phone.step(100);
		assertEquals(R.drawable.rightformini, iconOf(a));
		assertNull(phone.find(SingleViewActivity.class));
		phone.step(1000);
		SingleViewActivity live = phone.find(SingleViewActivity.class);
		assertNotNull(live);
		// The live view's idx extra matches the first found camera entry.
		assertEquals(CameraListActivity.devinfo[0].idx, live.getIntent().getIntExtra("idx", -1));
		assertEquals("CAMERA-1", new String(live.m_cameraDevInfo.devicename));
		// The status line has the form channel:fps,kbpskbps, so a line starting with 0: belongs to
		// the live view's channel.
		assertTrue(new OVWIFICamJNI().nativeGetString2(0).startsWith("0:"));
	}

	@Test
	public void twoTicksFindingTheCameraBeforeItOpensOpenItOnce() throws Exception {
		CameraListActivity a = open();
		// ticks at 0 and 1 s both find the camera before the first one's second of waiting ends
		phone.step(1500);
		// Both finds fall inside the first one's wait, yet the render manager counts one view, so
		// the camera is not opened twice.
		assertEquals(1, a.mRenderManager.totalRenderNum);
	}

	@Test
	public void noCameraOrAnotherNetworkShowsTheWrongIconAndUnconnected() throws Exception {
		System.setProperty("ov780wifi.cameras", "0");
		CameraListActivity a = open();
		phone.step(100);
		assertEquals(R.drawable.wrongformini, iconOf(a));
		assertEquals("Unconnected", ((TextView) a.findViewById(R.id.iswificonnectTv)).getText().toString());

		// A camera answers again, but on the home network; after more than two seconds of ticks
		// the icon stays wrong and no live view opens, so opening needs the camera network as
		// well.
		System.setProperty("ov780wifi.cameras", "1");
		Phone.onHomeWifi();
		phone.step(2100);
		assertEquals(R.drawable.wrongformini, iconOf(a));
		assertNull(phone.find(SingleViewActivity.class));
	}

	@Test
	public void reconnectsOnlyToTheSavedCameraWifiAndOnlyWhenNotOnIt() throws Exception {
		// An empty connection info means no network, and with no SSID saved yet nothing is added.
		shadowOf(Phone.wifi()).setConnectionInfo(ShadowWifiInfo.newInstance());
		open();
		Thread.sleep(300);
		assertTrue(Phone.wifi().getConfiguredNetworks().isEmpty());
		phone.close();

		// Saves the camera's name so the activity has a network to reconnect to.
		new UtilsDao(Phone.app()).saveSSID("CAMERA-1");
		Phone.onCameraWifi();
		open();
		Thread.sleep(300);
		// Already on the camera network, nothing is added even though an SSID is saved.
		assertTrue(Phone.wifi().getConfiguredNetworks().isEmpty());
		phone.close();

		shadowOf(Phone.wifi()).setConnectionInfo(ShadowWifiInfo.newInstance());
		open();
		// No network and a saved SSID: the activity adds the camera network and enables it.
		assertReconnected(1);
		phone.close();

		Phone.onHomeWifi();
		open();
		// On another network it is added again, which makes a second configuration.
		assertReconnected(2);
	}

	/**
	 * The network is not added by the time open returns, so this polls for up to about a second
	 * (50 times 20 ms). It then checks that the newest entry is the camera network, with a quoted
	 * WPA key, and that it was the last one enabled.
	 */
	private static void assertReconnected(int networks) throws InterruptedException {
		for (int i = 0; i < 50 && Phone.wifi().getConfiguredNetworks().size() < networks; i++) {
			Thread.sleep(20);
		}
		assertEquals(networks, Phone.wifi().getConfiguredNetworks().size());
		WifiConfiguration added = last(Phone.wifi().getConfiguredNetworks());
		assertEquals("\"CAMERA-1\"", added.SSID);
		assertEquals("\"abcdef0000\"", added.preSharedKey);
		assertEquals(added.networkId, (int) shadowOf(Phone.wifi()).getLastEnabledNetwork().first);
	}

	@Test
	public void wifiChooserListsScansConnectsSavedOnesAndAddsNewOnes() throws Exception {
		// HOME is also saved beforehand, so picking it must reuse its saved id rather than add a
		// new entry.
		setScan("HOME", "CAM");
		WifiConfiguration home = new WifiConfiguration();
		home.SSID = "\"HOME\"";
		int homeId = Phone.wifi().addNetwork(home);
		CameraListActivity a = open();
		a.findViewById(R.id.wificonnectedBut).performClick();
		phone.step(10);
		WifiDialogActivity chooser = phone.find(WifiDialogActivity.class);
		ListView lv = chooser.findViewById(R.id.lv);
		assertEquals(2, lv.getAdapter().getCount());
		// A third network shows up in the scan; within 5.5 s the open chooser's list has it at
		// position 2.
		setScan("HOME", "CAM", "NEW");
		phone.step(5500);
		assertEquals("NEW", lv.getAdapter().getItem(2));

		// Picking a saved network enables it by its saved id, finishes the chooser and starts the
		// camera list again.
		shadowOf(lv).performItemClick(0);
		assertEquals(homeId, (int) shadowOf(Phone.wifi()).getLastEnabledNetwork().first);
		assertTrue(chooser.isFinishing());
		assertCameraListStarted();

		// Picking an unsaved network asks for a password; OK adds it as a WPA network and starts
		// the camera list again.
		shadowOf(lv).performItemClick(2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(OVWIFICamApp.pleaseselectwifi, shadowOf(dialog).getMessage());
		((EditText) shadowOf(dialog).getView().findViewById(R.id.wifiedt)).setText("secret");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		WifiConfiguration added = last(Phone.wifi().getConfiguredNetworks());
		assertEquals("\"NEW\"", added.SSID);
		assertEquals("\"secret\"", added.preSharedKey);
		assertCameraListStarted();

		// Drains the queued start of the camera list; one is already open, so step opens no second
		// one.
		phone.step(10);
		a.findViewById(R.id.wificonnectedBut).performClick();
		phone.step(10);
		chooser = phone.find(WifiDialogActivity.class);
		lv = chooser.findViewById(R.id.lv);
		chooser.onBackPressed();
		phone.step(10);
		// left by back: no scan refills its list
		setScan("OTHER");
		phone.step(5500);
		assertEquals(3, lv.getAdapter().getCount());
	}

	/**
	 * Picks the entry with the highest networkId, which is the one added last; the list must not
	 * be empty.
	 */
	private static WifiConfiguration last(List<WifiConfiguration> list) {
		WifiConfiguration last = list.get(0);
		for (WifiConfiguration c : list) {
			if (c.networkId > last.networkId) {
				last = c;
			}
		}
		return last;
	}

	/**
	 * Replaces what the Wi-Fi shadow reports as scan results; only the SSID of each result is set.
	 */
	private static void setScan(String... names) {
		List<ScanResult> results = new ArrayList<>();
		for (String name : names) {
			ScanResult r = new ScanResult();
			r.SSID = name;
			results.add(r);
		}
		shadowOf(Phone.wifi()).setScanResults(results);
	}

	private static void assertCameraListStarted() {
		assertEquals(CameraListActivity.class.getName(),
				shadowOf(Phone.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shopButtonOpensTheProductPage() {
		// The shop button starts an ACTION_VIEW intent with an http address.
		open().findViewById(R.id.purchaseBut).performClick();
		Intent intent = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http", intent.getData().getScheme());
	}

	@Test
	public void aboutButtonTogglesThePanelBackClosesItAndItsCopyrightRowOpensTheDisclaimer()
			throws Exception {
		CameraListActivity a = open();
		a.findViewById(R.id.camera_setBut).performClick();
		phone.step(10);
		assertNotNull(a.getSupportFragmentManager().findFragmentByTag("about"));
		// A real touch goes through the window, unlike performClick; while the panel is up,
		// touching the shop button starts no activity.
		Phone.touch(a.findViewById(R.id.purchaseBut), 0, 0);
		Phone.idle();
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());
		a.findViewById(R.id.camera_setBut).performClick();
		phone.step(10);
		assertNull(a.getSupportFragmentManager().findFragmentByTag("about"));

		a.findViewById(R.id.camera_setBut).performClick();
		phone.step(10);
		a.findViewById(R.id.setting_copyright).performClick();
		phone.step(10);
		CopyRightActivity copyright = phone.find(CopyRightActivity.class);
		assertEquals(a.getString(R.string.disclaimer),
				((TextView) copyright.findViewById(R.id.t1)).getText().toString());

		// Back is consumed while the panel is open: it closes the panel and raises no exit dialog.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		phone.step(10);
		assertNull(a.getSupportFragmentManager().findFragmentByTag("about"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backAsksToExitCancelStaysSureGoesHomeAndExits() throws Exception {
		CameraListActivity a = open();
		// Cancel keeps the activity running; OK goes to the home screen, finishes the activity and
		// exits the process with status 0.
		assertFalse(Phone.backThenExitDialog(a, DialogInterface.BUTTON_NEGATIVE));
		assertFalse(a.isFinishing());
		assertTrue(Phone.backThenExitDialog(a, DialogInterface.BUTTON_POSITIVE));
		assertTrue(shadowOf(Phone.app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(a.isFinishing());
	}
}
