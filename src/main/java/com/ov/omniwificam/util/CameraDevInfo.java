/*
 * Holds one camera's network address, render slot, stream settings and raw flag bytes. Each
 * setting is stored as an index into the lookup arrays below, and initDefaultSetting derives the
 * default values from userflag.
 */
package com.ov.omniwificam.util;

import android.opengl.GLSurfaceView;

import com.ov.omniwificam.Vout;

public class CameraDevInfo {

	public int RenderIdx = -1;
	public boolean IsOnRender = false;
	public byte[] devicename = new byte[16];
	public int ip;
	public String ipAddr;
	public int port;
	public GLSurfaceView GLView;
	public Vout Vout;
	public int online;
	public int avol;
	public int res_support;
	public int res_index;
	public int frmrate_index;
	public int bitrate_index;
	public int zoom_index;
	public int flipmirror_index;
	public byte vistpwdcheck;
	public byte status;
	public int remote;
	public int idx;    //摄像机序号
	public int has_audio;
	public byte type;
	public byte[] data = new byte[36];
	public int camera_record_en = 0;
	
	/**
	 * The *_index fields select entries in these arrays; res_str and res_array line up by index,
	 * so index 2 means 720P at 1280x720.
	 */
	public int[] frmrate_array = {3,5,10,15,20,25,30};
	public int[] bitrate_array = {128,256,512,768,1024,1536,2048,2560,3072,4096};
	public String[] res_str = {"QVGA","VGA","720P","360Cam"};
	public int[][] res_array = {{320,240},{640,480},{1280,720},{1920,480}};
	

	public byte[] userflag = new byte[8];
	public int carctrl = -1;
	public int newcarctrl = 0;
	public int password=0;
	public boolean selected=false;

	/**
	 * Sets defaults of VGA 640x480, 25 fps and the 3072 bitrate entry; userflag must be filled
	 * before the call, since audio and resolution support are read from userflag[4].
	 */
	public void initDefaultSetting() {
		this.res_index = 1;
		this.frmrate_index = 5;
		this.bitrate_index = 8;
		this.zoom_index = 0;
		this.flipmirror_index = 0x03;
		// has_audio ends up as 0 or 0x80 (128), not 0 or 1; res_support keeps only the low four
		// bits.
		this.has_audio = this.userflag[4] & 0x80;
		this.res_support = this.userflag[4] & 0x0f;
		
		// 自定义分辨率：宽高由 userflag[5]、userflag[6] 给出，单位为 8 像素
		if((this.res_support&0x08)!=0)
		{
			this.res_index=3;
			// &0xff reads the byte as unsigned, so userflag[5]=0xF0 gives 240*8=1920; res_array
			// belongs to this object, so only this camera's entry 3 changes.
			this.res_array[this.res_index][0]=(this.userflag[5]&0xff)*8;
			this.res_array[this.res_index][1]=(this.userflag[6]&0xff)*8;
			
			Vout.IsTriVga=true;

		}
		

	}

	public CameraDevInfo() {
	}

}
