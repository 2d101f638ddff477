/*
 * Checks the settings panel of the live view. Each switch is saved through UtilsDao, drawn with
 * its on or off background, and sent to the camera, as snapshots taken afterwards show. setUp
 * opens the live view with one camera and then the panel through the set button; tearDown closes
 * the Phone. A temporary folder serves as the external card for the storage switch.
 */
package com.ov.omniwificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.elvivia.R;
import com.elvivia.dao.UtilsDao;
import com.ov.omniwificam.util.CameraDevInfo;
import com.ov.omniwificam.util.FileProperty;
import com.ov.omniwificam.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SingleViewSettingFragmentTest {
	/**
	 * JUnit creates this folder before each test and deletes it afterwards; the storage test hands
	 * its path to Utils as the card.
	 */
	@Rule
	public TemporaryFolder card = new TemporaryFolder();

	private final Phone phone = new Phone();
	private SingleViewActivity live;
	private UtilsDao dao;

	@Before
	public void setUp() throws Exception {
		System.setProperty("ov780wifi.cameras", "1");
		Phone.onCameraWifi();
		Phone.withSounds();
		Phone.dcim();
		live = phone.openLiveView();
		dao = new UtilsDao(live);
		live.findViewById(R.id.set).performClick();
		phone.step(10);
	}

	@After
	public void tearDown() {
		phone.close();
	}

	/**
	 * Reads the resource id the background was created from, so a switch's on or off state is
	 * taken from the drawable it shows.
	 */
	private int backgroundOf(int id) {
		return shadowOf(live.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Takes a snapshot in the live view and reads it back. */
	private BufferedImage snapshot() throws Exception {
		// The last entry of getphotoFiles is taken as the photo just written.
		live.findViewById(R.id.takepitc).performClick();
		List<FileProperty> photos = Utils.getInstance().getphotoFiles();
		FileProperty newest = photos.get(photos.size() - 1);
		return ImageIO.read(new File(newest.n_filePath, newest.n_fileName));
	}

	/** Where the stand-in camera's picture has its darkest quadrant: "TL", "TR", "BL" or "BR". */
	private static String darkest(BufferedImage frame) throws Exception {
		String[] names = { "TL", "TR", "BL", "BR" };
		String darkest = null;
		int min = 256;
		for (int i = 0; i < 4; i++) {
			// Samples the centre of each quadrant: x at 1/4 or 3/4 of the width chosen by i % 2, y
			// at 1/4 or 3/4 of the height chosen by i / 2. For i = 3 on 640 by 480 that is (480,
			// 360). Only the low byte is kept as grey, and on a tie the first quadrant wins.
			int grey = frame.getRGB(frame.getWidth() * (1 + 2 * (i % 2)) / 4,
					frame.getHeight() * (1 + 2 * (i / 2)) / 4) & 0xff;
			if (grey < min) {
				min = grey;
				darkest = names[i];
			}
		}
		return darkest;
	}

	@Test
	public void guideLineSwitchIsSavedAndTheLiveViewFollowsIt() throws Exception {
		View overlay = live.findViewById(R.id.fuzhuLine);
		// Turning guides off saves false and hides the overlay within 3.3 s; turning them on shows
		// it within a second.
		live.findViewById(R.id.showfuzhuline).performClick();
		assertFalse(dao.isShowFuZhuLineFlag());
		assertEquals(R.drawable.setbackcarlineoffpg, backgroundOf(R.id.showfuzhuline));
		phone.step(3300);
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		live.findViewById(R.id.showfuzhuline).performClick();
		assertTrue(dao.isShowFuZhuLineFlag());
		assertEquals(R.drawable.setright, backgroundOf(R.id.showfuzhuline));
		phone.step(1000);
		assertEquals(View.VISIBLE, overlay.getVisibility());
	}

	@Test
	public void flipAndMirrorAreSavedAndSentToTheCamera() throws Exception {
		// Flip/mirror 3 moves the dark quadrant from top to bottom, and the mirror switch moves it
		// from left to right.
		assertEquals("TL", darkest(snapshot()));
		live.findViewById(R.id.flipmirror_up).performClick();
		assertEquals(3, dao.getFlipmirror());
		assertEquals(View.VISIBLE, live.findViewById(R.id.flimirrorup_on).getVisibility());
		assertEquals(View.INVISIBLE, live.findViewById(R.id.flimirrordown_on).getVisibility());
		assertEquals("BL", darkest(snapshot()));

		live.findViewById(R.id.mirrorButton).performClick();
		assertTrue(dao.IsFlipmirror());
		assertEquals(R.drawable.setright, backgroundOf(R.id.mirrorButton));
		assertEquals("BR", darkest(snapshot()));

		// Choosing 1 resets the mirror flag as well, so the picture returns to top-left until
		// mirror is switched on again.
		live.findViewById(R.id.flipmirror_down).performClick();
		assertEquals(1, dao.getFlipmirror());
		assertFalse(dao.IsFlipmirror());
		assertEquals(R.drawable.setbackcarlineoffpg, backgroundOf(R.id.mirrorButton));
		assertEquals("TL", darkest(snapshot()));
		live.findViewById(R.id.mirrorButton).performClick();
		assertEquals("TR", darkest(snapshot()));
	}

	@Test
	public void resolutionSwitchIsSavedAndSent() throws Exception {
		// The first click sets resolution 0 and snapshots are 320 wide; the second returns to 1,
		// with snapshots 480 high.
		live.findViewById(R.id.resBut).performClick();
		assertEquals(0, dao.getRes());
		assertEquals(320, snapshot().getWidth());
		live.findViewById(R.id.resBut).performClick();
		assertEquals(1, dao.getRes());
		assertEquals(R.drawable.setright, backgroundOf(R.id.resBut));
		assertEquals(480, snapshot().getHeight());
	}

	@Test
	public void sdCardChoiceTellsWhenThereIsNoCardAndMovesTheFoldersWhenThereIsOne() throws Exception {
		Utils utils = Utils.getInstance();
		// The phone's base path is kept to check that it comes back when the card is turned off.
		String local = utils.m_basePath;
		// With no card path set, the switch only explains that there is no card and stays off.
		live.findViewById(R.id.SdcardSet).performClick();
		assertEquals(live.getString(R.string.sdcardsetTip),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(dao.isExternalSD());

		// A card with a DCIM folder lets the switch turn on and moves the video path to the card's
		// DCIM.
		card.newFolder("DCIM");
		utils.m_exterSdcard = card.getRoot().getPath();
		try {
			live.findViewById(R.id.SdcardSet).performClick();
			assertTrue(dao.isExternalSD());
			assertEquals(card.getRoot().getPath() + "/DCIM", utils.m_videoPath);
			assertEquals(R.drawable.setright, backgroundOf(R.id.SdcardSet));
			// a recording there gets its thumbnail there
			ToggleButton rec = live.findViewById(R.id.recorderBut);
			rec.performClick();
			Field name = SingleViewActivity.class.getDeclaredField("m_videoNamePath_noSuffix");
			name.setAccessible(true);
			String video = (String) name.get(live);
			// The recording's path is passed to Phone.videoFrame before stopping, and the
			// thumbnail must then appear in the card's .vlessVideoThumb folder.
			Phone.videoFrame(video + ".avi");
			rec.performClick();
			assertTrue(Phone.appears(new File(card.getRoot(),
					"DCIM/.vlessVideoThumb/" + new File(video).getName() + ".png")));
			live.findViewById(R.id.SdcardSet).performClick();
			assertFalse(dao.isExternalSD());
			assertEquals(local, utils.m_photoPath);
		} finally {
			// Card path and base path are restored so later tests use the phone's folders.
			utils.m_exterSdcard = null;
			utils.changeBasePath(false);
		}
	}

	@Test
	public void renameSendsTheNewNameAndRestartsTheCamera() throws Exception {
		EditText name = live.findViewById(R.id.nameedt);
		Button confirm = live.findViewById(R.id.wifiNameConfirmBt);
		// The new name is non-ASCII text, and the camera's device name must match it byte for byte
		// as UTF-8.
		String newName = "\u6211\u7684\u5012\u8f66\u955c";
		name.setText(newName);
		assertEquals(Color.BLACK, confirm.getCurrentTextColor());
		confirm.performClick();
		assertEquals(live.getString(R.string.wifiRename_tip), ShadowToast.getTextOfLatestToast());
		// One second after confirming, the status reads 0:0,0kbps and the camera's info holds the
		// new name.
		phone.step(1000);
		assertEquals("0:0,0kbps", Phone.status());
		CameraDevInfo camera = new CameraDevInfo();
		new OVWIFICamJNI().nativeGetCameraInfoByIdx(camera, 0);
		assertEquals(newName, new String(camera.devicename, StandardCharsets.UTF_8));
	}
}
