/*
 * Shows tutorial.html from the app's files directory in a WebView on a white layout. Back finishes
 * the activity with a result code instead of moving through page history.
 */
package com.evverex.she.carte;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Used to render the tutorial document
 */
public class MyWebView extends BaseActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // Window features must be requested before setContentView; Android refuses them once
		 // content is set.
		 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		
		LinearLayout linLay = new LinearLayout(this);
		linLay.setBackgroundColor(Color.WHITE);
		setContentView(linLay);		
	
		File dir = getFilesDir();
		WebView wv = new WebView(this);
		String url = "file://" + dir + "/tutorial.html";
		wv.loadUrl(url);
		linLay.addView(wv);
	
               
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The launching activity receives this code in onActivityResult. Keys other than Back
			// return false, so default handling applies.
			setResult(52364);
			finish();
			return true;
		}
		return false;
	}		
	
}
