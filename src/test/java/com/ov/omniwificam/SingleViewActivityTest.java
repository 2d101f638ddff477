/*
 * Exercises the live view, SingleViewActivity, through Phone. Tests cover stream start and the
 * status line parsed each second, the low-frame-rate warning, and going back to the camera list
 * when no camera answers or the stream stalls. They also cover recording with its clock,
 * five-minute split and pruning, snapshots, guide-line editing, brightness swipes, the control bar
 * and the back and exit path. Every test starts from one camera on Wi-Fi, sounds on and a DCIM
 * folder without files. Timed behaviour is reached by stepping the Phone forward a number of
 * milliseconds, and tearDown closes it so the next test opens a fresh activity.
 */
package com.ov.omniwificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvivia.R;
import com.elvivia.dao.UtilsDao;
import com.ov.omniwificam.util.Utils;
import com.ov.omniwificam.view.FuZhuLineView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SingleViewActivityTest {
	private final Phone phone = new Phone();
	private File dcim;

	@Before
	public void setUp() {
		// The camera count comes from this system property; one test sets it to 0, so it is set
		// back to 1 here.
		System.setProperty("ov780wifi.cameras", "1");
		Phone.onCameraWifi();
		Phone.withSounds();
		Phone.dcim();
		dcim = new File(Utils.getInstance().m_videoPath);
		// Only plain files are deleted, so video and photo counts start at zero while subfolders
		// such as the thumbnail folder stay.
		for (File f : dcim.listFiles(File::isFile)) {
			f.delete();
		}
	}

	@After
	public void tearDown() {
		phone.close();
	}

	/** The status timer's first tick comes 3 s after the start, then one a second. */
	private void firstTicks(int ticks) throws Exception {
		// For one tick this steps 3300 ms: 3000 ms to the first tick plus 300 ms of slack. Each
		// extra tick adds 1000 ms.
		phone.step(2000 + 1000 * ticks + 300);
	}

	@Test
	public void liveViewStartsTheStreamAndParsesItsStatusEachSecond() throws Exception {
		SingleViewActivity live = phone.openLiveView();
		// A non-zero ip shows the camera's address was known before any tick.
		assertTrue(live.m_cameraDevInfo.ip != 0);
		firstTicks(1);
		// The status reads "Camera: 15 fps, N kbps", five space-separated words, and fpsint and
		// kbpsint hold the numbers parsed from it.
		String[] sta = live.camSta.split(" ");
		assertEquals("Camera: 15 fps, " + live.kbpsint + " kbps", live.camSta);
		assertEquals(15, live.fpsint);
		assertTrue(live.kbpsint > 512 && sta.length == 5);
		assertEquals(View.INVISIBLE, live.findViewById(R.id.warn).getVisibility());
		assertFalse(live.isFinishing());
		// destroyed by the system, not closed by the app: the stream ends all the same
		phone.close();
		assertEquals("", Phone.status());
	}

	@Test
	public void lowFrameRateWarnsFromTheSecondTickAndAGoodOneHidesIt() throws Exception {
		SingleViewActivity live = phone.openLiveView();
		// The camera is set to 5 fps before the first tick; the warning stays hidden on that tick
		// and shows from the second one on.
		new OVWIFICamJNI().nativeSetFrmrate2(5, SingleViewActivity.CAMERA_CHANNEL);
		firstTicks(1);
		assertEquals(5, live.fpsint);
		assertEquals(View.INVISIBLE, live.findViewById(R.id.warn).getVisibility());
		phone.step(1000);
		assertEquals(View.VISIBLE, live.findViewById(R.id.warn).getVisibility());
		assertEquals(View.VISIBLE, live.findViewById(R.id.warnbg).getVisibility());
		// Back at 15 fps, the next tick hides the warning again.
		new OVWIFICamJNI().nativeSetFrmrate2(15, SingleViewActivity.CAMERA_CHANNEL);
		phone.step(1000);
		assertEquals(View.INVISIBLE, live.findViewById(R.id.warn).getVisibility());
	}

	@Test
	public void noCameraOrAStalledStreamGoesBackToTheCameraList() throws Exception {
		SingleViewActivity live = phone.openLiveView();
		// With no camera reported, the first tick finishes the screen and ends the stream.
		System.setProperty("ov780wifi.cameras", "0");
		firstTicks(1);
		assertTrue(live.isFinishing());
		assertEquals("", Phone.status());
		phone.close();

		System.setProperty("ov780wifi.cameras", "1");
		live = phone.openLiveView();
		firstTicks(1);
		// After reboot the stream stalls: the screen is still up 5 s later and finishes within the
		// next second, opening the camera list.
		live.reboot();
		phone.step(5000);
		assertFalse(live.isFinishing());
		phone.step(1000);
		assertTrue(live.isFinishing());
		assertNotNull(phone.find(CameraListActivity.class));
	}

	/**
	 * Creates an empty .avi in DCIM under the given dated base name.
	 */
	private File video(String name) throws Exception {
		File f = new File(dcim, name + ".avi");
		f.createNewFile();
		return f;
	}

	@Test
	public void recordingWritesATimedFileAndStopKeepsTheNewestSix() throws Exception {
		// Six dated recordings exist before recording, so the new one makes seven. Stopping must
		// remove the 2000-01-01 file and its thumbnail in .vlessVideoThumb to leave six.
		File oldest = video("2000-01-01_10_00_00");
		File oldestThumb = new File(dcim, ".vlessVideoThumb/2000-01-01_10_00_00.png");
		oldestThumb.getParentFile().mkdirs();
		oldestThumb.createNewFile();
		for (int i = 2; i <= 6; i++) {
			video("2000-01-0" + i + "_10_00_00");
		}
		SingleViewActivity live = phone.openLiveView();
		ToggleButton rec = live.findViewById(R.id.recorderBut);
		TextView clock = live.findViewById(R.id.rectime);
		rec.performClick();
		// The clock reads 00:00:00 right after the click and 00:00:02 after two ticks; stopping
		// clears it.
		assertEquals("00:00:00", clock.getText().toString());
		firstTicks(2);
		assertEquals("00:00:02", clock.getText().toString());
		rec.performClick();
		assertEquals("", clock.getText().toString());

		File[] videos = dcim.listFiles((d, n) -> n.endsWith(".avi"));
		assertEquals(6, videos.length);
		assertFalse(oldest.exists());
		assertFalse(oldestThumb.exists());
		File recorded = null;
		// The new recording is the only file whose name does not start with 2000.
		for (File v : videos) {
			if (!v.getName().startsWith("2000")) {
				recorded = v;
			}
		}
		// about 4 s at the bit rate in force (768 kbps at a 480 px high window)
		assertTrue(recorded.length() > 200_000);
	}

	@Test
	public void fiveMinuteMarkStopsTheFileAndStartsTheNext() throws Exception {
		SingleViewActivity live = phone.openLiveView();
		((ToggleButton) live.findViewById(R.id.recorderBut)).performClick();
		// Private counters are set by reflection to 4:59 so the next tick crosses five minutes
		// without waiting.
		Field minute = SingleViewActivity.class.getDeclaredField("mRecMinute");
		Field second = SingleViewActivity.class.getDeclaredField("mRecSecond");
		Field name = SingleViewActivity.class.getDeclaredField("m_videoNamePath_noSuffix");
		minute.setAccessible(true);
		second.setAccessible(true);
		name.setAccessible(true);
		minute.setInt(live, 4);
		second.setInt(live, 59);
		// The base name before the tick is kept to check afterwards that this file has data and a
		// new, differently named one exists.
		String first = (String) name.get(live);
		firstTicks(1);
		// The clock reads 00:05:0x, so it keeps counting across the split rather than restarting.
		assertTrue(((TextView) live.findViewById(R.id.rectime)).getText().toString().startsWith("00:05:0"));
		String next = (String) name.get(live);
		assertFalse(first.equals(next));
		assertTrue(new File(first + ".avi").length() > 0);
		assertTrue(new File(next + ".avi").exists());
	}

	@Test
	public void snapshotWritesTheFrameIntoDcimAndFlashes() throws Exception {
		SingleViewActivity live = phone.openLiveView();
		// The click shows the flash at once; it hides after pending work runs and 10 ms pass.
		live.findViewById(R.id.takepitc).performClick();
		assertEquals(View.VISIBLE, live.findViewById(R.id.lightscreen).getVisibility());
		Phone.idle();
		phone.step(10);
		assertEquals(View.INVISIBLE, live.findViewById(R.id.lightscreen).getVisibility());
		// Exactly one photo is in DCIM, 640 px wide, and the last broadcast asks the media scanner
		// to scan the DCIM folder.
		assertEquals(1, Utils.getInstance().getphotoFiles().size());
		File photo = new File(dcim, Utils.getInstance().getphotoFiles().get(0).n_fileName);
		assertEquals(640, javax.imageio.ImageIO.read(photo).getWidth());
		List<Intent> sent = shadowOf(Phone.app()).getBroadcastIntents();
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(dcim.getPath(), scan.getData().getPath());
	}

	@Test
	public void aChosenCardThatIsGoneLeavesPhotosOnThePhone() throws Exception {
		// The card is chosen in saved settings without a card being present, yet the snapshot is
		// still found among the phone's photos.
		new UtilsDao(Phone.app()).saveIsExternalSD(true);
		phone.openLiveView().findViewById(R.id.takepitc).performClick();
		assertEquals(1, Utils.getInstance().getphotoFiles().size());
	}

	private static Point topLeftOf(View v) {
		return new Point(v.getLeft(), v.getTop());
	}

	@Test
	public void guideLinesEditCornersLevelledAndCentreThenSavedWhenLeaving() throws Exception {
		SingleViewActivity live = phone.openLiveView();
		FuZhuLineView overlay = live.findViewById(R.id.fuzhuLine);
		Point[] points = overlay.getPoints();
		// At a 480 px high window the corners start from the height defaults.
		assertEquals(new Point(295, 199), points[0]);
		assertEquals(new Point(647, 457), points[2]);
		Button edit = live.findViewById(R.id.fuzhuBut);
		edit.performClick();
		assertEquals("Save lines", edit.getText().toString());
		phone.step(100);
		assertEquals(View.VISIBLE, live.findViewById(R.id.setbarlayout).getVisibility());
		View corner = live.findViewById(R.id.imageview1);
		View bottomRight = live.findViewById(R.id.imageview3);
		assertEquals(View.VISIBLE, corner.getVisibility());
		// Each handle's top-left sits 28 px up and left of its corner.
		assertEquals(new Point(295 - 28, 199 - 28), topLeftOf(corner));
		assertEquals(new Point(647 - 28, 457 - 28), topLeftOf(bottomRight));

		// Dragging corner 0 by (10, 20) gives (305, 219), and corner 1 takes y 219 so the top edge
		// stays level.
		Phone.touch(corner, 10, 20);
		points = overlay.getPoints();
		assertEquals(new Point(305, 219), points[0]);
		assertEquals(219, points[1].y);
		// Dragging the bottom-right handle by (-10, -20) gives (637, 437), and corner 3 follows to
		// y 437.
		Phone.touch(bottomRight, -10, -20);
		assertEquals(new Point(637, 437), overlay.getPoints()[2]);
		assertEquals(437, overlay.getPoints()[3].y);
		// After a step the handle has moved with its corner, and the drag has not opened the file
		// browser.
		phone.step(10);
		assertNull(phone.find(FileExploreActivity.class));
		assertEquals(new Point(637 - 28, 437 - 28), topLeftOf(bottomRight));
		// Dragging the centre handle by (5, -7) moves corner 2 the same amount, from (637, 437) to
		// (642, 430).
		Phone.touch(live.findViewById(R.id.imageviewcenter), 5, -7);
		assertEquals(new Point(642, 430), overlay.getPoints()[2]);
		Point first = new Point(overlay.getPoints()[0]);

		// The second click leaves edit mode: handles hide and a tip toast appears. Closing the
		// screen then saves the corners, which UtilsDao and a fresh live view both read back.
		edit.performClick();
		assertEquals(View.INVISIBLE, corner.getVisibility());
		assertEquals(live.getString(R.string.guides_setting_tip), ShadowToast.getTextOfLatestToast());
		phone.close();
		assertEquals(first, new UtilsDao(Phone.app()).initPoints(480)[0]);
		live = phone.openLiveView();
		assertEquals(first, ((FuZhuLineView) live.findViewById(R.id.fuzhuLine)).getPoints()[0]);
	}

	@Test
	public void swipingUpOrDownStepsTheBrightnessWithin100And255AndSavesIt() throws Exception {
		SingleViewActivity live = phone.openLiveView();
		UtilsDao dao = new UtilsDao(live);
		long t = SystemClock.uptimeMillis();
		// A 50 px upward swipe leaves brightness at 255, and a 100 px downward move gives 225; the
		// window brightness is the saved value divided by 255.
		live.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		live.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 400, 250, 0));
		assertEquals(255, dao.getBrigth());
		live.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 400, 350, 0));
		assertEquals(225, dao.getBrigth());
		assertEquals(225 / 255f, live.getWindow().getAttributes().screenBrightness, 0.001f);
		// Five more downward moves would go past 100 (225, 195, 165, 135, 105, 75), so the value
		// stops at the floor of 100.
		for (int i = 1; i <= 5; i++) {
			live.onTouchEvent(MotionEvent.obtain(t, t + 20 + i, MotionEvent.ACTION_MOVE, 400, 350 + i, 0));
		}
		assertEquals(100, dao.getBrigth());
		assertEquals(100 / 255f, live.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void touchAndMenuItemToggleTheControlBarUnlessSettingsAreOpen() throws Exception {
		SingleViewActivity live = phone.openLiveView();
		View bar = live.findViewById(R.id.setbarlayout);
		View brightness = live.findViewById(R.id.brightnessAdjust);
		long t = SystemClock.uptimeMillis();
		// A tap shows the brightness indicator rather than the control bar, and the indicator
		// hides again within 3.5 s.
		live.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		assertEquals(View.INVISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, brightness.getVisibility());
		phone.step(3500);
		assertEquals(View.INVISIBLE, brightness.getVisibility());
		// The menu item shows the bar; with settings open, a second press leaves the bar visible
		// instead of toggling it.
		shadowOf(live).clickMenuItem(R.id.setmenu);
		assertEquals(View.VISIBLE, bar.getVisibility());
		live.findViewById(R.id.set).performClick();
		shadowOf(live).clickMenuItem(R.id.setmenu);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void backClosesSettingsThenAsksToExitAndSureEndsTheStreamAndService() throws Exception {
		SingleViewActivity live = phone.openLiveView();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		live.findViewById(R.id.set).performClick();
		phone.step(10);
		assertNotNull(live.getSupportFragmentManager().findFragmentByTag("settingFragment"));
		// With settings open, back is consumed to close the settings fragment instead of asking
		// about exiting.
		assertTrue(live.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		phone.step(10);
		assertEquals(null, live.getSupportFragmentManager().findFragmentByTag("settingFragment"));

		// Declining the exit dialog keeps the screen and the stream running.
		assertFalse(Phone.backThenExitDialog(live, DialogInterface.BUTTON_NEGATIVE));
		assertFalse(live.isFinishing());
		assertFalse(Phone.status().isEmpty());
		// Confirming stops the OVBroadcast service, ends the stream, starts the home screen and
		// finishes the activity.
		assertTrue(Phone.backThenExitDialog(live, DialogInterface.BUTTON_POSITIVE));
		assertEquals(OVBroadcast.class.getName(),
				shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
		assertEquals("", Phone.status());
		Intent home = shadowOf(Phone.app()).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(live.isFinishing());
	}
}
