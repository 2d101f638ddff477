/*
 * Finds the phone's local and external storage cards and keeps the DCIM paths for photos, videos
 * and video thumbnails. getphotoFiles and getvideoFiles scan those folders with name-pattern
 * filters and refill two shared lists of FileProperty. deleteAllPhoto and deleteAllVideo then
 * remove what the last scan found. changeBasePath switches every path between cards, and the
 * second card is scanned only when getExterPath has found an external one. Thumbnail creation and
 * file copy, move and delete helpers work on the same paths.
 */
package com.ov.omniwificam.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.widget.ImageButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 获取IP地址和视频存储路径的类
 */

public class Utils {

	/**
	 * Creates the single instance on first call; since the constructor reads the mount table, that
	 * first call does all storage probing.
	 */
	public static Utils getInstance() {
		if (m_utils_instance == null) {
			m_utils_instance = new Utils();
		}
		return m_utils_instance;
	}

	private static Utils m_utils_instance = null;

	/**
	 * Thumbnails follow the base path, so switching cards also switches the thumbnail folder,
	 * which is made there as the constructor makes it on the local card.
	 */
	public void changeBasePath(boolean change) {
		// true points the photo, video and thumbnail paths at the external card's DCIM, false
		// points them back at the local card's.
		if (change) {
			m_basePath = m_exterSdcard + File.separator + "DCIM";
		} else {
			m_basePath = m_localSdcard + File.separator + "DCIM";
		}

		m_photoPath = m_basePath;
		m_videoPath = m_basePath;
		m_videothumb_saveBasePath = m_basePath + "/.vlessVideoThumb";
		new File(m_videothumb_saveBasePath).mkdir();
	}

	/**
	 * m_localSdcard is set by the constructor; m_exterSdcard is set only by getExterPath and stays
	 * null when no external card is found, which makes the listers scan a single folder.
	 */
	public String m_localSdcard = null;
	public String m_exterSdcard = null;

	/**
	 * Returns the DHCP server's address on the joined Wi-Fi network, not the phone's own address,
	 * as dotted text.
	 */
	public static String getIPAddress(Context ctx) {
		WifiManager wifi_service = (WifiManager) ctx
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
		return Formatter.formatIpAddress(dhcpInfo.serverAddress);
	}

	public String m_basePath;

	public String m_photoPath;

	public String m_videoPath;

	public String m_videothumb_saveBasePath;

	/**
	 * Reused between calls: the getters clear and refill these same objects and return them, so a
	 * caller holding a result sees later refills.
	 */
	private List<FileProperty> m_photo_list = null;
	private List<FileProperty> m_video_list = null;

	/**
	 * The whole name must match: a four-digit year, five two-digit fields joined by underscores,
	 * then pic.jpg; getTimeFromFileName depends on this shape.
	 */
	private FilenameFilter photofile = new FilenameFilter()// 照片文件名形如"2013_03_02_13_15_30pic.jpg"
	{
		@Override
		@SuppressLint("DefaultLocale")
		public boolean accept(File dir, String filename) {
			String reg = "\\d\\d\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\d_\\d\\dpic.jpg";

			return filename.matches(reg);
		}
	};
	/**
	 * Date parts are joined by '-' and time parts by '_'; getTimeFromFileName splits on both.
	 */
	private FilenameFilter videofile = new FilenameFilter()// 视频文件名形如"2013-03-02_13_15_30.avi"
	{
		@Override
		@SuppressLint("DefaultLocale")
		public boolean accept(File dir, String filename) {
			String reg = "\\d\\d\\d\\d-\\d\\d-\\d\\d_\\d\\d_\\d\\d_\\d\\d.avi";

			return filename.matches(reg);
		}
	};

	/**
	 * On Xiaomi or LENOVO phones the local card is sdcard1 whenever the mount table lists it, and
	 * sdcard0 otherwise; getExterPath runs last because it compares against m_localSdcard.
	 */
	private Utils() {

		if (getModel().contains("Xiaomi") || getModel().contains("LENOVO")) {
			if (hasSdcard1()) {
				m_localSdcard = "/storage/sdcard1";
			} else {
				m_localSdcard = "/storage/sdcard0";
			}

		} else {
			m_localSdcard = Environment.getExternalStorageDirectory()
					.toString();
		}

		m_basePath = m_localSdcard + File.separator + "DCIM";
		m_photoPath = m_basePath;
		m_videoPath = m_basePath;
		m_videothumb_saveBasePath = m_basePath + "/.vlessVideoThumb";
		File videoThumbDir = new File(m_videothumb_saveBasePath);
		if (!videoThumbDir.isDirectory()) {
			videoThumbDir.mkdir();
		}

		m_photo_list = new ArrayList<FileProperty>();
		m_video_list = new ArrayList<FileProperty>();

		getExterPath();
	}

	/**
	 * Size is rounded down to whole KB below 1 MiB and to whole MB above, so 2047 bytes shows 1KB
	 * and 1500000 bytes shows 1MB. The whole list is sorted after each batch, so a second folder's
	 * entries merge into name order; a null array adds nothing.
	 */
	private void createFileProperty(String[] filenames, String path,
			List<FileProperty> datalist, boolean isImage) {
		if (filenames == null) {
			return;
		}
		for (int i = 0; i < filenames.length; i++) {
			File tmp = new File(path + File.separator + filenames[i]);
			long fileLength = tmp.length();
			String s = fileLength < 1024 * 1024 ? String.valueOf(fileLength
					/ (1024)) + "KB"
					: String.valueOf(fileLength / (1024 * 1024)) + "MB";
			String date = getTimeFromFileName(filenames[i], isImage);

			datalist.add(new FileProperty(filenames[i], path, s, date, false));
		}

		Collections.sort(datalist);
	}

	/**
	 * With an external card, the current folder is scanned first and then the other card's DCIM.
	 * The match against "/DCIM" relies on File.separator being '/', as on Android. Without an
	 * external card only m_photoPath is scanned, and a missing folder yields an empty list.
	 */
	public List<FileProperty> getphotoFiles() {
		m_photo_list.clear();
		String[] tmpfilenames = null;
		String[] tmpfilenames2 = null;
		if (m_exterSdcard != null) {
			File file = new File(m_photoPath);

			if (file.exists()) {
				tmpfilenames = file.list(photofile);
			}

			createFileProperty(tmpfilenames, m_photoPath, m_photo_list, true);

			if (m_photoPath.equals(m_localSdcard + "/DCIM")) {
				String path = m_exterSdcard + "/DCIM";
				File exterfile = new File(path);
				if (exterfile.exists()) {
					tmpfilenames2 = exterfile.list(photofile);
				}
				createFileProperty(tmpfilenames2, path, m_photo_list, true);
			} else {
				String path = m_localSdcard + "/DCIM";
				File exterfile = new File(path);
				if (exterfile.exists()) {
					tmpfilenames2 = exterfile.list(photofile);
				}
				createFileProperty(tmpfilenames2, path, m_photo_list, true);
			}

		} else {
			File file = new File(m_photoPath);

			if (file.exists()) {
				tmpfilenames = file.list(photofile);
			}

			createFileProperty(tmpfilenames, m_photoPath, m_photo_list, true);
		}

		return m_photo_list;
	}

	/**
	 * Same two-folder scan as getphotoFiles, using the video name filter.
	 */
	public List<FileProperty> getvideoFiles() {
		m_video_list.clear();
		String[] tmpfilenames = null;
		String[] tmpfilenames2 = null;

		if (m_exterSdcard != null) {
			File file = new File(m_videoPath);

			if (file.exists()) {
				tmpfilenames = file.list(videofile);
			}

			createFileProperty(tmpfilenames, m_videoPath, m_video_list, false);

			if (m_videoPath.equals(m_localSdcard + "/DCIM")) {
				String path = m_exterSdcard + "/DCIM";
				File exterfile = new File(path);
				if (exterfile.exists()) {
					tmpfilenames2 = exterfile.list(videofile);
				}
				createFileProperty(tmpfilenames2, path, m_video_list, false);

			} else {
				String path = m_localSdcard + "/DCIM";
				File exterfile = new File(path);
				if (exterfile.exists()) {
					tmpfilenames2 = exterfile.list(videofile);
				}
				createFileProperty(tmpfilenames2, path, m_video_list, false);
			}

		} else {
			File file = new File(m_videoPath);

			if (file.exists()) {
				tmpfilenames = file.list(videofile);
			}

			createFileProperty(tmpfilenames, m_videoPath, m_video_list, false);
		}

		return m_video_list;
	}

	/**
	 * The thumbnail takes the video's name without .avi plus .png, so /x/2013-03-02_13_15_30.avi
	 * becomes .vlessVideoThumb/2013-03-02_13_15_30.png. Returns false when no frame could be read,
	 * the file cannot be opened or the rename does not succeed.
	 */
	public boolean makeVideoThumb(String videoNamePath)
	{
		boolean isSuccess = false;

		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoNamePath,
				MediaStore.Video.Thumbnails.MINI_KIND);

		if (bitmap != null) {
			String videoName_noSuffix = getFileNameFromPath(videoNamePath);
			String thumbNamePath = m_videothumb_saveBasePath + File.separator
					+ videoName_noSuffix + ".png";

			// Written under a temporary name, then renamed, so that the file browser, which
			// reads thumbnails while they are made, never finds one half written.
			File f = new File(thumbNamePath + ".tmp");
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return isSuccess;
			}
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
				return isSuccess;
			}
			try {
				fOut.close();
				isSuccess = f.renameTo(new File(thumbNamePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	/**
	 * Only a .avi suffix is removed; any other last path part comes back unchanged, extension
	 * included.
	 */
	public String getFileNameFromPath(String fileNamePath) {
		String[] tmp = fileNamePath.split("/");
		String realName_suffix = tmp[tmp.length - 1];
		if (realName_suffix.endsWith(".avi")) {
			return realName_suffix.substring(0,
					realName_suffix.lastIndexOf("."));
		}

		return realName_suffix;
	}

	public String getVideoNameWithSuffix(String fileNamePath) {
		String[] tmp = fileNamePath.split("/");
		String realName_suffix = tmp[tmp.length - 1];

		return realName_suffix;
	}

	/**
	 * Photo "2013_03_02_13_15_30pic.jpg" is cut at the first 'p' and becomes "2013-03-02
	 * 13:15:30". Video "2013-03-02_13_15_30.avi" splits into the date "2013-03-02" and the fields
	 * 13, 15, 30. Callers pass only names the filters accept; a name with too few parts throws.
	 */
	public String getTimeFromFileName(String filename, boolean isImageFile) {
		String date = null;
		String[] tmp = null;
		if (isImageFile) {
			filename = filename.substring(0, filename.indexOf("p"));
			tmp = filename.split("_");
			date = tmp[0] + "-" + tmp[1] + "-" + tmp[2] + " " + tmp[3] + ":"
					+ tmp[4] + ":" + tmp[5];
		} else {
			filename = filename.substring(0, filename.lastIndexOf("."));
			tmp = filename.split("_");

			String[] tmp1 = tmp[0].split("-");

			date = tmp1[0] + "-" + tmp1[1] + "-" + tmp1[2] + " " + tmp[1] + ":"
					+ tmp[2] + ":" + tmp[3];
		}

		return date;
	}

	/**
	 * decodeFile returns null for an unreadable file, and the button then shows no image.
	 */
	public void setImageViewBackground(ImageButton iv, String filename) {
		Bitmap bt = BitmapFactory.decodeFile(filename);
		iv.setImageBitmap(bt);
	}

	/**
	 * The stream is closed after decoding whether or not an image was read.
	 */
	public void setImageViewBackground(ImageButton iv, File file) {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap bt = BitmapFactory.decodeStream(is);
		iv.setImageBitmap(bt);
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Video: a zero-padded local timestamp without an extension, such as
	 * m_videoPath/2013-03-02_13_15_30; the video filter lists it only once ".avi" is appended.
	 * Photo: only the folder is returned.
	 */
	public String getfilename(boolean isVideo) {
		String path = "";
		Calendar c = Calendar.getInstance();
		int Year = c.get(Calendar.YEAR);
		int Month = c.get(Calendar.MONTH) + 1;
		int Day = c.get(Calendar.DATE);
		int Hour = c.get(Calendar.HOUR_OF_DAY);
		int Minute = c.get(Calendar.MINUTE);
		int Second = c.get(Calendar.SECOND);
		StringBuilder sb = new StringBuilder();
		if (isVideo) {
			sb.append(Year).append("-");
			if (Month < 10)
				sb.append(0);
			sb.append(Month).append("-");
			if (Day < 10)
				sb.append(0);
			sb.append(Day).append("_");
			if (Hour < 10)
				sb.append(0);
			sb.append(Hour).append("_");
			if (Minute < 10)
				sb.append(0);
			sb.append(Minute).append("_");
			if (Second < 10)
				sb.append(0);
			sb.append(Second);
			path = m_videoPath + File.separator + sb.toString();
		} else {
			path = m_photoPath;
		}
		return path;
	}

	/**
	 * false both when the file is missing and when delete fails.
	 */
	public boolean deleteFile(String filenamepath) {
		File tmp = new File(filenamepath);
		if (tmp.exists()) {
			return tmp.delete();
		}

		return false;
	}

	public void deleteDirRecursively(File dir) {
		// A folder that cannot be listed is deleted directly; in the other branch its contents
		// go first, then the folder itself.
		if (dir.isFile() || dir.listFiles() == null) {
			dir.delete();
		} else {
			File[] files = dir.listFiles();
			for (File f : files) {
				deleteDirRecursively(f);
			}
			dir.delete();
		}
	}

	public void moveFile(String oldPath, String newPath) {
		// The source is deleted only when the whole copy was written.
		if (copyFile(oldPath, newPath)) {
			deleteFile(oldPath);
		}
	}

	/** True when the whole file was copied. */
	public boolean copyFile(String oldPath, String newPath) {
		try {
			File oldfile = new File(oldPath);
			if (!oldfile.exists()) { // 文件不存在时
				return false;
			} else {
				// try-with-resources closes both streams even when a read or write throws, and the
				// catch below then returns false; an existing target file is truncated and
				// overwritten.
				try (FileInputStream inStream = new FileInputStream(oldPath); // 读入原文件
						FileOutputStream fs = new FileOutputStream(newPath)) {
					byte[] buffer = new byte[1024];
					int byteread = 0;
					while ((byteread = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, byteread);
					}
				}
				return true;
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作");
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Deletes what the last getphotoFiles call listed, from both folders, without a fresh scan;
	 * each delete result is ignored.
	 */
	public void deleteAllPhoto() {
		if (m_photo_list != null) {
			for (int i = 0; i < m_photo_list.size(); i++) {
				deleteFile(m_photo_list.get(i).n_filePath + File.separator
						+ m_photo_list.get(i).n_fileName);
			}

			m_photo_list.clear();
		}
	}

	public void deleteAllVideo() {
		if (m_video_list != null) {
			for (int i = 0; i < m_video_list.size(); i++) {
				deleteFile(m_video_list.get(i).n_filePath + File.separator
						+ m_video_list.get(i).n_fileName);

				String videoName = getFileNameFromPath((m_video_list.get(i).n_fileName));
				// The thumbnail is looked for in the .vlessVideoThumb folder beside each video's
				// own DCIM folder.
				String thumbnamepath = m_video_list.get(i).n_filePath
						+ File.separator + ".vlessVideoThumb" + File.separator
						+ videoName + ".png";
				deleteFile(thumbnamepath);
			}

			m_video_list.clear();
		}
	}

	/**
	 * A mount point counts as a card only if it is a directory this app can both read and write.
	 */
	private boolean isSdcardDir(String dir) {
		File file = new File(dir);

		return file.isDirectory() && file.canRead() && file.canWrite();
	}

	/**
	 * While no external card is known, runs "mount" and takes the second space-separated column of
	 * each fat or fuse line, skipping secure or asec lines, as a candidate; the last writable one
	 * wins. For example, "/dev/fuse /storage/sdcard1 fuse ..." yields /storage/sdcard1. Once a
	 * card is found, later calls return true without rescanning.
	 */
	public boolean getExterPath() {
		boolean result = false;
		boolean hasSd1 = false;
		if (m_exterSdcard == null) {
			// 外部存储不可用
			if (!Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()))
				return result;
			BufferedReader br = null;
			InputStream is = null;
			Process proc = null;
			InputStreamReader isr = null;
			String path = null;

			try {
				proc = Runtime.getRuntime().exec("mount");
				is = proc.getInputStream();
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);

				String line;
				while ((line = br.readLine()) != null) {
					// Checked before the secure/asec skip, so any line naming sdcard1 counts.
					if (line.contains("sdcard1")) {
						hasSd1 = true;
					}
					if (line.contains("secure") || line.contains("asec"))
						continue;

					if (line.contains("fat")) {
						String columns[] = line.split(" ");
						if (columns != null && columns.length > 1) {
							if (isSdcardDir(columns[1])) {
								path = columns[1];
							}
						}
					} else if (line.contains("fuse")) {
						String columns[] = line.split(" ");
						if (columns != null && columns.length > 1) {
							if (isSdcardDir(columns[1])) {
								path = columns[1];
							}
						}
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				closeMount(br, proc);
			}

			if (path != null) {
				// 是否存在外部存储设备
				if (path.equals(m_localSdcard)) {
					if (!getModel().contains("Xiaomi")
							&& !getModel().contains("LENOVO")) {

						result = false;

					} else {

						if (hasSd1) {
							result = true;
							m_exterSdcard = "/storage/sdcard0";
						} else {
							result = false;

						}
					}

				} else {
					result = true;
					m_exterSdcard = path;
				}
			} else {
				result = false;

			}
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * true when the language code ends in "zh", for any region.
	 */
	public static boolean isZh(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the manufacturer string, which the Xiaomi and LENOVO checks compare against.
	 */
	private String getModel() {
		return Build.MANUFACTURER;
	}

	/**
	 * true as soon as any mount line mentions sdcard1.
	 */
	private boolean hasSdcard1() {
		boolean result = false;
		BufferedReader br = null;
		InputStream is = null;
		Process proc = null;
		InputStreamReader isr = null;

		try {
			proc = Runtime.getRuntime().exec("mount");
			is = proc.getInputStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("sdcard1")) {
					result = true;
					break;
				}

			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			closeMount(br, proc);
		}

		return result;
	}

	/** Closes the reader of the mount table and ends the mount command. */
	private void closeMount(BufferedReader br, Process proc) {
		try {
			if (br != null)
				br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// destroy ends the mount command if it is still running after its output was read.
		if (proc != null)
			proc.destroy();
	}

}
