/*
 * Persists and restores camera and viewer settings in one private SharedPreferences store, opened
 * once per instance. The stored settings are stream indexes, the four corner points of an overlay,
 * a guide-line flag, the SSID, flip/mirror state, a recording flag, brightness, resolution and the
 * storage path. Every save method writes through the single shared editor and calls commit, so the
 * value is written synchronously before the method returns. getCameraInfo fills a caller-supplied
 * CameraDevInfo from stored values, the camera's userflag byte and the broadcast day/night signal.
 * initPoints and savePoints use the same eight coordinate keys.
 */
package com.elvivia.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.ov.omniwificam.OVBroadcast;
import com.ov.omniwificam.util.CameraDevInfo;
import com.ov.omniwificam.util.Utils;

public class UtilsDao {
	private SharedPreferences mySharedPreferences;
	/**
	 * Created once in the constructor and reused by every save method; each commit flushes
	 * whatever puts are pending on it.
	 */
	private SharedPreferences.Editor editor;

	public UtilsDao(Context context) {
		mySharedPreferences = context.getSharedPreferences("ov780wifi",
				Context.MODE_PRIVATE);
		editor = mySharedPreferences.edit();
	}

	/**
	 * Mutates and returns the same object it is given, so camDevInfo must be non-null and its
	 * userflag must hold at least five entries.
	 */
	public CameraDevInfo getCameraInfo(int height, CameraDevInfo camDevInfo) {

		camDevInfo.flipmirror_index = mySharedPreferences.getInt(
				"flipmirror_index", 1);
		camDevInfo.zoom_index = mySharedPreferences.getInt("zoom_index", 0);

		// Bit 7 is kept in place, so has_audio is 0x80 or 0 rather than 1 or 0; res_support keeps
		// the low four bits, giving 0 to 15.
		camDevInfo.has_audio = camDevInfo.userflag[4] & 0x80;
		camDevInfo.res_support = camDevInfo.userflag[4] & 0x0F;

		camDevInfo.res_index = mySharedPreferences.getInt("res_index", 1);

		// frame rate follows the day/night signal reported by the camera
		if (OVBroadcast.daynightSignal == OVBroadcast.daysignal)
			camDevInfo.frmrate_index = 3;
		// If the signal matches neither value, frmrate_index keeps whatever value the caller
		// passed in.
		if (OVBroadcast.daynightSignal == OVBroadcast.nightsignal)
			camDevInfo.frmrate_index = 4;

		// Height is compared inclusively: 480 gives bitrate index 3, and 481 or 720 gives 4.
		if (height <= 480) {
			camDevInfo.bitrate_index = 3;
		} else {
			camDevInfo.bitrate_index = 4;
		}

		return camDevInfo;
	}

	/**
	 * Only these three indexes are stored; flip/mirror and resolution have their own save methods.
	 */
	public void saveCameraDevInfo(CameraDevInfo camDevInfo) {
		editor.putInt("frmrate_index", camDevInfo.frmrate_index);
		editor.putInt("bitrate_index", camDevInfo.bitrate_index);
		editor.putInt("zoom_index", camDevInfo.zoom_index);
		editor.commit();
	}

	/**
	 * Stored coordinates win whenever present, and the keys do not depend on the height band, so
	 * once savePoints has run, every window height gets the same points. The defaults only apply
	 * before the first save.
	 */
	public Point[] initPoints(int winHeight) {
		Point[] points = new Point[4];
		for (int i = 0; i < 4; i++) {
			points[i] = new Point();
		}
		// Example: winHeight 600 falls in this band, so an unsaved first point is (295, 199).
		if (winHeight >= 480 && winHeight < 720) {
			points[0].x = mySharedPreferences.getInt("land_firstPointX", 295);
			points[0].y = mySharedPreferences.getInt("land_firstPointY", 199);
			points[1].x = mySharedPreferences.getInt("land_secondPointX", 513);
			points[1].y = mySharedPreferences.getInt("land_secondPointY", 199);
			points[2].x = mySharedPreferences.getInt("land_thirdPointX", 647);
			points[2].y = mySharedPreferences.getInt("land_thirdPointY", 457);
			points[3].x = mySharedPreferences.getInt("land_forthPointX", 148);
			points[3].y = mySharedPreferences.getInt("land_forthPointY", 457);
		} else if (winHeight >= 720 && winHeight < 1080) {
			points[0].x = mySharedPreferences.getInt("land_firstPointX", 448);
			points[0].y = mySharedPreferences.getInt("land_firstPointY", 303);
			points[1].x = mySharedPreferences.getInt("land_secondPointX", 839);
			points[1].y = mySharedPreferences.getInt("land_secondPointY", 303);
			points[2].x = mySharedPreferences.getInt("land_thirdPointX", 1031);
			points[2].y = mySharedPreferences.getInt("land_thirdPointY", 683);
			points[3].x = mySharedPreferences.getInt("land_forthPointX", 239);
			points[3].y = mySharedPreferences.getInt("land_forthPointY", 683);
		} else if (winHeight >= 1080) {
			points[0].x = mySharedPreferences.getInt("land_firstPointX", 610);
			points[0].y = mySharedPreferences.getInt("land_firstPointY", 392);
			points[1].x = mySharedPreferences.getInt("land_secondPointX", 1229);
			points[1].y = mySharedPreferences.getInt("land_secondPointY", 392);
			points[2].x = mySharedPreferences.getInt("land_thirdPointX", 1501);
			points[2].y = mySharedPreferences.getInt("land_thirdPointY", 984);
			points[3].x = mySharedPreferences.getInt("land_forthPointX", 280);
			points[3].y = mySharedPreferences.getInt("land_forthPointY", 984);
		} else {
			// Heights below 480 reach this branch and reuse the 720–1079 defaults.
			points[0].x = mySharedPreferences.getInt("land_firstPointX", 448);
			points[0].y = mySharedPreferences.getInt("land_firstPointY", 303);
			points[1].x = mySharedPreferences.getInt("land_secondPointX", 839);
			points[1].y = mySharedPreferences.getInt("land_secondPointY", 303);
			points[2].x = mySharedPreferences.getInt("land_thirdPointX", 1031);
			points[2].y = mySharedPreferences.getInt("land_thirdPointY", 683);
			points[3].x = mySharedPreferences.getInt("land_forthPointX", 239);
			points[3].y = mySharedPreferences.getInt("land_forthPointY", 683);
		}
		return points;
	}

	/**
	 * Requires at least four non-null points, in the order initPoints returns them; a shorter
	 * array throws before commit, leaving earlier puts pending on the shared editor.
	 */
	public void savePoints(Point[] points) {
		editor.putInt("land_firstPointX", points[0].x);
		editor.putInt("land_firstPointY", points[0].y);
		editor.putInt("land_secondPointX", points[1].x);
		editor.putInt("land_secondPointY", points[1].y);
		editor.putInt("land_thirdPointX", points[2].x);
		editor.putInt("land_thirdPointY", points[2].y);
		editor.putInt("land_forthPointX", points[3].x);
		editor.putInt("land_forthPointY", points[3].y);
		editor.commit();
	}

	public boolean isShowFuZhuLineFlag() {
		return mySharedPreferences.getBoolean("isfuzhuLineShow", true);
	}

	public void saveisShowFuZhuLineFlag(boolean isShow) {
		editor.putBoolean("isfuzhuLineShow", isShow);
		editor.commit();
	}

	public String getSSID() {
		// Returns null until saveSSID has been called.
		return mySharedPreferences.getString("ssid", null);
	}

	public void saveSSID(String ssidname) {
		editor.putString("ssid", ssidname);
		editor.commit();
	}

	public void saveFlipmirror(int status) {
		editor.putInt("flipmirror_index", status);
		editor.commit();
	}

	public int getFlipmirror() {
		// The default of 1 matches the one getCameraInfo uses for the same key.
		return mySharedPreferences.getInt("flipmirror_index", 1);
	}

	public boolean IsFlipmirror() {
		return mySharedPreferences.getBoolean("flipmirrorflag", false);
	}

	public void saveFlipmirrorFlag(boolean isShow) {
		editor.putBoolean("flipmirrorflag", isShow);
		editor.commit();
	}

	public boolean getRecordingflag() {
		return mySharedPreferences.getBoolean("recordingflag", false);
	}

	public void saveRecordingflag(boolean isShow) {
		editor.putBoolean("recordingflag", isShow);
		editor.commit();
	}

	public void saveBrigth(int brigth) {
		editor.putInt("brigth", brigth);
		editor.commit();
	}

	public int getBrigth() {
		// A brightness of 255 is returned until a value is saved.
		return mySharedPreferences.getInt("brigth", 255);
	}

	public void saveRes(int res) {
		editor.putInt("res_index", res);
		editor.commit();
	}

	public int getRes() {
		return mySharedPreferences.getInt("res_index", 1);
	}

	public String getSdcardPath() {
		// The fallback is read from the Utils singleton on each call, so it follows whatever
		// m_localSdcard holds at that moment.
		return mySharedPreferences.getString("sdcardpath",
				Utils.getInstance().m_localSdcard);
	}

	public void saveSdcardPath(String path) {
		editor.putString("sdcardpath", path);
		editor.commit();
	}

	public boolean isExternalSD() {
		return mySharedPreferences.getBoolean("isExternalSD", false);
	}

	public void saveIsExternalSD(boolean isExternalSD) {
		editor.putBoolean("isExternalSD", isExternalSD);
		editor.commit();
	}

}
