/*
 * Shows the names of nearby Wi-Fi networks, refreshed every five seconds, and joins the one the
 * user taps. A timer task scans through the WifiAdmin shared from CameraListActivity, builds a
 * single-choice adapter of SSIDs and posts it to the UI thread through the handler. A tap either
 * connects a saved configuration whose quoted SSID matches, or asks for a password and adds a new
 * network. Both paths stop the timer and start CameraListActivity, and onDestroy stops it on any
 * other exit.
 */
package com.ov.omniwificam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ov.omniwificam.util.WifiAdmin;
import com.elvivia.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiDialogActivity extends Activity {

	private ListView lv;
	private Handler m_handler;
	private Context context;
	private WifiAdmin wifiAdmin;
	private List<String> ssidNames;
	private String ssidName = "";
	private String pwdName = "";
	private Timer wifiTimer ;
	private TimerTask wifiTimerTask ;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.wifilist);
        context = this;
        lv = (ListView) findViewById(R.id.lv);
        m_handler = new Handler();
        // The static instance held by CameraListActivity is reused, so it must be set before this
        // screen opens, or the first scan fails with a null pointer.
        wifiAdmin = CameraListActivity.wifiAdmin;
        
        wifiTimer = new Timer();
        wifiTimerTask = new TimerTask() {
		    @Override
			public void run() {
		    	wifiAdmin.startScan();
		    	List<ScanResult> scanResults = wifiAdmin.getWifiList();
				// A fresh list on each run means the adapter shows only this scan's names, and an
				// SSID reported by several access points appears once per result.
				ssidNames = new ArrayList<String>();
				// A null result leaves the list empty, so the view is cleared rather than keeping
				// the previous names.
				if(scanResults != null){
					for(int i = 0;i < scanResults.size();i++){
						ssidNames.add(scanResults.get(i).SSID);
					}
				}
				final ArrayAdapter<String> adapter = new ArrayAdapter<String>(WifiDialogActivity.this.context, android.R.layout.simple_list_item_single_choice, ssidNames);
				// The timer runs on its own thread, which may not touch views, so the adapter swap
				// goes through the handler created on the UI thread.
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						lv.setAdapter(adapter);
					}
				});
		    }
		};
		
		// Delay 0 and period 5 * 1000 ms give a first scan at once, then one every 5 seconds until
		// cancelled.
		wifiTimer.schedule(wifiTimerTask, 0, 5 * 1000);
        
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	 
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	// The name of the row tapped, from the list shown, not the one the next scan made
            	ssidName = (String) parent.getItemAtPosition(position);
            	boolean wififlag = false;
          	    // The loop index is what connectConfiguration receives, so it relies on the same
          	    // order that getConfiguration returns here.
          	    for(int i = 0;i < wifiAdmin.getConfiguration().size(); i++){  
          	    	WifiConfiguration wc = wifiAdmin.getConfiguration().get(i); 

          	    	// saved configurations keep the SSID wrapped in quotes
          	    	if(wc.SSID.equals("\"" + ssidName + "\"")){
          	    		WifiDialogActivity.this.finish();
          	    		wifiAdmin.connectConfiguration(i);
          	    		wififlag	= true;
          	    			
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						if(wifiTimer != null) {
		                    wifiTimer.cancel();	
		                    wifiTimer = null;
		                }	
						Intent intent= new Intent(context, 
                        CameraListActivity.class);  
						startActivity(intent);	
                   	    break;  
          	    	}  
          	    }
          	    // Reached when no saved configuration matches, including when none are saved.
          	    if(!wififlag) {
          	    	LayoutInflater factory = getLayoutInflater();
          	    	LinearLayout ly = (LinearLayout) factory.inflate(
					         R.layout.wifipwdedit, null);
          	    	// The password field is the second child of the inflated layout, so it must
          	    	// stay at index 1 or the cast fails.
          	    	final EditText edt = (EditText)ly.getChildAt(1);

    				new AlertDialog.Builder(context)
					        .setView(ly)
					        .setMessage(OVWIFICamApp.pleaseselectwifi)
					        .setPositiveButton(OVWIFICamApp.sure, new DialogInterface.OnClickListener(){
					        public void onClick(DialogInterface dialog, int which) {
					        	// Both values are fields, so the network added is the one from the
					        	// last tap.
					        	pwdName = edt.getText().toString();
          	    				WifiConfiguration wcg = wifiAdmin.CreateWifiInfo(ssidName, pwdName, 3); 
          	    				wifiAdmin.addNetwork(wcg);
          	    				
          						try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
          	    				
          	    				// The null check skips cancelling when the timer has already been
          	    				// stopped.
          	    				if(wifiTimer!= null){
	                                wifiTimer.cancel();
	                                wifiTimer = null;
	                                wifiTimerTask.cancel();
	                                wifiTimerTask = null;	                                
                                }
          	    				
          	    				Intent intent= new Intent(context, 
		                        CameraListActivity.class);  
								startActivity(intent);	
								
								
					        }
					        })
					        .setNegativeButton(OVWIFICamApp.cancle, new DialogInterface.OnClickListener() {
					            // Cancelling only closes the dialog, and the list keeps
					            // refreshing.
					            public void onClick(DialogInterface dialog, int whichButton) {
					            }
					        })
					        .show();
          	    }
            }
        });       
    }

    @Override
    protected void onDestroy() {
    	// Leaving the screen, by back too, stops the scans.
    	if(wifiTimer != null) {
    		// Cancelling drops any pending runs, and clearing the field keeps it consistent with
    		// the null checks used after a tap.
    		wifiTimer.cancel();
    		wifiTimer = null;
    	}
    	super.onDestroy();
    }
}
