/*
 * Robolectric tests of the file browser reached through the camera list's explore button. setUp
 * clears the app's photo folder and fills it with two photos whose names carry a date, one photo
 * without a date, and two dated videos whose frames the media shadow can supply. It then opens the
 * browser and keeps its list. The tests check newest-first order, the date, size and count shown,
 * thumbnails made for videos, deleting one row or a whole kind of file, and the viewer intent that
 * each row starts.
 */
package com.ov.omniwificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivia.R;
import com.ov.omniwificam.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class FileExploreActivityTest {
	private final Phone phone = new Phone();
	private File dcim;
	private File thumbs;
	private FileExploreActivity files;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// On the home network the camera list opens no live view, so the browser is the only
		// activity opened from it.
		Phone.onHomeWifi();
		Phone.dcim();
		dcim = new File(Utils.getInstance().m_photoPath);
		thumbs = new File(Utils.getInstance().m_videothumb_saveBasePath);
		// Removes the files earlier tests left, so the counts start from the five made below;
		// folders are kept.
		for (File f : dcim.listFiles(File::isFile)) {
			f.delete();
		}
		file("2024_05_01_10_00_00pic.jpg", 100);
		// 3000 bytes is about 2.9 KB yet is shown as 2KB, and the later video's 2 MiB plus 5 bytes
		// as 2MB, so sizes are shown rounded down.
		file("2024_05_02_11_30_15pic.jpg", 3000);
		// A photo name without the date pattern is not listed: the count below is 2, not 3, and
		// deleting all photos leaves this file in place.
		file("holiday.jpg", 100);
		file("2024-05-01_09_00_00.avi", 2048);
		file("2024-05-03_08_00_00.avi", 2 * 1024 * 1024 + 5);
		// Gives each video a frame in the middle, so a thumbnail can be taken from it.
		for (String video : new String[] { "2024-05-01_09_00_00.avi", "2024-05-03_08_00_00.avi" }) {
			Phone.videoFrame(new File(dcim, video).getPath());
		}
		CameraListActivity cameras = phone.open(CameraListActivity.class, null);
		cameras.findViewById(R.id.cameralist_explore_bt).performClick();
		phone.step(10);
		files = phone.find(FileExploreActivity.class);
		list = files.findViewById(R.id.listView1);
	}

	@After
	public void tearDown() {
		phone.close();
	}

	private File file(String name, int size) throws Exception {
		File f = new File(dcim, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[size]);
		}
		return f;
	}

	private String count() {
		return ((TextView) files.findViewById(R.id.explore_fileNum)).getText().toString();
	}

	/**
	 * populateItems makes the ListView create its rows, so getChildAt returns a view.
	 */
	private View row(int position) {
		shadowOf(list).populateItems();
		return list.getChildAt(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsPhotosAndVideosNewestFirstWithDateSizeAndCountAndMakesMissingThumbnails()
			throws Exception {
		assertEquals("Photo： 2", count());
		// Newest first: the later photo is row 0, with the date from its name shown with dashes
		// and colons.
		assertEquals("2024-05-02 11:30:15", text(row(0), R.id.explore_item_date));
		assertEquals("2KB", text(row(0), R.id.explore_item_size));
		assertEquals("2024-05-01 10:00:00", text(row(1), R.id.explore_item_date));
		// The thumbnail mark stays hidden for photos and is shown for videos.
		assertEquals(View.INVISIBLE, row(0).findViewById(R.id.explore_item_thumbflag).getVisibility());

		files.findViewById(R.id.video_bt).performClick();
		assertEquals("Video： 2", count());
		assertEquals("2024-05-03 08:00:00", text(row(0), R.id.explore_item_date));
		assertEquals("2MB", text(row(0), R.id.explore_item_size));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.explore_item_thumbflag).getVisibility());
		// Thumbnails are written off the main thread, hence the polling in appears; there is one
		// per video, named after it with .png.
		assertTrue(Phone.appears(new File(thumbs, "2024-05-03_08_00_00.png")));
		assertTrue(Phone.appears(new File(thumbs, "2024-05-01_09_00_00.png")));
	}

	@Test
	public void deleteButtonOfARowAsksThenDeletesTheVideoAndItsThumbnail() throws Exception {
		files.findViewById(R.id.video_bt).performClick();
		row(0);
		File video = new File(dcim, "2024-05-03_08_00_00.avi");
		File thumb = new File(thumbs, "2024-05-03_08_00_00.png");
		assertTrue(Phone.appears(thumb));
		phone.step(10);
		row(0).findViewById(R.id.explore_item_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(files.getString(R.string.explore_delete_warn), shadowOf(dialog).getMessage());
		// Cancel leaves the video in place.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		phone.step(500);
		assertTrue(video.exists());

		row(0).findViewById(R.id.explore_item_delete).performClick();
		// OK removes both the video and its thumbnail, and the count and the list drop to one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.step(500);
		assertFalse(video.exists());
		assertFalse(thumb.exists());
		assertEquals("Video： 1", count());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void deleteListRemovesAllVideosOrAllPhotos() throws Exception {
		files.findViewById(R.id.del_bt).performClick();
		ShadowAlertDialog items = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Delete all videos", items.getItems()[0].toString());
		// Item 2 deletes nothing: both videos are still there afterwards.
		items.clickOnItem(2);
		assertEquals(2, Utils.getInstance().getvideoFiles().size());

		files.findViewById(R.id.del_bt).performClick();
		// Item 0 deletes every video and keeps the photos.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Video： 0", count());
		assertFalse(new File(dcim, "2024-05-01_09_00_00.avi").exists());
		assertTrue(new File(dcim, "2024_05_01_10_00_00pic.jpg").exists());

		files.findViewById(R.id.del_bt).performClick();
		// Item 1 deletes the listed photos only; holiday.jpg, which is not listed, stays.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("Photo： 0", count());
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(new File(dcim, "2024_05_02_11_30_15pic.jpg").exists());
		assertTrue(new File(dcim, "holiday.jpg").exists());
	}

	@Test
	public void photoOrVideoOpensInTheViewer() {
		row(1).findViewById(R.id.explore_item_photo).performClick();
		Intent photo = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, photo.getAction());
		assertEquals("image/*", photo.getType());
		assertEquals(new File(dcim, "2024_05_01_10_00_00pic.jpg").getPath(), photo.getData().getPath());

		files.findViewById(R.id.video_bt).performClick();
		row(0).findViewById(R.id.explore_item_photo).performClick();
		Intent video = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals("video/*", video.getType());
		assertEquals(new File(dcim, "2024-05-03_08_00_00.avi").getPath(), video.getData().getPath());
	}
}
