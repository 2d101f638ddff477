/*
 * Settings screen for a single camera view. onCreate reads the stored toggles into fields: the
 * m_ref_bt flag, resolution index, flip/mirror index and flag, and external-storage flag.
 * onActivityCreated then runs initView to find the widgets and paint them from those fields,
 * followed by initListener. Each handler flips its field, forwards the change to
 * SingleViewActivity or Utils, redraws the widget and saves the new value through UtilsDao. The
 * fields are the only state shared between the startup code and the listeners, so a value changed
 * in one handler is seen by the others.
 */
package com.ov.omniwificam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ov.omniwificam.util.Utils;
import com.elvivia.R;
import com.elvivia.dao.UtilsDao;

/**
 * Toggle buttons show their state by background alone: setright means on and setbackcarlineoffpg
 * means off, both in initView and in every listener.
 */
public class SingleView_SettingFragment extends Fragment{
	private FragmentActivity m_context;
	private Handler m_handler;
	private Button m_ref_bt ;
	private ImageButton flipmirror_down, flipmirror_up;
	private ImageView flimirrorup_on, flimirrordown_on;
	private Button m_mirrorBt, m_wifiRenameConfirm_bt, m_resolution_bt, m_sdcardChooseBt;
	private EditText m_wifiRename_edit;
	private Context sInstance;
	private SingleViewActivity singleViewActivity;	 
	private boolean m_isExternalSD=false;
	private RelativeLayout m_copyright_ly;
	private Utils utils;
	/**
	 * These flags and the two indices below start from UtilsDao in onCreate and are kept in step
	 * with storage by the click handlers.
	 */
	private boolean isfuzhuLineShow, isMirror;
	private UtilsDao utilsDao;
	/**
	 * res_index is 0 for normal and 1 for high. flipmirror_index is 1 after flipmirror_down is
	 * chosen and 3 after flipmirror_up.
	 */
	private int res_index, flipmirror_index;
	

	 @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			m_context=getActivity();
			// The cast throws ClassCastException if the fragment is hosted by any activity other
			// than SingleViewActivity.
			singleViewActivity = (SingleViewActivity) getActivity();
			m_handler = new Handler();
			utilsDao = new UtilsDao(getActivity());
			isfuzhuLineShow   = utilsDao.isShowFuZhuLineFlag();
			res_index   = utilsDao.getRes();
			flipmirror_index= utilsDao.getFlipmirror();
			isMirror= utilsDao.IsFlipmirror();
			m_isExternalSD = utilsDao.isExternalSD();
			utils = Utils.getInstance();
		}
	    @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			return inflater.inflate(R.layout.singleview_settting,container, false);
		}
	    @Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// initView must run first, because every listener in initListener dereferences a view
			// field that initView assigns.
			initView();
			initListener();
	}
	private void initView() {
		m_ref_bt			= (Button)getActivity().findViewById(R.id.showfuzhuline);
		if(isfuzhuLineShow==true)
		{
			m_ref_bt.setBackgroundResource(R.drawable.setright);
		}
		else
		{
			m_ref_bt.setBackgroundResource(R.drawable.setbackcarlineoffpg);
		}

		m_wifiRenameConfirm_bt = (Button)getActivity().findViewById(R.id.wifiNameConfirmBt);
		m_wifiRename_edit	   = (EditText)  getActivity().findViewById(R.id.nameedt);
		
		flipmirror_down= (ImageButton)getActivity().findViewById(R.id.flipmirror_down);
		flipmirror_up= (ImageButton)getActivity().findViewById(R.id.flipmirror_up);
		flimirrordown_on=(ImageView)getActivity().findViewById(R.id.flimirrordown_on);
		flimirrorup_on=(ImageView)getActivity().findViewById(R.id.flimirrorup_on);
		// 1 = flip down selected, 3 = flip up selected
		switch(flipmirror_index){
		  case 1:
			flimirrordown_on.setVisibility(View.VISIBLE);
			flimirrorup_on.setVisibility(View.INVISIBLE);
			break;
		  case 3:
			flimirrorup_on.setVisibility(View.VISIBLE);
			flimirrordown_on.setVisibility(View.INVISIBLE);
			break;
		  default:
			  break;
		}
		 
		 m_mirrorBt = (Button) getActivity().findViewById(R.id.mirrorButton);
		 if (isMirror == true) {
		 m_mirrorBt.setBackgroundResource(R.drawable.setright);
		 } else {
		 m_mirrorBt.setBackgroundResource(R.drawable.setbackcarlineoffpg);
		 }
		 
		 m_resolution_bt= (Button)getActivity().findViewById(R.id.resBut);
		 // Only 0 paints the button off; any other stored value shows it as on.
		 if (res_index == 0) {
			 m_resolution_bt.setBackgroundResource(R.drawable.setbackcarlineoffpg);
			 } else {
			 m_resolution_bt.setBackgroundResource(R.drawable.setright);
			 }
		 
		 m_sdcardChooseBt = (Button)getActivity().findViewById(R.id.SdcardSet);
		 if (m_isExternalSD == true) {
		 m_sdcardChooseBt.setBackgroundResource(R.drawable.setright);
		 } else {
		 m_sdcardChooseBt.setBackgroundResource(R.drawable.setbackcarlineoffpg);
		 }
		 
		 m_copyright_ly   			= (RelativeLayout)getActivity().findViewById(R.id.setting_copyright);
	}


    public void initListener()
    {
    	m_ref_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the switch to on calls setParkingLineBtText on the activity; switching off
				// just saves the flag and repaints.
				if( isfuzhuLineShow == true )
				{
					isfuzhuLineShow = false;
					utilsDao.saveisShowFuZhuLineFlag(isfuzhuLineShow);
					m_ref_bt.setBackgroundResource(R.drawable.setbackcarlineoffpg);
					
				}else{
					
					isfuzhuLineShow = true;
					utilsDao.saveisShowFuZhuLineFlag(isfuzhuLineShow);
					m_ref_bt.setBackgroundResource(R.drawable.setright);
					singleViewActivity.setParkingLineBtText();
				}
			}
		});
        
        m_wifiRenameConfirm_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is sent to modifySSID exactly as typed; this handler does no length or
				// emptiness check.
				String ssid = m_wifiRename_edit.getText().toString();
				
				singleViewActivity.modifySSID(ssid);
				Toast toast = Toast.makeText(getActivity(),R.string.wifiRename_tip,Toast.LENGTH_SHORT);
				toast.show();
				// The camera reboots a second later, without holding up the screen.
				m_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						singleViewActivity.reboot();
					}
				}, 1000);
				
			}
		});
        m_wifiRename_edit.addTextChangedListener(new TextWatcher(){  
            
            @Override  
            public void afterTextChanged(Editable s) {  
                String tmp = m_wifiRename_edit.getText().toString();  
                // The confirm button's text turns black once the field holds any text. Emptying
                // the field again does not restore the earlier colour.
                if(!tmp.isEmpty())  
                {  
                	m_wifiRenameConfirm_bt.setTextColor(getResources().getColor(R.color.black));
                }
            }  
      
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
      
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
            }  
              
        });  
        FlipmirrorListener flipmirrorListener = new FlipmirrorListener();
		flipmirror_down.setOnClickListener(flipmirrorListener);
		flipmirror_up.setOnClickListener(flipmirrorListener);
		// This is the same view initView already stored in m_mirrorBt. Looking it up again just
		// reassigns the field.
		m_mirrorBt = (Button)(getActivity().findViewById(R.id.mirrorButton));
		m_mirrorBt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both branches hand the current flipmirror_index to the activity along with the
				// change. The new flag is saved after either branch.
				if(isMirror==true){
			    	singleViewActivity.FlipmirrorClose(flipmirror_index);
			    	isMirror=false;
			        m_mirrorBt.setBackgroundResource(R.drawable.setbackcarlineoffpg);
		        }else{
		           singleViewActivity.FlipmirrorOpen(flipmirror_index);
		           isMirror=true;
		           m_mirrorBt.setBackgroundResource(R.drawable.setright);
		        }
				utilsDao.saveFlipmirrorFlag(isMirror);
			}
		});
		
	    m_resolution_bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: with res_index 0, a click sets it to 1, calls ResHigh and saves 1; the
				// next click goes back to 0 through ResNormal. A stored value other than 0 or 1
				// matches no case, so clicks do nothing.
				switch (res_index) {
						case 0:	
							res_index = 1;
							singleViewActivity.ResHigh();
							m_resolution_bt.setBackgroundResource(R.drawable.setright);
							utilsDao.saveRes(res_index);
							break;
						case 1:
							res_index = 0;
							singleViewActivity.ResNormal();
							m_resolution_bt.setBackgroundResource(R.drawable.setbackcarlineoffpg);
							utilsDao.saveRes(res_index);
							break;
					}
			}
		});
			
	    m_sdcardChooseBt.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Switching to internal storage always succeeds. Switching to external storage
					// first requires utils.getExterPath() to return true.
					if( m_isExternalSD == true )
					{
						utils.changeBasePath(false);
						m_isExternalSD = false;
						m_sdcardChooseBt.setBackgroundResource(R.drawable.setbackcarlineoffpg);
					}else{
						
						// no external storage available: tell the user and keep the current setting
						if(utils.getExterPath()== false)
						{
							AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
							build.setMessage(R.string.sdcardsetTip);
							build.setNegativeButton(R.string.explore_confirm, new DialogInterface.OnClickListener() {
							@Override
							        public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							build.show();
							// Returning here skips saveIsExternalSD, so both the field and the
							// stored flag stay false.
							return ;
						}
						utils.changeBasePath(true);
						m_isExternalSD = true;
						m_sdcardChooseBt.setBackgroundResource(R.drawable.setright);
					}
				
					
					// Reached from both branches once the base path has been changed, so storage
					// always matches m_isExternalSD.
					utilsDao.saveIsExternalSD(m_isExternalSD);
				}
			});

	    m_copyright_ly.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// m_context is the hosting activity captured in onCreate, so the intent starts
				// from that activity.
				Intent intent = new Intent(m_context,
						CopyRightActivity.class);
				startActivity(intent);
			}
		});
    }
    
    /**
     * One instance serves both orientation buttons and tells them apart by view id. Either choice
     * also turns mirroring off and saves the flag, so the mirror toggle never shows on after an
     * orientation change.
     */
    class FlipmirrorListener implements OnClickListener {
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.flipmirror_down:
					singleViewActivity.FlipmirrorPort();
					// Example: tapping flipmirror_down stores 1, shows the down indicator and
					// hides the up one. The next initView then restores this through case 1.
					flipmirror_index=1;
					utilsDao.saveFlipmirror(flipmirror_index);
					flimirrordown_on.setVisibility(View.VISIBLE);
					flimirrorup_on.setVisibility(View.INVISIBLE);
					isMirror =false;
					utilsDao.saveFlipmirrorFlag(isMirror);
					m_mirrorBt.setBackgroundResource(R.drawable.setbackcarlineoffpg);
					break;
			case R.id.flipmirror_up:
				    singleViewActivity.FlipmirrorLand();
					flipmirror_index=3;
					utilsDao.saveFlipmirror(flipmirror_index);
					flimirrorup_on.setVisibility(View.VISIBLE);
					flimirrordown_on.setVisibility(View.INVISIBLE);
					isMirror =false;
					utilsDao.saveFlipmirrorFlag(isMirror);
					m_mirrorBt.setBackgroundResource(R.drawable.setbackcarlineoffpg);
					break;
			}
		   
		  }
	}

}
