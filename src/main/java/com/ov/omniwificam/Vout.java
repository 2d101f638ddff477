package com.ov.omniwificam;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the live view; the library draws the decoded frames of the channel this renderer
 * was registered for with initVout.
 */
public class Vout implements GLSurfaceView.Renderer {
	/** Set by CameraDevInfo for a camera whose frame is three VGA views in one (1920x480). */
	public static boolean IsTriVga = false;

	private OVWIFICamJNI m_jni;

	public Vout(Context context) {
	}

	public void setJNI(OVWIFICamJNI jni) {
		m_jni = jni;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		m_jni.nativeGLInit(this);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		m_jni.nativeGLResize(this, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		m_jni.nativeGLRender(this, IsTriVga);
	}
}
