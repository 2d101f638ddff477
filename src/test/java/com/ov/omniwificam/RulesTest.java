/*
 * Checks, under Robolectric, the rules in Utils, UtilsDao and CameraDevInfo that the camera
 * screens depend on. These are which names in the media folder count as recordings or photos and
 * which date each name yields, and when a move leaves its source in place. They also cover how
 * guide corners default by window height until corners are saved, and how camera settings come
 * from window height, the day/night signal, saved values and the camera's flag bytes. Tests that
 * use Utils' folders call Phone.dcim() before reading its paths.
 */
package com.ov.omniwificam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.elvivia.dao.UtilsDao;
import com.ov.omniwificam.util.CameraDevInfo;
import com.ov.omniwificam.util.FileProperty;
import com.ov.omniwificam.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on: file names, filters and dates, and the saved and default settings. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Keeps the names in the order Utils returned them, so comparing lists also checks order.
	 */
	private static List<String> names(List<FileProperty> files) {
		List<String> names = new ArrayList<>();
		for (FileProperty f : files) {
			names.add(f.n_fileName);
		}
		return names;
	}

	@Test
	public void recordingAndPhotoNamesPassTheirOwnFilterOnlyAndGiveTheirDates() throws Exception {
		Phone.dcim();
		Utils utils = Utils.getInstance();
		// getfilename(true) gives a path inside m_videoPath; the test appends .avi to its name
		// below to prove that a freshly generated name passes the video filter.
		String video = utils.getfilename(true);
		assertEquals(utils.m_videoPath, new File(video).getParent());
		// Only two .avi names and one .jpg name have accepted shapes: recordings have dashes in
		// the date and underscores in the time, and photos use underscores throughout and end in
		// pic.jpg. The rest differ in one of these points or end in .tmp.
		String[] files = { new File(video).getName() + ".avi", "2013_03_02_13_15_30pic.jpg",
				"2013-03-02_13_15_31.avi", "2013_03_02_13_15_30.jpg", "2013-03-02-13-15-30.avi",
				"2013_03_02_13_15_30pic.jpg.tmp", "2013-03-02_13_15_30pic.jpg" };
		for (String name : files) {
			new File(utils.m_videoPath, name).createNewFile();
		}
		// The expected order puts the 2013 recording ahead of the newly generated one.
		assertEquals(List.of("2013-03-02_13_15_31.avi", files[0]), names(utils.getvideoFiles()));
		assertEquals(List.of("2013_03_02_13_15_30pic.jpg"), names(utils.getphotoFiles()));
		// With false, getfilename returns the photo folder itself rather than a file name.
		assertEquals(utils.m_photoPath, utils.getfilename(false));

		// The flag picks the layout to read: true for the all-underscore photo name, false for the
		// dashed recording name. Both give yyyy-MM-dd HH:mm:ss.
		assertEquals("2013-03-02 13:15:30", utils.getTimeFromFileName("2013_03_02_13_15_30pic.jpg", true));
		assertEquals("2013-03-02 13:15:31", utils.getTimeFromFileName("2013-03-02_13_15_31.avi", false));
		// getFileNameFromPath drops the folder and the .avi suffix, but a .jpg keeps its suffix;
		// getVideoNameWithSuffix keeps the .avi.
		assertEquals("2013-03-02_13_15_31", utils.getFileNameFromPath("/x/DCIM/2013-03-02_13_15_31.avi"));
		assertEquals("a.jpg", utils.getFileNameFromPath("/x/DCIM/a.jpg"));
		assertEquals("2013-03-02_13_15_31.avi", utils.getVideoNameWithSuffix("/x/DCIM/2013-03-02_13_15_31.avi"));
	}

	@Test
	public void aFileIsMovedOnlyWhenItsCopyIsWhole() throws Exception {
		Phone.dcim();
		Utils utils = Utils.getInstance();
		File from = new File(utils.m_videoPath, "2013-03-02_13_15_31.avi");
		// 3000 zero bytes give the moved copy a length to compare against.
		java.nio.file.Files.write(from.toPath(), new byte[3000]);
		File to = new File(utils.m_videoPath, "moved.avi");
		// The destination's parent folder does not exist, so the move must fail and leave the
		// source where it was.
		utils.moveFile(from.getPath(), new File(utils.m_videoPath, "no such folder/moved.avi").getPath());
		assertTrue(from.exists());
		// With a writable destination the source disappears and the copy holds all 3000 bytes.
		utils.moveFile(from.getPath(), to.getPath());
		assertFalse(from.exists());
		assertEquals(3000, to.length());
		// Removed so no leftover recording remains in the shared folder.
		to.delete();
	}

	@Test
	public void guideCornersDefaultByWindowHeightUntilSaved() {
		UtilsDao dao = new UtilsDao(Phone.app());
		// Heights are probed just below and at 480, 720 and 1080; for example, corner 0 is (448,
		// 303) at 479 but (295, 199) at 480.
		assertEquals(new Point(448, 303), dao.initPoints(479)[0]);
		assertEquals(new Point(295, 199), dao.initPoints(480)[0]);
		assertEquals(new Point(148, 457), dao.initPoints(719)[3]);
		assertEquals(new Point(1031, 683), dao.initPoints(720)[2]);
		assertEquals(new Point(839, 303), dao.initPoints(1079)[1]);
		assertEquals(new Point(610, 392), dao.initPoints(1080)[0]);
		Point[] saved = { new Point(1, 2), new Point(3, 2), new Point(5, 6), new Point(7, 6) };
		// Once saved, the stored corners replace the defaults at both heights tried.
		dao.savePoints(saved);
		assertArrayEquals(saved, dao.initPoints(480));
		assertArrayEquals(saved, dao.initPoints(1080));
	}

	@Test
	public void cameraSettingsTakeBitRateFromTheHeightAndFrameRateFromDayOrNight() {
		UtilsDao dao = new UtilsDao(Phone.app());
		CameraDevInfo info = new CameraDevInfo();
		// Preset to 5 to show that with daynightSignal at 0 getCameraInfo leaves the frame rate as
		// it was.
		info.frmrate_index = 5;
		// daynightSignal is a static field, so it is set before every read.
		OVBroadcast.daynightSignal = 0;
		// At height 480 the bit-rate index becomes 3, and the unsaved resolution and flip/mirror
		// both come back as 1.
		dao.getCameraInfo(480, info);
		assertEquals(3, info.bitrate_index);
		assertEquals(5, info.frmrate_index);
		assertEquals(1, info.res_index);
		assertEquals(1, info.flipmirror_index);
		// At 481 the bit-rate index steps up to 4; signal 68 gives frame-rate index 3, and signal
		// 78 below gives 4.
		OVBroadcast.daynightSignal = 68;
		dao.getCameraInfo(481, info);
		assertEquals(4, info.bitrate_index);
		assertEquals(3, info.frmrate_index);
		OVBroadcast.daynightSignal = 78;
		// Saved resolution and flip/mirror override the defaults on the next read.
		dao.saveRes(0);
		dao.saveFlipmirror(3);
		dao.getCameraInfo(720, info);
		assertEquals(4, info.frmrate_index);
		assertEquals(0, info.res_index);
		assertEquals(3, info.flipmirror_index);
	}

	@Test
	public void cameraFlagsGiveTheDefaultsAndAThreeVgaSize() {
		// IsTriVga is static and initDefaultSetting sets it, so it is cleared first to see that
		// the first object leaves it false.
		Vout.IsTriVga = false;
		CameraDevInfo vga = new CameraDevInfo();
		// Flag byte 4 at 0x87 gives resolution index 1, 25 fps from the frame-rate table and 3072
		// from the bit-rate table.
		vga.userflag[4] = (byte) 0x87;
		vga.initDefaultSetting();
		assertEquals(1, vga.res_index);
		assertEquals(0x80, vga.has_audio);
		assertEquals(25, vga.frmrate_array[vga.frmrate_index]);
		assertEquals(3072, vga.bitrate_array[vga.bitrate_index]);
		assertFalse(Vout.IsTriVga);

		CameraDevInfo triVga = new CameraDevInfo();
		// Byte 4 at 0x08 with bytes 5 and 6 at 240 and 60 selects resolution index 3, whose entry
		// is 1920 by 480, and turns IsTriVga on.
		triVga.userflag[4] = 0x08;
		triVga.userflag[5] = (byte) 240;
		triVga.userflag[6] = 60;
		triVga.initDefaultSetting();
		assertEquals(3, triVga.res_index);
		assertArrayEquals(new int[] { 1920, 480 }, triVga.res_array[3]);
		assertTrue(Vout.IsTriVga);
	}
}
