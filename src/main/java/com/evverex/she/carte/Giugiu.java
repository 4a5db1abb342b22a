/*
 * Builds an Android screen from a JSON layout file kept in the app's files directory. init creates
 * a vertical LinearLayout holding an optional banner ad above an AbsoluteLayout, parses the JSON,
 * and for each entry of default.views adds either an image or an image with a text label. Each
 * view's rectangle is scaled from design coordinates to the device. Callers must set _activity,
 * adsBanner, densityDpi, globalViewWidth and globalViewHeight before init, because scaling reads
 * them. Every view gets the id Math.abs(name.hashCode()) and its name is recorded in viewName.
 */
package com.evverex.she.carte;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Giugiu {

	/**
	 * Parsed layout document, assigned in init.
	 */
	private JSONObject ui;
	public boolean adsBanner;
	public int densityDpi;
	public Activity _activity;
	public int globalViewWidth;
	public int globalViewHeight;
	/**
	 * Names of all views added, in creation order; a label entry adds both name and name + "text".
	 */
	public Vector<String> viewName;

	/**
	 * Design-space size read from contentWidth and contentHeight; adaptCoordinateToScreen divides
	 * by these, so they stay zero until init has parsed the file.
	 */
	private float originalWidth;
	private float originalHeight;
	
	public AbsoluteLayout absoluteLayout;
	public LinearLayout linLay;

	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
     private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
     private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	
     /**
      * Picks a status bar height in pixels from densityDpi; any density other than low, medium or
      * high falls back to the medium value of 25.
      */
     int getStatusbarHeight() {
     	int statusbarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
         switch (densityDpi) {
             case DisplayMetrics.DENSITY_LOW:
             	statusbarHeight = LOW_DPI_STATUS_BAR_HEIGHT;
                 break;
             case DisplayMetrics.DENSITY_MEDIUM:
             	statusbarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
                 break;
             case DisplayMetrics.DENSITY_HIGH:
             	statusbarHeight = HIGH_DPI_STATUS_BAR_HEIGHT;
                 break;

             default:
             	statusbarHeight = MEDIUM_DPI_STATUS_BAR_HEIGHT;
         }
         return statusbarHeight;
     }

     /**
      * Pixel height reserved for the banner, using the same density buckets; unlisted densities
      * get the high-density value.
      */
     int getAdHeight() {
     	int adHeight = 75;
         switch (densityDpi) {
             case DisplayMetrics.DENSITY_LOW:
             	adHeight = 37;
                 break;
             case DisplayMetrics.DENSITY_MEDIUM:
             	adHeight = 50;
                 break;
             case DisplayMetrics.DENSITY_HIGH:
             	adHeight = 75;
                 break;

             default:
             	adHeight = 75;
         }
         return adHeight;
     }
     
     /**
      * Scales a design-space pair linearly into device pixels, truncating toward zero. Width uses
      * all of globalViewWidth; height first loses the status bar, and the ad too when adsBanner is
      * set. Example at medium density with ads and height 800: 800-25-50 = 725, so design y 480 of
      * originalHeight 960 becomes 362. Positions and sizes both pass through here, so they scale
      * alike.
      */
     int[] adaptCoordinateToScreen(float x, float y) {

	     	int statusbarHeight = getStatusbarHeight();
	     	if (adsBanner) {
	     		statusbarHeight = statusbarHeight + getAdHeight();  
	     	}
	     	float deviceHeight = globalViewHeight;
	     	float deviceWidth = globalViewWidth;
	     	
	     	deviceHeight = deviceHeight - statusbarHeight;
	     	
	     	int xRes = (int) (deviceWidth * x / originalWidth);
	     	int yRes = (int) (deviceHeight * y / originalHeight);
	     	
	     	int[] result = new int[2];
	     	
	     	result[0] = xRes;
	     	result[1] = yRes;
	     	return result;
	     }

	    void addAds(LinearLayout linlay) {

	     	int x = 0;
			int y = 0;
			
			int w = globalViewWidth;
			int h = getAdHeight();
			
			// The banner spans the full view width at getAdHeight pixels and is attached first, so
			// it sits above the content.
			AdView adView = new AdView(_activity, AdSize.BANNER, StaticVariable.admobId);
			adView.loadAd(new AdRequest());
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(w, h, x, y);
			adView.setLayoutParams(params);
			adView.setId(Math.abs("adview".hashCode()));
			linlay.addView(adView);
		}
	    
	/**
	 * The order matters here. Both layouts exist before parsing so the view handlers can add to
	 * absoluteLayout, and the ad is added before absoluteLayout so it appears on top. A parse
	 * error stops the loop, but views already added remain.
	 */
	public void init(String jsonName) {
		File dir = _activity.getFilesDir();
		

		absoluteLayout =  new AbsoluteLayout(_activity);
		viewName = new Vector<String>();
		
		linLay = new LinearLayout(_activity);
		linLay.setOrientation(LinearLayout.VERTICAL);
		
		if(adsBanner) {
			addAds(linLay);
			linLay.addView(absoluteLayout);
		} else {
			linLay.addView(absoluteLayout);
		}				

		String uiString = FlashAccess.txtLoader(dir + "/" + jsonName);
		
		try {
			ui = new JSONObject(uiString);
			originalWidth = ui.getJSONObject("default").getInt("contentWidth");
			originalHeight = ui.getJSONObject("default").getInt("contentHeight");

			String background = ui.getJSONObject("default").optString("contentBackground");
			// optString gives an empty string when contentBackground is absent, so no background
			// is set.
			if(background.length()>0) {
				absoluteLayout.setBackgroundDrawable(Drawable.createFromPath(dir + "/" + background));
			}
			JSONArray viewsJA = ui.getJSONObject("default").getJSONArray("views");
			// Only UIButton and UIButtonLabelView entries are rendered; every other class is
			// skipped.
			for(int i=0;i<viewsJA.length();i++) {
				JSONObject view = viewsJA.getJSONObject(i);
				String classS = view.getString("class");
				if(classS.equals("UIButton")) {
					handleImage(view);
				}
				if(classS.equals("UIButtonLabelView")) {
					handleImageButtonLabel(view);
				}									
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	/**
	 * Puts an image and a text label on the same scaled rectangle. The image has its own try, so a
	 * bad image still leaves the label. Any other failure, such as a missing key or colour,
	 * abandons the label.
	 */
	private void handleImageButtonLabel(JSONObject viewJO) {
		File dir = _activity.getFilesDir();

		try {				
			int x = viewJO.getInt("x");
			int y = viewJO.getInt("y");
			int w = viewJO.getInt("w");
			int h = viewJO.getInt("h");
			
			int[] resultCoo = adaptCoordinateToScreen(x, y);
			int[] resultDim = adaptCoordinateToScreen(w, h);
			
			String name = viewJO.getString("name");
			
			try {
				ImageView imageView = new ImageView(_activity);
				imageView.setId(Math.abs(name.hashCode()));
				viewName.add(name);
				imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(resultDim[0], resultDim[1], resultCoo[0], resultCoo[1]));
				absoluteLayout.addView(imageView);

				imageView.setScaleType(parseScaleImage(viewJO.getInt("imageMode")));
				imageView.setImageDrawable(Drawable.createFromPath(dir+ "/" + viewJO.getString("image")));

			} catch (Exception e) {
				e.getMessage();
			}
			
			TextView textView = new TextView(_activity);
			// The "text" suffix gives the label a different id from its image.
			textView.setId(Math.abs((name + "text").hashCode()));
			viewName.add(name + "text");
			textView.setPadding(0, 1, 0, 0);
			// The parsed colour has an FF alpha prefix for short strings, and the int cast keeps
			// the ARGB bits.
			long color = Library.convertColorStringToLong(viewJO.getString("fontColor"));
			textView.setTextColor((int) color);
			textView.setBackgroundColor(Color.TRANSPARENT);
			int numberOfLines = 1;
			if(viewJO.has("linesNumber")) {
				numberOfLines = viewJO.getInt("linesNumber");
			}
			// When both keys are present, numberOfLines wins over linesNumber.
			if(viewJO.has("numberOfLines")) {
				numberOfLines = viewJO.getInt("numberOfLines");
			}
			textView.setLines(numberOfLines);
			if(numberOfLines > 1) {
				textView.setGravity(Gravity.TOP);
			} else {
				textView.setGravity(Gravity.CENTER);
			}
		
			// Text size is the box height minus 10 pixels, capped at 130. A one-line box 60 high
			// gets 50px. A three-line box 100 high gets (100-10)/3 = 30px per line.
			int value = (resultDim[1] - 10);
			
			// pixel
			int maxval = 130;
			if(value>maxval) {
				value = maxval;
			}
			
			if(numberOfLines==1) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
			} else {
				int dim = (resultDim[1] - 10)/numberOfLines;
				if(dim > maxval) {
					dim = maxval;
				}
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim);
			}
				
			AbsoluteLayout.LayoutParams layParams = new AbsoluteLayout.LayoutParams(resultDim[0],resultDim[1],resultCoo[0],resultCoo[1]);
			textView.setLayoutParams(layParams);
			absoluteLayout.addView(textView);

			
			// This gravity replaces the TOP/CENTER one set above.
			String align = viewJO.getString("align");
			textView.setGravity(parseGravity(align));
			textView.setText(parseText(viewJO.getString("i18nValue")));
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	/**
	 * Replaces #NOW with the device-formatted current date and time. If the text with spaces
	 * removed names a string resource in this package, that resource's text is returned instead.
	 * For example, "hello world" looks up string/helloworld.
	 */
	String parseText(String input) {
		
		
		String output = input;
		
		output = output.replace("#NOW", Library.convertRawDateToReadableDate(Calendar.getInstance().getTime(), _activity));
		
		String tag = output.replace(" ", "");
		
		int id = _activity.getResources().getIdentifier(_activity.getPackageName() + ":string/" + tag, null, null);
		if (id != 0) {
			output = _activity.getString(id);
		}
		
		return output;
	}
	
	/**
	 * Adds a single image view. The FIT_XY scale type is overwritten afterwards by the one derived
	 * from imageMode.
	 */
	private void handleImage(JSONObject viewJO) {
		File dir = _activity.getFilesDir();

		try {				
			int x = viewJO.getInt("x");
			int y = viewJO.getInt("y");
			int w = viewJO.getInt("w");
			int h = viewJO.getInt("h");
			
			int[] resultCoo = adaptCoordinateToScreen(x, y);
			int[] resultDim = adaptCoordinateToScreen(w, h);
			
			ImageView imageViewDefaultImage = new ImageView(_activity);
			String name = viewJO.getString("name");
			imageViewDefaultImage.setId(Math.abs(name.hashCode()));
			viewName.add(name);
			imageViewDefaultImage.setLayoutParams(new AbsoluteLayout.LayoutParams(resultDim[0], resultDim[1], resultCoo[0], resultCoo[1]));
			imageViewDefaultImage.setImageDrawable(Drawable.createFromPath(dir+ "/" + viewJO.getString("image")));
			imageViewDefaultImage.setScaleType(ScaleType.FIT_XY);
			absoluteLayout.addView(imageViewDefaultImage);
			imageViewDefaultImage.setScaleType(parseScaleImage(viewJO.getInt("imageMode")));
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	/**
	 * Maps imageMode 0, 1 and 2 to aspect-fit, stretch and crop; any other value gives
	 * CENTER_INSIDE.
	 */
	private ScaleType parseScaleImage(int scale) {
		ScaleType res = ScaleType.CENTER_INSIDE;
		
		switch (scale) {
		case 0:	//UIImageViewModeScaleAspectFit
			res = ScaleType.CENTER_INSIDE;
			break;
		case 1: //UIImageViewModeScaleToFill
			res = ScaleType.FIT_XY;
			break;
		case 2: 	//UIImageViewModeScaleAspectFill
			res = ScaleType.CENTER_CROP;
			break;
		default:
			res = ScaleType.CENTER_INSIDE;
			break;
		}
		return res;
	}
	
	/**
	 * Unknown values give top-left; "right" yields Gravity.RIGHT with no vertical part.
	 */
	private int parseGravity(String gravity) {
		int result = Gravity.TOP | Gravity.LEFT;
		if(gravity.equals("center")) {
			result = Gravity.CENTER;
		} 
		if(gravity.equals("left")) {
			result =  Gravity.TOP | Gravity.LEFT;
		} 
		if(gravity.equals("right")) {
			result =  Gravity.RIGHT;
		} 
		return result;
	}
}
