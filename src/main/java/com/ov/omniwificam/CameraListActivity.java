/*
 * Shows the camera list screen, brings up Wi-Fi and polls a native camera layer once a second
 * until exactly one camera is visible, then opens a single-camera view. onCreate must set up the
 * native handle, the device slots, the views and the Wi-Fi helper before the timer starts, because
 * each tick uses all four. A Timer thread only posts a message, and the Handler does the native
 * calls and view updates on the main thread. Camera data is shared through the static devinfo
 * array and the RenderManager, which startCameraActivity fills in before launching the view.
 */
package com.ov.omniwificam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ov.omniwificam.util.CameraDevInfo;
import com.ov.omniwificam.util.Utils;
import com.ov.omniwificam.util.WifiAdmin;
import com.elvivia.R;
import com.elvivia.dao.UtilsDao;

import java.util.Timer;
import java.util.TimerTask;

public class CameraListActivity extends FragmentActivity {
	static {
		// Runs once, when the class is first loaded, so the library is in place before any
		// instance exists.
		System.loadLibrary("ov780wifi");
	}

	/**
	 * Read by Reconnect: while true, being on a network other than the stored one does not start a
	 * reconnect.
	 */
	public static boolean clickflag = false;
	/**
	 * Number of device slots; getCameraDevice clamps the native camera count to it.
	 */
	private static final int MAX_DEVCNT = 64;

	private Context sInstance;

	private TextView iswificonnectTv;
	private Button wificonnectedBut;
	private ImageView ifconnectImageView;
	private ImageView mainImageView;
	private Button purchaseBut;
	private ImageView isconnectImageView;
	private Button camera_setBut;
	private Button m_cameralist_explore;
	public static WifiAdmin wifiAdmin;
	private boolean m_isAboutVisiable;
	private CameraListAboutFragment m_fg;
	private FragmentManager m_fm;
	private UtilsDao utilsDao;
	private String ssidName2;
	/**
	 * Device index for each render slot; only slot 0 is ever written, by startCameraActivity.
	 */
	private int[] camera_selected = new int[4];
	private OVWIFICamJNI OVJNI = null;
	/**
	 * Stays -1 until the first timer tick reads the native count.
	 */
	public int presentTotalCameraNum = -1;
	public RenderManager mRenderManager;
	/**
	 * Static and replaced with fresh slots on every onCreate.
	 */
	public static CameraDevInfo[] devinfo;
	public String serverip = "";
	private static final int MESSAGE_UPDATECAMERA = 1000;
	private Timer m_timerUpdate;
	private TimerTask m_timertaskUpdate;
	/**
	 * Built during construction on the main thread, so messages run on the UI thread where the
	 * views may be touched.
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPDATECAMERA:
				// Device info is refreshed only when the native layer reports a change, but the
				// count is read again on every tick.
				OVJNI.nativeUpdate();
				if (OVJNI.nativeCameraUpdated() > 0)
					getCameraDevice();
				presentTotalCameraNum = OVJNI.nativeGetCameraCnt();
				serverip = Utils.getIPAddress(sInstance);
				// One camera found and the phone has the camera network's address
				if (presentTotalCameraNum == 1
						&& serverip.equals("192.168.2.103")) {
					ifconnectImageView.setBackgroundResource(R.drawable.rightformini);
					// Posted on every tick while the condition holds, so several runnables may be
					// queued one second apart.
					m_handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The task field is the guard. Both fields are set and cleared
							// together, so a non-null task means the timer is also non-null. Only
							// the first runnable, and none after onDestroy, opens the camera.
							if (m_timertaskUpdate != null) {
								m_timerUpdate.cancel();
								m_timerUpdate = null;
								m_timertaskUpdate.cancel();
								m_timertaskUpdate = null;
								startCameraActivity();
							}
						}
					}, 1000);
				} else {
					// Runs on every tick that misses, so the status flips back as soon as the
					// camera or the address is lost.
					ifconnectImageView
							.setBackgroundResource(R.drawable.wrongformini);
					iswificonnectTv.setText(R.string.unconnect, null);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	boolean isreconnect = true;

	/** Called when the activity is first created. */
	@SuppressWarnings({ "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_cameralist);
		sInstance = this;
		utilsDao = new UtilsDao(this);
		// Starts the broadcast service with alert mode "0".
		Intent Alert = new Intent(this, OVBroadcast.class);
		Alert.putExtra("alertmode", "0");
		startService(Alert);

		// Must be set before the timer starts, since each tick dereferences OVJNI.
		OVJNI = ((OVWIFICamApp) getApplication()).getJNI();
		// Fills all slots first, because getCameraDevice writes into existing devinfo objects.
		initCameraDevice();
		initView();
		initListener();
		m_fm = getSupportFragmentManager();
		wifiAdmin = new WifiAdmin(this);
		// If Wi-Fi is still enabling afterwards, ConnectWifiThread waits for that state to end.
		if (wifiAdmin.checkState() == WifiManager.WIFI_STATE_DISABLED) {
			wifiAdmin.openWifi();
		}
		Reconnect();
		if (m_timerUpdate == null) {
			m_timerUpdate = new Timer();
			m_timertaskUpdate = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread, so it only hands the work to the handler.
					Message message = new Message();
					message.what = MESSAGE_UPDATECAMERA;
					m_handler.sendMessage(message);
				}
			};
			// No initial delay, then one tick every 1000 ms until cancelled.
			m_timerUpdate.schedule(m_timertaskUpdate, 0, 1000);
		}
	}

	public void Reconnect() {
		// ssidName2 is what ConnectWifiThread later connects to.
		String ssidName = utilsDao.getSSID();
		ssidName2 = ssidName;
		// Reconnects only to a stored name, when there is no current SSID or when the SSID differs
		// from the stored one and clickflag is false.
		if ((wifiAdmin.getSSID() == null
				|| (!wifiAdmin.getSSID().equals(ssidName) && (!clickflag)))
				&& ssidName2 != null) {
			ConnectWifiThread.start();
		}
	}

	public void initView() {
		wificonnectedBut = (Button) findViewById(R.id.wificonnectedBut);
		ifconnectImageView = (ImageView) findViewById(R.id.ifconnectImageView);
		purchaseBut = (Button) findViewById(R.id.purchaseBut);
		isconnectImageView = (ImageView) findViewById(R.id.isconnectImageView);
		iswificonnectTv = (TextView) findViewById(R.id.iswificonnectTv);
		camera_setBut = (Button) findViewById(R.id.camera_setBut);
		m_cameralist_explore = (Button) findViewById(R.id.cameralist_explore_bt);
	}

	public void initListener() {
		wificonnectedBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(sInstance, WifiDialogActivity.class);
				startActivity(intent);
			}
		});

		purchaseBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://item.taobao.com/item.htm?id=37041440883"));
				startActivity(intent);
			}
		});

		camera_setBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// m_isAboutVisiable tracks whether the fragment is added; the back key also clears
				// it.
				if (!m_isAboutVisiable) {
					FragmentTransaction trans = m_fm.beginTransaction();
					m_fg = new CameraListAboutFragment();
					trans.add(R.id.cameraListAboutFragment, m_fg, "about");
					trans.commit();
					m_isAboutVisiable = true;
				} else {
					FragmentTransaction trans = m_fm.beginTransaction();
					trans.remove(m_fg);
					trans.commit();
					m_isAboutVisiable = false;
				}
			}
		});

		m_cameralist_explore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CameraListActivity.this,
						FileExploreActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initCameraDevice() {
		// Default values for each slot; the native layer later overwrites slots 0 to count-1.
		devinfo = new CameraDevInfo[MAX_DEVCNT];
		for(int i = 0;i < MAX_DEVCNT;i++){
			devinfo[i] = new CameraDevInfo();
			devinfo[i].online = 0;
			devinfo[i].avol = 0;
			devinfo[i].devicename = null;
			devinfo[i].ipAddr = null;
			devinfo[i].ip = 0;
			devinfo[i].port = 0;
			devinfo[i].remote = 0;
			devinfo[i].carctrl = -1;
			devinfo[i].newcarctrl = 0;
			devinfo[i].camera_record_en = 0;
			devinfo[i].type = 0;
			devinfo[i].status = 0;
			devinfo[i].IsOnRender = false;
			devinfo[i].RenderIdx = -1;
			devinfo[i].selected = false;
		}
		mRenderManager = new RenderManager();
		// Four render slots, matching the array sizes in RenderManager.
		for(int i = 0;i < 4;i++){
			mRenderManager.IsRecording[i] = false;
			mRenderManager.native_working[i] = false;
		}
	}

	@Override
	public void onDestroy() {
		// Clearing both fields makes any queued delayed runnable skip opening the camera view.
		if (m_timertaskUpdate != null) {
			m_timerUpdate.cancel();
			m_timerUpdate = null;
			m_timertaskUpdate.cancel();
			m_timertaskUpdate = null;
		}
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void startCameraActivity() {
		// Always slot 0, since the handler only calls this when exactly one camera is present.
		devinfo[0].selected = true;
		camera_selected[0] = 0;
		mRenderManager.totalRenderNum ++;
		mRenderManager.audioIdx = 0;
		mRenderManager.native_working[0] = true;
		Bundle bundle = new Bundle();
		// idx comes from devinfo[0] as filled in by nativeGetCameraInfo.
		bundle.putInt("idx", devinfo[camera_selected[0]].idx);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(this, SingleViewActivity.class);
		// If SingleViewActivity is already on top it gets the new intent instead of a second
		// instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	private Thread ConnectWifiThread = new Thread(new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			// Checks every 100 ms; an interrupt is ignored and the loop goes on checking.
			while (wifiAdmin.checkState() == WifiManager.WIFI_STATE_ENABLING) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {

				}
			}
			wifiAdmin.addNetwork(wifiAdmin.CreateWifiInfo(ssidName2, "abcdef0000", 3));
		}
	});

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means held-key repeats do not reopen the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (m_isAboutVisiable) {
				FragmentTransaction trans = m_fm.beginTransaction();
				trans.remove(m_fg);
				trans.commit();
				m_isAboutVisiable = false;
				return true;
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(CameraListActivity.this);
				builder.setTitle(OVWIFICamApp.exit);
				builder.setPositiveButton(OVWIFICamApp.sure,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Moves to the home screen, finishes this activity and then ends
								// the whole process.
								Intent home = new Intent(Intent.ACTION_MAIN);
								home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								home.addCategory(Intent.CATEGORY_HOME);
								startActivity(home);
								finish();
								System.exit(0);
							}
						});
				builder.setNegativeButton(OVWIFICamApp.cancle,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.show();
				// Consumed, so the default back handling does not finish the activity behind the
				// dialog.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getCameraDevice() {
		presentTotalCameraNum = OVJNI.nativeGetCameraCnt();
		// For example, a native count of 70 becomes 64, so the loop never indexes past devinfo.
		if(presentTotalCameraNum > MAX_DEVCNT)presentTotalCameraNum = MAX_DEVCNT;
		for(int i = 0;i < presentTotalCameraNum;i++)
			OVJNI.nativeGetCameraInfo(devinfo[i]);
	}
	/**
	 * Shared render state for up to four views; startCameraActivity adds one to totalRenderNum and
	 * sets audioIdx to slot 0.
	 */
	class RenderManager{
		int curIdx = 0;
		int LayoutMode = 0;
		boolean native_working[] = new boolean[4];
		boolean IsRecording[] = new boolean[4];
		public int audioIdx = -1;
		public int totalRenderNum = 0;
		public boolean audioInited = false;
	}
}
