/*
 * Shows one camera's live video full screen and drives it through OVWIFICamJNI. onCreate reads the
 * camera entry chosen by the intent's "idx" extra, builds the GL renderer, starts decoding and
 * then starts a once-a-second status timer. Each tick posts two messages to m_handler, so on the
 * main thread updateCamSta parses frame rate and bit rate, shows a low-frame-rate warning and
 * reconnects through CameraListActivity when the stream stalls, while updateRectime advances the
 * recording clock and cuts recordings into five-minute files. Listeners and gesture callbacks
 * handle recording, snapshots, the settings fragment, the draggable four-corner guide overlay and
 * swipe-controlled window brightness, with settings read from and saved back through UtilsDao.
 */
package com.ov.omniwificam;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ov.omniwificam.util.CameraDevInfo;
import com.ov.omniwificam.util.FileProperty;
import com.ov.omniwificam.util.Utils;
import com.ov.omniwificam.util.WifiAdmin;
import com.ov.omniwificam.view.FuZhuLineView;
import com.elvivia.R;
import com.elvivia.dao.UtilsDao;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements GestureDetector.OnGestureListener so gdc can turn screen touches that no child view
 * consumed into the onDown and onScroll callbacks below.
 */
public class SingleViewActivity extends FragmentActivity implements
		GestureDetector.OnGestureListener {

	/**
	 * Music-stream volume read in initView; tempVolume starts as the same value.
	 */
	private int startVolume = 0;
	private AudioManager mAudioManager;
	private int tempVolume;
	private int maxVolume;
	private int currentVolume;

	private TextView rectime;
	private ToggleButton recButton;
	/**
	 * Replaced in onCreate by the object initcameraDevInfo gets back from UtilsDao; it also
	 * carries the Vout renderer and GLSurfaceView set up in initView.
	 */
	public CameraDevInfo m_cameraDevInfo;
	/**
	 * Channel number passed to every native call; this screen only uses channel 0.
	 */
	static final int CAMERA_CHANNEL = 0;
	private int counter = 0;
	private Button takepitc;
	private ImageView lightscreen;
	/**
	 * Four guide corners in screen pixels; corners 0 and 3 form one side and 1 and 2 the other,
	 * and their midpoints place the centre handle.
	 */
	private Point[] landPoints;

	private Point leftmidPoint;
	private Point rightmidPoint;
	private int winWidth;
	private int winHeight;
	/**
	 * JNI object from OVWIFICamApp, used for decoding, recording, snapshots and status; the frame
	 * rate, resolution, flip and command setters go through OVJNICALL instead.
	 */
	private OVWIFICamJNI OVJNI = null;
	/**
	 * Guide handles: 0 to 3 sit on the corners in landPoints, 4 is the centre handle that moves
	 * all four together.
	 */
	private ImageView[] drags;
	private FuZhuLineView fuzhulineView;
	private SingleViewActivity sInstance;
	private boolean isfuzhuLineShow = true;
	/**
	 * Corner most recently touched by MyOnTouchListener, 0 to 3; modifyPointtoLine reads it to
	 * decide which partner corner to level.
	 */
	private int index;
	private Button fuzhuLineBut;
	private String pwdName = "";
	private String ssidName = "";
	private Button setBut;
	/**
	 * True between localsavestart2 and localsavestop2; gates the clock in updateRectime and makes
	 * endDecoding stop the recording first.
	 */
	private boolean IsRecording = false;
	private LinearLayout setBar;
	private Utils utils;
	private Button m_explore_bt = null;
	/**
	 * Non-null while a 3-second hide of the brightness icon is pending; the MESSAGE_HIDEBRIGHTNESS
	 * handler nulls it so the next onDown can start another.
	 */
	private Timer m_brightness_timer = null;
	private GestureDetectorCompat gdc = null;
	private static final int MESSAGE_HIDEBRIGHTNESS = 0x1003;
	private UtilsDao utilsdao;
	private FragmentManager m_setfragmentManger = null;
	private boolean m_isSettingViewShow = false;
	/**
	 * Brightness on the 0–255 scale; onDown loads it, onScroll steps it by 30 and
	 * setScreenBrightness pulls it back to 100 or 255 when out of range.
	 */
	private int progress;
	private SingleView_SettingFragment m_settingfrag = null;
	/**
	 * Path of the current recording without the .avi suffix; set on every start, including the
	 * five-minute restarts.
	 */
	private String m_videoNamePath_noSuffix = null;
	private ImageView m_brightnessadjust = null;
	/**
	 * Known recordings, loaded in onCreate and kept sorted and trimmed by dealMoreVideo.
	 */
	private List<FileProperty> m_recFilenames = null;

	private TextView warn;
	private ImageView warnbg;
	private TextView warningstrtxt;
	/**
	 * Read from CameraListActivity's static field when this activity object is built.
	 */
	private WifiAdmin wifiAdmin = CameraListActivity.wifiAdmin;
	private static final int MESSAGE_UPDATECAMSTA = 0x1001;
	private static final int MESSAGE_UPDATERECTIME = 0x1002;

	/**
	 * Millisecond timestamps of the last two stalled ticks (lasttime, nowtime) and of the last two
	 * low-frame-rate ticks (warn pair).
	 */
	long lasttime,warnlasttime;
	long nowtime,warnnowtime;
	/**
	 * Last parsed frames per second and kilobits per second; tempkbpsint holds the previous kbps
	 * so an unchanged rate can be spotted; cameraNum is the native camera count.
	 */
	int fpsint, kbpsint, tempkbpsint, cameraNum;
	String camSta;
	Message camstaMessage;
	private Timer upstatus_timer;
	private TimerTask upstatus_timertask;
	Message rectimeMessage;

	/**
	 * Built with the default constructor on the main thread, so messages are handled on the main
	 * looper; the timers run on their own threads and only post here, which keeps every view
	 * change on the UI thread.
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPDATECAMSTA:
				updateCamSta();
				break;
			case MESSAGE_UPDATERECTIME:
				updateRectime();
				break;
			case MESSAGE_HIDEBRIGHTNESS:
				m_brightnessadjust.setVisibility(View.INVISIBLE);
				// Nulling the timer lets the next onDown show the icon and schedule a new hide.
				m_brightness_timer.cancel();
				m_brightness_timer = null;
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Run of consecutive stalled ticks, starting at 1; updateCamSta reconnects when it reaches 6.
	 */
	int count2 = 1;
	/**
	 * Separate JNI instance created here rather than taken from the application; used by the
	 * setter methods further down.
	 */
	private OVWIFICamJNI OVJNICALL = new OVWIFICamJNI();
	/**
	 * Recording clock, reset when recording starts and advanced once per status tick.
	 */
	private int mRecHour, mRecMinute, mRecSecond;

	/**
	 * Shows 00:00:00 while recording and blank otherwise; updateRectime overwrites the text every
	 * second.
	 */
	private void ShowRecLogo() {
		if (IsRecording) {
			rectime.setText("00:00:00");
		} else {
			rectime.setText("");
		}
	}

	/**
	 * Order matters: the JNI object must exist before the camera lookup, initView must create Vout
	 * and GLView before startDecoding hands them to initVout, and the timer starts last so its
	 * first tick, 3 s later, finds the views in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无title
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
		// 保持屏幕一直亮着
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_singleview);
		// Window size in pixels; winHeight picks stroke width, handle offsets and default guide
		// points, while winWidth bounds handle drags.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		winWidth = metric.widthPixels;
		winHeight = metric.heightPixels;
		initJNI();
		sInstance = this;
		utilsdao = new UtilsDao(sInstance);
		utils = Utils.getInstance();
		if (m_cameraDevInfo == null) {
			m_cameraDevInfo = new CameraDevInfo();
		}
		Bundle bundle = getIntent().getExtras();
		// Without extras no native lookup is made and m_cameraDevInfo holds only what
		// initcameraDevInfo loads.
		if (bundle != null) {
			OVJNI.nativeGetCameraInfoByIdx(m_cameraDevInfo, bundle.getInt("idx"));
		}

		initView();
		initcameraDevInfo();
		startDecoding();
		initTimer();

		// Applies the saved flip setting after decoding has started; FlipmirrorOpen and
		// FlipmirrorClose map the saved index to the value sent.
		if (utilsdao.IsFlipmirror()) {
			FlipmirrorOpen(utilsdao.getFlipmirror());
		} else {
			FlipmirrorClose(utilsdao.getFlipmirror());
		}
		m_setfragmentManger = getSupportFragmentManager();
		// The recording list is read before the external-SD switch below changes the base path.
		m_recFilenames = utils.getvideoFiles();
		// A chosen card that is gone leaves photos and recordings on the phone.
		if(utilsdao.isExternalSD() && utils.getExterPath()){
			utils.changeBasePath(true);
		}
	}

	public void setParkingLineBtText() {
		fuzhuLineBut.setText(R.string.parklinestr);
	}

	/**
	 * Also called on every status tick, so a change to the saved flag shows or hides the overlay
	 * within about a second; hiding also hides all five handles, ending any edit.
	 */
	public void IsShowFuzhuLine() {
		isfuzhuLineShow = utilsdao.isShowFuZhuLineFlag();
		if (isfuzhuLineShow) {
			
			fuzhuLineBut.setVisibility(View.VISIBLE);
			fuzhulineView.setVisibility(View.VISIBLE);
		} else {
			fuzhuLineBut.setVisibility(View.INVISIBLE);
			fuzhulineView.setVisibility(View.INVISIBLE);
			for (int i = 0; i < 5; i++) {
				drags[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_set, menu);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Same panel toggle as onDown, plus the recording clock; ignored while the settings
		// fragment is shown.
		if (!m_isSettingViewShow) {
			if (setBar.getVisibility() == View.INVISIBLE) {
				setBar.setVisibility(View.VISIBLE);
				warningstrtxt.setVisibility(View.VISIBLE);
				rectime.setVisibility(View.VISIBLE);
			} else if (setBar.getVisibility() == View.VISIBLE) {
				setBar.setVisibility(View.INVISIBLE);
				warningstrtxt.setVisibility(View.INVISIBLE);
				rectime.setVisibility(View.INVISIBLE);
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called from updateCamSta when the stream stalls or no camera is counted. Cancels the status
	 * timer first so no further ticks arrive, stops decoding and any recording, then closes this
	 * screen and opens CameraListActivity.
	 */
	public void reconnect() {
		if (upstatus_timer != null) {
			upstatus_timer.cancel();
			upstatus_timer = null;
			upstatus_timertask.cancel();
			upstatus_timertask = null;
		}
		endDecoding();
		finish();
		Intent intent = new Intent(SingleViewActivity.this,
				CameraListActivity.class);
		startActivity(intent);
	}

	/**
	 * Adds the finished file to m_recFilenames, re-sorts by FileProperty's own ordering and drops
	 * the first element once there are more than six. Example: six entries plus a new file make
	 * seven, so element 0 is removed; only one element is dropped per call.
	 */
	private void dealMoreVideo(String filenamepath) {

		m_recFilenames.add(new FileProperty(utils
				.getVideoNameWithSuffix(filenamepath) , utils.m_videoPath ,null,null,false));
		Collections.sort(m_recFilenames);
		// keep at most 6 recordings, deleting the oldest one and its thumbnail
		if (m_recFilenames.size() > 6) {
			FileProperty firstone = m_recFilenames.get(0);
			String filePath = firstone.n_filePath + File.separator + firstone.n_fileName;
			File file = new File(filePath);
			// The thumbnail is deleted only when the video file still exists, but the list entry
			// is removed either way.
			if(file.exists()){
				file.delete();
				String videoName = utils.getFileNameFromPath(firstone.n_fileName);
				// Thumbnail sits in the hidden .vlessVideoThumb folder beside the video, named
				// from getFileNameFromPath's result plus .png.
				String thumbnamepath = firstone.n_filePath + File.separator + ".vlessVideoThumb" + File.separator + videoName + ".png";
				utils.deleteFile(thumbnamepath);
			}
			m_recFilenames.remove(0);
			Collections.sort(m_recFilenames);
		}
	}

	/**
	 * Fetches the JNI object from OVWIFICamApp only on the first call.
	 */
	private void initJNI() {
		if (OVJNI == null) {
			OVJNI = ((OVWIFICamApp) getApplication()).getJNI();
		}
	}

	/**
	 * Runs only when the camera info has a non-zero ip: binds the GL view and renderer to channel
	 * 0, sends the stored device settings with the saved flip flag, then starts the stream by the
	 * camera's idx.
	 */
	private void startDecoding() {
		if (m_cameraDevInfo.ip != 0) {
			OVJNI.initVout(m_cameraDevInfo.GLView, m_cameraDevInfo.Vout,
					CAMERA_CHANNEL);
			OVJNI.sendDevSetting(m_cameraDevInfo, CAMERA_CHANNEL,
					utilsdao.IsFlipmirror());
			OVJNI.nativeStartByIdx(m_cameraDevInfo.idx, CAMERA_CHANNEL);
		}
	}

	/**
	 * Closes an active recording before nativeExit2 shuts channel 0 down, and clears the flag so a
	 * later call does not stop it again.
	 */
	private void endDecoding() {
		if (IsRecording) {
			OVJNI.localsavestop2(CAMERA_CHANNEL);
			IsRecording = false;
		}
		OVJNI.nativeExit2(CAMERA_CHANNEL);
	}

	/**
	 * Creates the Vout renderer and gives it to the GL view, which redraws only on request
	 * (RENDERMODE_WHEN_DIRTY). It then looks up every control, hides the five handles and lets
	 * IsShowFuzhuLine decide whether the overlay shows.
	 */
	private void initView() {
		m_cameraDevInfo.Vout = new Vout(this);
		m_cameraDevInfo.Vout.setJNI(OVJNI);
		m_cameraDevInfo.GLView = (GLSurfaceView) findViewById(R.id.surface_view_single);
		m_cameraDevInfo.GLView.setRenderer(m_cameraDevInfo.Vout);
		m_cameraDevInfo.GLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		startVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		tempVolume = startVolume;



		fuzhulineView = (FuZhuLineView) findViewById(R.id.fuzhuLine);
		// initPoints must run here, since initdrag and both touch listeners read landPoints and
		// the midpoint objects it creates.
		fuzhulineView.setPoints(initPoints());
		fuzhulineView.setPaint(initPaint(winHeight));
		fuzhuLineBut = (Button) findViewById(R.id.fuzhuBut);
		drags = new ImageView[5];
		drags[0] = (ImageView) findViewById(R.id.imageview1);
		drags[1] = (ImageView) findViewById(R.id.imageview2);
		drags[2] = (ImageView) findViewById(R.id.imageview3);
		drags[3] = (ImageView) findViewById(R.id.imageview4);
		drags[4] = (ImageView) findViewById(R.id.imageviewcenter);
		for (int i = 0; i < 5; i++) {
			drags[i].setVisibility(View.INVISIBLE);
		}
		setBar = (LinearLayout) findViewById(R.id.setbarlayout);
		warningstrtxt=(TextView) findViewById(R.id.warningstrtxt);
		setBut = (Button) findViewById(R.id.set);
		
		warn = (TextView) findViewById(R.id.warn);
		warnbg = (ImageView) findViewById(R.id.warnbg);
		recButton = (ToggleButton) findViewById(R.id.recorderBut);
		rectime = (TextView) findViewById(R.id.rectime);
		ShowRecLogo();
		takepitc = (Button) findViewById(R.id.takepitc);
		lightscreen = (ImageView) findViewById(R.id.lightscreen);
		lightscreen.setVisibility(View.INVISIBLE);
		m_explore_bt = (Button) findViewById(R.id.explore_bt);
		m_brightnessadjust = (ImageView) findViewById(R.id.brightnessAdjust);
		// This activity is its own gesture listener; onTouchEvent forwards events to gdc.
		gdc = new GestureDetectorCompat(this, this);
		IsShowFuzhuLine();
		initListener();

	}

	private void initListener() {
		fuzhuLineBut.setOnClickListener(new FuzhuLineListener());

		// Handles 0–3 drag one corner each, handle 4 drags the whole guide.
		for (int i = 0; i < 4; i++) {
			drags[i].setOnTouchListener(new MyOnTouchListener());
		}
		drags[4].setOnTouchListener(new MyCenterOnTouchListener());

		setBut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag tracks whether the settings fragment is attached; the back key removes
				// it the same way.
				if (m_isSettingViewShow == false) {
					FragmentTransaction trans = m_setfragmentManger
							.beginTransaction();
					m_settingfrag = new SingleView_SettingFragment();
					trans.add(R.id.setFragment, m_settingfrag, "settingFragment");
					trans.commit();
					m_isSettingViewShow = true;
				} else {
					FragmentTransaction trans = m_setfragmentManger
							.beginTransaction();
					trans.remove(m_settingfrag);
					m_settingfrag = null;
					trans.commit();
					m_isSettingViewShow = false;
				}
			}
		});

		recButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Checking starts a new file named by getfilename(true) and resets the clock;
				// unchecking stops it, builds the thumbnail on a worker thread and registers the
				// file, which may delete the oldest recording.
				if (isChecked) {
					playTipMusic(R.raw.videorecordsound);
					m_videoNamePath_noSuffix = utils.getfilename(true);
					OVJNI.localsavestart2(m_videoNamePath_noSuffix,CAMERA_CHANNEL);
					mRecSecond = mRecMinute = mRecHour = 0;
					IsRecording = true;
					ShowRecLogo();
				} else {
					playTipMusic(R.raw.videorecordsound);
					OVJNI.localsavestop2(CAMERA_CHANNEL);
					IsRecording = false;
					ShowRecLogo();
					// The native recorder is given the name without suffix; here and in
					// updateRectime the finished file is taken to be that name plus .avi.
					String videoNamePath = m_videoNamePath_noSuffix + ".avi";
					new MakeThumbThread(videoNamePath).start();
					dealMoreVideo(videoNamePath);
				}

			}

		});

		takepitc.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// getfilename(false) gives a picture path, and getPicbyte writes the snapshot
				// there.
				String picnamepath = utils.getfilename(false);
				OVJNI.getPicbyte(1, picnamepath);
				playTipMusic(R.raw.takephotosound);
				// Flash overlay, hidden again by m_handler 5 ms later.
				lightscreen.setVisibility(View.VISIBLE);
				m_handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						lightscreen.setVisibility(View.INVISIBLE);
					}
				}, 5);
				// Asks the media scanner to scan the photo folder after each snapshot; media
				// mounted is a broadcast only the system may send.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+ picnamepath)));
				
			}
		});
		m_explore_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SingleViewActivity.this,
						FileExploreActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * MediaPlayer.create returns a player that is already prepared; any IllegalStateException or
	 * IOException from the extra prepare() is printed and playback still starts. The player is
	 * released when the sound ends.
	 */
	private void playTipMusic(int resId) {
		MediaPlayer mediaPlayer = MediaPlayer.create(sInstance, resId);
		try {
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		mediaPlayer.start();
	}

	/**
	 * Loads the saved or default corners for this window height from UtilsDao and creates the two
	 * midpoint holders that initdrag fills.
	 */
	private Point[] initPoints() {
		landPoints = utilsdao.initPoints(winHeight);
		leftmidPoint = new Point();
		rightmidPoint = new Point();

		return landPoints;

	}

	/**
	 * Swaps m_cameraDevInfo for the object UtilsDao returns for this window height, and saves the
	 * current Wi-Fi SSID when one is reported.
	 */
	public void initcameraDevInfo() {
		m_cameraDevInfo = utilsdao.getCameraInfo(winHeight, m_cameraDevInfo);
		ssidName = wifiAdmin.getSSID();
		if (ssidName != null) {
			utilsdao.saveSSID(ssidName);
		}
	}

	/**
	 * Stroke width by window height: up to 480 px gives 12, 481–720 gives 16, above 720 gives 20.
	 * For example, a height of 1080 selects 20.
	 */
	private Paint initPaint(int height) {
		Paint paint = new Paint();
		if (height <= 480) {
			paint.setStrokeWidth(12.0f);
		} else if (height <= 720 && height > 480) {
			paint.setStrokeWidth(16.0f);
		} else if (height > 720) {
			paint.setStrokeWidth(20.0f);
		}
		return paint;
	}

	/**
	 * Saves camera info, SSID, guide corners and the overlay flag; called from onDestroy and from
	 * the exit dialog.
	 */
	public void saveEditor() {
		
		utilsdao.saveCameraDevInfo(m_cameraDevInfo);
		utilsdao.saveSSID(ssidName);
		utilsdao.savePoints(landPoints);
		utilsdao.saveisShowFuZhuLineFlag(isfuzhuLineShow);
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	/**
	 * The timer is cancelled and decoding ended here only if reconnect has not already done it;
	 * reconnect nulls both fields.
	 */
	@Override
	public void onDestroy() {
		if (upstatus_timertask != null) {
			upstatus_timer.cancel();
			upstatus_timer = null;
			upstatus_timertask.cancel();
			upstatus_timertask = null;
			endDecoding();
		}
		saveEditor();
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		
		// Back with the settings fragment open only closes the fragment; otherwise an exit dialog
		// appears. Repeats from a held key are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (m_isSettingViewShow) {
				FragmentTransaction trans = m_setfragmentManger
						.beginTransaction();
				trans.remove(m_settingfrag);
				m_settingfrag = null;
				trans.commit();
				m_isSettingViewShow = false;
				return true;
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(OVWIFICamApp.exit);
				builder.setPositiveButton(OVWIFICamApp.sure,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Exit path: stops OVBroadcast, shuts decoding, sends the user
								// home and saves settings itself, since System.exit(0) ends the
								// process right after finish().
								stopService(new Intent(SingleViewActivity.this,
										OVBroadcast.class));
								endDecoding();
								
								Intent home = new Intent(Intent.ACTION_MAIN);
								home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

								home.addCategory(Intent.CATEGORY_HOME);
								startActivity(home);
								saveEditor();
								finish();
								System.exit(0);
							}
						}).setNegativeButton(OVWIFICamApp.cancle,
						new DialogInterface.OnClickListener() {

							@Override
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

	/**
	 * Starts one status timer per activity: first tick after 3000 ms, then one every 1000 ms, each
	 * posting a status message and a clock message to m_handler.
	 */
	private void initTimer() {
		if (upstatus_timer == null) {
			upstatus_timer = new Timer();
			upstatus_timertask = new TimerTask() {
				@Override
				public void run() {
					camstaMessage = Message.obtain();
					camstaMessage.what = MESSAGE_UPDATECAMSTA;
					m_handler.sendMessage(camstaMessage);

					rectimeMessage = Message.obtain();
					rectimeMessage.what = MESSAGE_UPDATERECTIME;
					m_handler.sendMessage(rectimeMessage);
				}
			};
			upstatus_timer.schedule(upstatus_timertask, 3000, 1000);
		}
	}

	/**
	 * Runs on the main thread once a second. The status string must have ':' at index 1; fps lies
	 * between ':' and ',', and kbps runs from after ',' to two characters before the first 'b'.
	 * For an input shaped like 0:25,1500kbps this gives fps 25 and kbps 1500.
	 */
	private void updateCamSta() {
		OVJNI.nativeUpdate();
		String str = OVJNI.nativeGetString2(CAMERA_CHANNEL);
		cameraNum = OVJNI.nativeGetCameraCnt();

		if (str != null && str.length() > 0) {
			int colonIndex = str.indexOf(":");
			int commaIndex = str.indexOf(",");
			int unitIndex = str.indexOf("b");
			if (colonIndex == 1) {
				// Keeps the previous kbps before overwriting it, so the stall check below can see
				// an unchanged rate.
				tempkbpsint = kbpsint;
				String fps = str.substring(colonIndex + 1, commaIndex);
				String kbps = str.substring(commaIndex + 1, unitIndex - 1);
				camSta = "Camera: " + fps + " fps, " + kbps + " kbps";

				fpsint = Integer.parseInt(fps);
				kbpsint = Integer.parseInt(kbps);

			}
		}

		// A tick counts as stalled when kbps is unchanged or zero. Stalled ticks less than 2 s
		// apart raise count2, and a gap of 2 s or more resets it to 1. At one tick per second, the
		// first stall sets count2 to 1 and five more in a row reach 6, which calls reconnect.
		if (tempkbpsint == kbpsint || kbpsint == 0) {
			lasttime = nowtime;
			nowtime = System.currentTimeMillis();
			if (nowtime - lasttime < 2000 && nowtime != 0) {
				count2++;
				if (count2 >= 6) {
					reconnect();
				}

			} else if (nowtime - lasttime >= 2000) {
				count2 = 1;
			}
		}

		// Warning limits are fps below 8 by day, fps below 5 by night, or no camera at all. The
		// warning appears only when two qualifying ticks come less than 2 s apart, and any
		// non-qualifying tick hides it.
		if ((fpsint < 8 || cameraNum == 0)
				&& OVBroadcast.daynightSignal == OVBroadcast.daysignal) {
			
			warnlasttime = warnnowtime;
			warnnowtime = System.currentTimeMillis();
			if (warnnowtime - warnlasttime < 2000 && warnnowtime != 0) {
				warn.setVisibility(View.VISIBLE);
				warnbg.setVisibility(View.VISIBLE);
			}

		} else if ((fpsint < 5 || cameraNum == 0) && OVBroadcast.daynightSignal == OVBroadcast.nightsignal) {
			warnlasttime = warnnowtime;
			warnnowtime = System.currentTimeMillis();
			if (warnnowtime - warnlasttime < 2000 && warnnowtime != 0) {
				warn.setVisibility(View.VISIBLE);
				warnbg.setVisibility(View.VISIBLE);
			}
		} else {
			warn.setVisibility(View.INVISIBLE);
			warnbg.setVisibility(View.INVISIBLE);
		}

		// A zero camera count also reconnects, regardless of the stall counter.
		if (cameraNum == 0) {
			reconnect();
		}
		IsShowFuzhuLine();
	}

	/**
	 * Sends the rate at frmrate_index in the camera's frmrate_array through OVJNI.
	 */
	private void FrmrateUpdate() {
		int framerate = m_cameraDevInfo.frmrate_array[m_cameraDevInfo.frmrate_index];
		OVJNI.nativeSetFrmrate2(framerate, CAMERA_CHANNEL);

	}

	/**
	 * Sends a fixed 15 fps through OVJNICALL; FrmrateNight sends 20.
	 */
	public void FrmrateDay() {
		int framerate = 15;
		OVJNICALL.nativeSetFrmrate2(framerate, CAMERA_CHANNEL);
	}

	public void FrmrateNight() {
		int framerate = 20;
		OVJNICALL.nativeSetFrmrate2(framerate, CAMERA_CHANNEL);
	}
	
	/**
	 * Advances the clock one second per tick and shows it as zero-padded HH:MM:SS; for example,
	 * 3909 ticks give 01:05:09. Hours never wrap, so past 99 that field grows to three digits.
	 */
	private void updateRectime(){

		if (IsRecording) {

	        mRecSecond++;
	        if (mRecSecond == 60)
	        {
	            mRecSecond = 0;
	            mRecMinute++;
	            if (mRecMinute == 60)
	            {
	                mRecMinute = 0;
	                mRecHour++;
	            }
	        }
	        StringBuilder rectimestr = new StringBuilder();
	        if (mRecHour < 10)
	        	rectimestr.append(0);
	        rectimestr.append(mRecHour).append(":");
	        if (mRecMinute < 10)
	        	rectimestr.append(0);
	        rectimestr.append(mRecMinute).append(":");
	        if (mRecSecond < 10)
	        	rectimestr.append(0);
	        rectimestr.append(mRecSecond);
	        rectime.setText(rectimestr.toString());
	        
	        // start a new recording segment every 5 minutes
	        if((mRecMinute % 5) == 0 && mRecSecond == 0 && (mRecMinute!=0 || mRecHour!=0)){
	        	// The check is true at 00:05:00, 00:10:00 and every later multiple of five
	        	// minutes, but never at 00:00:00. The file is stopped and registered without a
	        	// thumbnail, unlike a manual stop, then after a one-second pause on this thread a
	        	// new name is fetched and recording restarts while the clock keeps running.
	        	OVJNI.localsavestop2(CAMERA_CHANNEL);
				String videoNamePath = m_videoNamePath_noSuffix + ".avi";
				dealMoreVideo(videoNamePath);
	        	try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	        	m_videoNamePath_noSuffix = utils.getfilename(true);
	        	OVJNI.localsavestart2(m_videoNamePath_noSuffix,CAMERA_CHANNEL);
	        }
			
		}
	}
	
	
	
	/**
	 * Sends flip value 1 through OVJNICALL, and FlipmirrorLand sends 3; these are the same values
	 * FlipmirrorClose sends.
	 */
	public void FlipmirrorPort() {
			
				OVJNICALL.nativeSetFlipmirror2(1, CAMERA_CHANNEL);
			
	}

	public void FlipmirrorLand() {
		
				OVJNICALL.nativeSetFlipmirror2(3, CAMERA_CHANNEL);
			
	}

	/**
	 * Requests 640×480 on channel 0; ResNormal requests 320×240.
	 */
	public void ResHigh() {
		int width = 640, height = 480;
		OVJNICALL.nativeSetRes2(width, height, CAMERA_CHANNEL);
	}

	public void ResNormal() {
		int width = 320, height = 240;
		OVJNICALL.nativeSetRes2(width, height, CAMERA_CHANNEL);
	}

	/**
	 * Saved index 1 sends flip value 0 and any other index sends 2; FlipmirrorClose maps 1 to 1
	 * and others to 3. Both go through OVJNICALL, not OVJNI.
	 */
	public void FlipmirrorOpen(int flipmirror_index) {

			if (flipmirror_index == 1) {
				OVJNICALL.nativeSetFlipmirror2(0, CAMERA_CHANNEL);
			} else {
				OVJNICALL.nativeSetFlipmirror2(2, CAMERA_CHANNEL);
			}
		
	}

	public void FlipmirrorClose(int flipmirror_index) {
		
		
				if (flipmirror_index == 1) {
					OVJNICALL.nativeSetFlipmirror2(1, CAMERA_CHANNEL);
				} else {
					OVJNICALL.nativeSetFlipmirror2(3, CAMERA_CHANNEL);
				}
			
	}

	/**
	 * Appends the SSID to a fixed command prefix and sends it through nativeUDC2; the length
	 * passed is the byte count of what is sent.
	 */
	public void modifySSID(String ssid){
		
		String mdSSID = "WIFISSID00000000";
		mdSSID = mdSSID + ssid;
		OVJNICALL.nativeUDC2(mdSSID.getBytes(), mdSSID.getBytes().length,CAMERA_CHANNEL);
		
	}
	
	/**
	 * Sends a fixed reboot command string the same way.
	 */
	public void reboot(){
	
		String reboot = "REBOOT00000000"+"001";
		OVJNICALL.nativeUDC2(reboot.getBytes(), reboot.length(), CAMERA_CHANNEL);
	}
	
	
	/**
	 * Each corner handle's left/top is its point minus a height-based offset of 28, 36 or 54 px,
	 * the same offset MyOnTouchListener adds back. The centre handle sits at the average of the
	 * two side midpoints, minus that offset and a further 3 px left and 2 px up. Example at height
	 * 720 with corners (100,200), (500,200), (520,400), (80,400): midpoints (90,300) and
	 * (510,300), midX = midY = 264, so the centre handle's top-left is (261,262).
	 */
	private void initdrag(int height) {

		leftmidPoint.set((landPoints[0].x + landPoints[3].x) / 2,
				(landPoints[0].y + landPoints[3].y) / 2);
		rightmidPoint.set((landPoints[1].x + landPoints[2].x) / 2,
				(landPoints[1].y + landPoints[2].y) / 2);
		int midX = 0, midY = 0;
		for (int i = 0; i < 4; i++) {
			drags[i].setVisibility(View.VISIBLE);
			if (height <= 480) {
				drags[i].layout(landPoints[i].x - 28, landPoints[i].y - 28,
						landPoints[i].x - 28 + drags[i].getWidth(),
						landPoints[i].y - 28 + drags[i].getHeight());
				midX = (leftmidPoint.x + rightmidPoint.x) / 2 - 28;
				midY = (leftmidPoint.y + rightmidPoint.y) / 2 - 28;

			} else if (height > 480 && height <= 720) {
				drags[i].layout(landPoints[i].x - 36, landPoints[i].y - 36,
						landPoints[i].x - 36 + drags[i].getWidth(),
						landPoints[i].y - 36 + drags[i].getHeight());

				midX = (leftmidPoint.x + rightmidPoint.x) / 2 - 36;
				midY = (leftmidPoint.y + rightmidPoint.y) / 2 - 36;
			} else if (height > 720) {
				drags[i].layout(landPoints[i].x - 54, landPoints[i].y - 54,
						landPoints[i].x - 54 + drags[i].getWidth(),
						landPoints[i].y - 54 + drags[i].getHeight());
				midX = (leftmidPoint.x + rightmidPoint.x) / 2 - 54;
				midY = (leftmidPoint.y + rightmidPoint.y) / 2 - 54;
			}

		}
		drags[4].setVisibility(View.VISIBLE);
		drags[4].layout(midX - 3, midY - 2, midX - 3 + drags[4].getWidth(),
				midY - 2 + drags[4].getHeight());
	}

	/**
	 * Drags one corner handle. Movement is measured in raw screen coordinates from the previous
	 * event, the handle is kept inside the window at its full size, and the corner point is
	 * recomputed from the new left/top. modifyPointtoLine then levels the partner corner and
	 * initdrag re-lays every handle from landPoints.
	 */
	class MyOnTouchListener implements View.OnTouchListener {
		int lastX, lastY;
		int parentX, parentY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The view id picks which corner this event moves; index is shared with
			// modifyPointtoLine.
			if (v.getId() == R.id.imageview1) {
				index = 0;
			}
			if (v.getId() == R.id.imageview2) {
				index = 1;
			}
			if (v.getId() == R.id.imageview3) {
				index = 2;
			}
			if (v.getId() == R.id.imageview4) {
				index = 3;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				int left = v.getLeft() + dx;
				int top = v.getTop() + dy;
				int right = v.getRight() + dx;
				int bottom = v.getBottom() + dy;

				// Clamping also shifts the opposite edge, so the handle keeps its width and height
				// at the window border.
				if (left < 0) {
					left = 0;
					right = left + v.getWidth();

				}
				if (right > winWidth) {
					right = winWidth;
					left = right - v.getWidth();

				}
				if (top < 0) {
					top = 0;
					bottom = top + v.getHeight();

				}
				if (bottom > winHeight) {
					bottom = winHeight;
					top = bottom - v.getHeight();

				}
				v.layout(left, top, right, bottom);

				if (winHeight <= 480) {
					landPoints[index].x = left + 28;
					landPoints[index].y = top + 28;

				} else if (winHeight > 480 && winHeight <= 720) {
					landPoints[index].x = left + 36;
					landPoints[index].y = top + 36;
				} else {
					landPoints[index].x = left + 54;
					landPoints[index].y = top + 54;
				}
				fuzhulineView.setPoints(landPoints);
				modifyPointtoLine();
				initdrag(winHeight);
				// Resetting the reference makes each move relative to the previous event, not to
				// the touch-down.
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();

				break;
			}
			// Returning true keeps the rest of the gesture coming to this handle.
			return true;
		}
	}

	/**
	 * Moves the whole guide: every corner shifts by the same dx and dy, so pairs levelled by
	 * modifyPointtoLine stay level.
	 */
	class MyCenterOnTouchListener implements View.OnTouchListener {
		int lastX, lastY;
		int parentX, parentY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) event.getRawX() - lastX;
				int dy = (int) event.getRawY() - lastY;
				int left = v.getLeft() + dx;
				int top = v.getTop() + dy;
				int right = v.getRight() + dx;
				int bottom = v.getBottom() + dy;

				if (left < 0) {
					left = 0;
					right = left + v.getWidth();
					// When an edge is clamped, that axis's delta is zeroed, so the corners stop
					// moving along it while the handle rests at the border.
					dx = 0;

				}
				if (right > winWidth) {
					right = winWidth;
					left = right - v.getWidth();
					dx = 0;

				}
				if (top < 0) {
					top = 0;
					bottom = top + v.getHeight();
					dy = 0;

				}
				if (bottom > winHeight) {
					bottom = winHeight;
					top = bottom - v.getHeight();
					dy = 0;
				}
				v.layout(left, top, right, bottom);
				for (int i = 0; i < 4; i++) {

					landPoints[i].set(landPoints[i].x + dx, landPoints[i].y
							+ dy);
				}
				fuzhulineView.setPoints(landPoints);
				initdrag(winHeight);
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			}
			return true;
		}
	}

	/**
	 * Half the horizontal gap between corners 0 and 1, rounded down; x values of 100 and 500 give
	 * 200. getHalfDistanceY does the same for the vertical gap between corners 0 and 3.
	 */
	public int getHalfDistanceX() {
		return Math.abs(landPoints[1].x - landPoints[0].x) / 2;
	}

	public int getHalfDistanceY() {
		return Math.abs(landPoints[3].y - landPoints[0].y) / 2;
	}

	/**
	 * Copies the dragged corner's y to its partner; 0 pairs with 1 and 2 with 3, so those edges
	 * stay horizontal. Any other index leaves the points alone.
	 */
	public void modifyPointtoLine() {
		if (index == 0) {
			landPoints[1].y = landPoints[0].y;
		} else if (index == 1) {
			landPoints[0].y = landPoints[1].y;
		} else if (index == 2) {
			landPoints[3].y = landPoints[2].y;
		} else if (index == 3) {
			landPoints[2].y = landPoints[3].y;
		}
	}

	/**
	 * Handle 0's visibility tells whether editing is on. When it is hidden, the button switches to
	 * the save label and initdrag shows the handles; when it is visible, all five handles are
	 * hidden and a tip toast appears. The edited corners reach storage only through saveEditor.
	 */
	class FuzhuLineListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (drags[0].getVisibility() == View.INVISIBLE) {
				fuzhuLineBut.setBackgroundResource(R.drawable.bg);
				fuzhuLineBut.setText(R.string.parklinesave);
				initdrag(winHeight);

			} else if (drags[0].getVisibility() == View.VISIBLE) {
				fuzhuLineBut.setText(R.string.parklinestr);

				for (int i = 0; i < 5; i++) {
					drags[i].setVisibility(View.INVISIBLE);
				}
				Toast toast = Toast.makeText(SingleViewActivity.this,
						R.string.guides_setting_tip, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	}

	/**
	 * Reads the system brightness, 0–255, and falls back to 255 if the setting is missing.
	 */
	private int getOldBrightness() {
		int brightness = 255;
		try {
			brightness = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);

		} catch (Settings.SettingNotFoundException e) {

		}
		return brightness;
	}

	/**
	 * Limits the value to 100–255 and also pulls progress back to that bound, so further scrolling
	 * starts from it. Sets only this window's brightness as a fraction: 100 gives about 0.39 and
	 * 255 gives 1.0.
	 */
	@SuppressLint("NewApi")
	public void setScreenBrightness(int mBrightness) {
		if (mBrightness < 100) {
			mBrightness = 100;
			progress = 100;
		} else if (mBrightness > 255) {
			mBrightness = 255;
			progress = 255;
		}
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = mBrightness / 255f;
		getWindow().setAttributes(params);

	}

	/**
	 * Receives only touches that no child view consumed; gdc turns them into the callbacks below.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return this.gdc.onTouchEvent(event);
	}

	/**
	 * A touch toggles the control bar unless settings are open, and shows the brightness icon,
	 * which m_handler hides 3 s later; no new timer is made while a hide is pending.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		if (!m_isSettingViewShow) {
			if (setBar.getVisibility() == View.INVISIBLE) {
				setBar.setVisibility(View.VISIBLE);
				warningstrtxt.setVisibility(View.VISIBLE);
				} else if (setBar.getVisibility() == View.VISIBLE) {
				setBar.setVisibility(View.INVISIBLE);
				warningstrtxt.setVisibility(View.INVISIBLE);
				
			}
		}
		if (m_brightness_timer == null) {
			m_brightnessadjust.setVisibility(View.VISIBLE);
			m_brightness_timer = new Timer();
			m_brightness_timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Message m = new Message();
					m.what = MESSAGE_HIDEBRIGHTNESS;
					m_handler.sendMessage(m);
				}
			}, 3000);
		}
		progress = getOldBrightness();
		// progress ends as the value UtilsDao last saved, which is where onScroll starts stepping.
		progress = utilsdao.getBrigth();
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Compares the current point with the touch-down point: above it adds 30 to progress and below
	 * it subtracts 30, on every scroll callback. Example: 240 moved up gives 270, which
	 * setScreenBrightness limits to 255. The result is saved each time.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (e1.getY() - e2.getY() > 0) {

			progress += 30;
		} else if (e2.getY() - e1.getY() > 0) {
			progress -= 30;
		}
		setScreenBrightness(progress);
		utilsdao.saveBrigth(progress);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
			velocityX = Math.abs(velocityX);
		}
//		Left
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
			velocityX = Math.abs(velocityX);
		}
		
		
		//UP
		if (e1.getY() - e2.getY() > FLING_MIN_DISTANCE) {
			 velocityY = Math.abs(velocityY);
	     }
		
		
//		DOWN
		 if (e2.getY() - e1.getY() > FLING_MIN_DISTANCE) {
			 velocityY = Math.abs(velocityY);
	     }
		
		
		return false;
	}

	private static final int FLING_MIN_DISTANCE = 120;

	/**
	 * Builds a finished recording's thumbnail with utils.makeVideoThumb on its own thread, away
	 * from the UI thread; started only after a manual stop.
	 */
	private class MakeThumbThread extends Thread {
		private String m_VideoNamePath = null;

		public MakeThumbThread(String videonamepath) {
			m_VideoNamePath = videonamepath;
		}

		@Override
		public void run() {
			super.run();
			utils.makeVideoThumb(m_VideoNamePath);
		}
	}
}
