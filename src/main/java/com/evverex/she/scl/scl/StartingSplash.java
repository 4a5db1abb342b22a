/*
 * Shows a splash screen while the app's bundled content is prepared and a remote request starts.
 * onCreate fills StaticVariable and compares the stored version with the installed version name to
 * set the unzip flag. It then runs UnzipArchive, which copies and extracts bundle.zip when ui.json
 * is absent from the files directory or the version changed. When extraction ends, the splash
 * stays until one second after startTime, then startHome opens Carte and closes this activity. A
 * separate thread passes the device id to Downloader.generateJson, and the home screen does not
 * wait for it.
 */
package com.evverex.she.scl.scl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.evverex.she.carte.BaseActivity;
import com.evverex.she.carte.Carte;
import com.evverex.she.carte.ConfigurationPreferences;
import com.evverex.she.carte.Downloader;
import com.evverex.she.carte.Library;
import com.evverex.she.carte.StaticVariable;

import java.io.File;
import java.util.Date;

public class StartingSplash extends BaseActivity {
    private ViewSwitcher viewSwitcher;
    private long startTime;
    private boolean unzip=false;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewSwitcher=new ViewSwitcher(this);
        viewSwitcher.addView(ViewSwitcher.inflate(this,R.layout.startingsplash,null));

        startTime=new Date().getTime();
        setContentView(viewSwitcher);
        new ConfigurationPreferences(this);
        String precVersion=ConfigurationPreferences.getMe().getVersion();
        StaticVariable.rawMp3=R.raw.startup;
    	StaticVariable.bundleZip=R.raw.bundle;
    	StaticVariable.adsBanner=true;
    	StaticVariable.admobId="YOUR_ADMOB_ID";
    	StaticVariable.appId="YOUR_FACEBOOK_APP_ID";
        
        try {
            ComponentName comp=new ComponentName(this,"StartingSplash");
	        // A ComponentName built from this context carries this app's package name, so
	        // versionName is the installed app's version.
	        PackageInfo pinfo=getPackageManager().getPackageInfo(comp.getPackageName(),0);
	        String versionName=pinfo.versionName;
	        ((TextView)findViewById(R.id.version)).setText(versionName);
	        // a new or changed version re-extracts the bundled content
	        if(precVersion.length()<1) unzip=true;
	        else if(!precVersion.equals(versionName)) unzip=true;
	        // Storing the version here means the next launch re-extracts only if the version
	        // differs or ui.json is gone; if the package lookup throws, unzip stays false and the
	        // stored version is not updated.
	        ConfigurationPreferences.getMe().setVersion(versionName);
        } catch(Exception e) {
            e.getMessage();
        }

		// The task starts after unzip is set, since doInBackground reads that flag.
		new UnzipArchive().execute(null,null);
        // Downloader gets the device id (null where the platform refuses it) and this activity
        // before the background request starts.
        String uid=null;
        try {
            uid=((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch(SecurityException e) {
            e.getMessage();
        }
        Downloader._uid=uid;
        Downloader._activity=this;
        new Thread(new Runnable() {
			public void run() {
					Downloader.generateJson("http://service.example/bee/0/sc.php","com.evverex.she.scl");
		        }
	        }
        ).start();
	}

    void startHome() {
        Intent mainIntent=new Intent(this, Carte.class);
        startActivity(mainIntent);
        finish();
    }
    
	public void onConfigurationChanged(Configuration newConfig) {
	     super.onConfigurationChanged(newConfig);
    }
    
    class UnzipArchive extends AsyncTask<Object, Object, Boolean> {
        protected Boolean doInBackground(Object... urls) {
        	boolean found=false;
        	File dir=getFilesDir();
        	String[] files=dir.list();
        	// Only the top level of the files directory is searched, by exact name; a null listing
        	// counts as not found.
        	if(files!=null&&files.length>0) {
	        	for(int a=0;a<files.length;a++) {
	        		if(files[a].contentEquals("ui.json")) {
	        			found=true;
	        			break;
	        		}
	        	}
        	}
	   		if(!found) {
	        	Library.copyToInternalMemory(StartingSplash.this);
	        	Library.unzip(StartingSplash.this,"bundle.zip");
	        } else if(unzip) {
	        	Library.copyToInternalMemory(StartingSplash.this);
	        	Library.unzip(StartingSplash.this,"bundle.zip");
	        }
	    	return true;
        }
        
        protected void onPostExecute(Boolean result) {
    		long end=new Date().getTime();
    		// keep the splash visible for at least one second
    		long splashTime=1000-(end-startTime);
    		// For example, extraction finishing 300 ms after startTime gives a 700 ms delay; after
    		// 1500 ms the value -500 is clamped to 0 and Carte opens at once.
    		if(splashTime<0) splashTime=0;
    		new Handler().postDelayed(new Runnable() {
    			public void run() {
					startHome();
			    }
		    }, splashTime);
        }
    }
}
