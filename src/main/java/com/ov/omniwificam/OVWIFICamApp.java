/*
 * Holds process-wide exit flags and one lazily created JNI wrapper. At startup it also copies
 * localized strings into static fields, so code without a UI context, such as OVBroadcast, can
 * read them.
 */
package com.ov.omniwificam;

import android.app.Application;

import com.elvivia.R;

public class OVWIFICamApp extends Application {
	/**
	 * Static, so the flags are shared by every caller in the process. ServerExit starts true.
	 */
	private static boolean ProgramExit = false;
	private static boolean ServerExit = true;
	private static OVWIFICamJNI mOVJNI = null;
	
	public static boolean iswifion=false;
	public static String yes;
	public static String no;
	public static String deletephotoes;
	public static String deletevideoes;
	public static String sure;
	public static String cancle;
	public static String pleaseselectwifi;
	public static String exit;
	public static String backcar;
	
	public void setAppExit(boolean mExit) {
		ProgramExit = mExit;
	}
	
	public void setServerExit(boolean mExit) {
		ServerExit = mExit;
	}
	
	public boolean isAppExit() {
		return ProgramExit;
	}
	
	public boolean isServerExit() {
		return ServerExit;
	}
	
	public OVWIFICamJNI getJNI() {
		// Created on the first call and reused after that.
		if(mOVJNI==null){
			mOVJNI=new OVWIFICamJNI();
		}
		return mOVJNI;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The string fields stay null until this runs. Application.onCreate runs before any
		// activity or service in the process is created.
		yes=getResources().getString(R.string.yes);
		no=getResources().getString(R.string.no);
		deletephotoes=getResources().getString(R.string.deletephotoes);
		deletevideoes=getResources().getString(R.string.deletevideoes);
		pleaseselectwifi=getResources().getString(R.string.pleaseselectwifi);
		sure=getResources().getString(R.string.sure);
		cancle=getResources().getString(R.string.cancle);
		exit=getResources().getString(R.string.exit);
		backcar=getResources().getString(R.string.backcar);
	}
	
}
