package com.ov.omniwificam;

import android.opengl.GLSurfaceView;

import com.ov.omniwificam.util.CameraDevInfo;

/**
 * The app's bridge to the camera library libov780wifi. Channel numbers pick one of the library's
 * decoders; CAMERA_CHANNEL 0 is the live view's.
 */
public class OVWIFICamJNI {
	static {
		System.loadLibrary("ov780wifi");
	}

	/**
	 * Sends what the camera entry holds: resolution, frame rate and bit rate at their indexes, and
	 * the flip value SingleViewActivity's FlipmirrorOpen or FlipmirrorClose would send.
	 */
	public void sendDevSetting(CameraDevInfo info, int channel, boolean flipmirror) {
		nativeSetRes2(info.res_array[info.res_index][0],
				info.res_array[info.res_index][1], channel);
		nativeSetFrmrate2(info.frmrate_array[info.frmrate_index], channel);
		nativeSetBitrate2(info.bitrate_array[info.bitrate_index], channel);
		if (flipmirror) {
			nativeSetFlipmirror2(info.flipmirror_index == 1 ? 0 : 2, channel);
		} else {
			nativeSetFlipmirror2(info.flipmirror_index == 1 ? 1 : 3, channel);
		}
	}

	public native void nativeUpdate();

	/** Above 0 once after the set of answering cameras changed. */
	public native int nativeCameraUpdated();

	public native int nativeGetCameraCnt();

	public native int nativeGetCameraInfo(CameraDevInfo info);

	public native int nativeGetCameraInfoByIdx(CameraDevInfo info, int idx);

	public native int nativeStartByIdx(int idx, int channel);

	public native void nativeExit2(int channel);

	/** The channel's status line, "channel:fps,kbpskbps". */
	public native String nativeGetString2(int channel);

	public native void nativeSetFrmrate2(int fps, int channel);

	public native void nativeSetRes2(int width, int height, int channel);

	public native void nativeSetBitrate2(int kbps, int channel);

	public native void nativeSetFlipmirror2(int value, int channel);

	public native void nativeUDC2(byte[] cmd, int length, int channel);

	public native int localsavestart2(String pathWithoutSuffix, int channel);

	public native void localsavestop2(int channel);

	public native int getPicbyte(int count, String folder);

	/** Registers the GL view and its renderer with the library for that channel. */
	public native void initVout(GLSurfaceView view, Vout vout, int channel);

	native void nativeGLInit(Vout vout);

	native void nativeGLResize(Vout vout, int width, int height);

	native void nativeGLRender(Vout vout, boolean triVga);
}
