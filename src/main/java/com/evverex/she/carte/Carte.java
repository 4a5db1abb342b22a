/*
 * Builds a letter-writing screen from a JSON layout in the app's files directory and scales every
 * element from design units to the current display. It also keeps the text typed into each letter
 * in a JSON file, keyed by letter id. init reads the layout and creates image, text-field and
 * button views, registering the field and button views by name in editTextHT. save walks that
 * table to store field text under the current idLetter, and createPng renders the layout into a
 * PNG for sharing. The static idLetter and idLetters are shared state: init sets them, while save
 * and the click handlers read and rewrite them. onCreate must create fl before calling init,
 * because init adds its layout into fl.
 */
package com.evverex.she.carte;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.facebook.android.Facebook;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Carte extends BaseActivity {
	private static final int NEWCARD=1;
	private static final int TUTORIAL=2;
	
	
	
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
    private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
    private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
    private static final int XHIGH_DPI_STATUS_BAR_HEIGHT = 50;
  
    /**
     * One client instance serves the login prompt, the chooser on the facebook image and the
     * authorization callback in onActivityResult.
     */
    Facebook facebook = new Facebook(StaticVariable.appId);
	private AbsoluteLayout absoluteLayout;
	/**
	 * Holds both EditText and Button views, keyed by the layout's "name". save and createPng act
	 * only on the EditText entries. A duplicate name replaces the earlier entry, so the earlier
	 * view stays on screen but is no longer saved.
	 */
	protected Hashtable<String, View> editTextHT = new Hashtable<String, View>();
	private JSONObject ui;
	/**
	 * The design size read from "contentWidth" and "contentHeight" in ui.json. It is the divisor
	 * in adaptCoordinateToScreen and stays zero until init has loaded it.
	 */
	private float originalWidth;
	private float originalHeight;

	/**
	 * Picks a fixed status bar height for the display's density bucket. Any density other than
	 * low, medium, high or extra-high returns 0.
	 */
	int getStatusbarHeight(){
		DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int result=0;
    	switch(metrics.densityDpi){
        	case DisplayMetrics.DENSITY_LOW:
        		result = LOW_DPI_STATUS_BAR_HEIGHT;
            	break;
            case DisplayMetrics.DENSITY_HIGH:
            	result = HIGH_DPI_STATUS_BAR_HEIGHT;
            	break;
            case DisplayMetrics.DENSITY_MEDIUM:
            	result = MEDIUM_DPI_STATUS_BAR_HEIGHT;
            	break;
            case DisplayMetrics.DENSITY_XHIGH:
            	result = XHIGH_DPI_STATUS_BAR_HEIGHT;
            	break;
        }
    	return result;
		
	}
	
	/**
	 * Same bucket lookup for the banner height. Densities outside the four buckets give 0, so
	 * nothing is reserved for the banner.
	 */
	int getAdHeight(){
		DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int result=0;
    	switch(metrics.densityDpi){
        	case DisplayMetrics.DENSITY_LOW:
        		result = 37;
            	break;
            case DisplayMetrics.DENSITY_HIGH:
            	result = 75;
            	break;
            case DisplayMetrics.DENSITY_MEDIUM:
            	result = 50;
            	break;
            case DisplayMetrics.DENSITY_XHIGH:
            	result = 100;
            	break;
        }
    	return result;
		
	}
	/**
	 * Scales x by display width / originalWidth and y by (display height minus status bar and
	 * banner) / originalHeight. Example: a 320x480 design on a 480x800 high-density display with
	 * ads gives diff = 38 + 75 = 113 and height = 687. The point (160,240) then becomes x =
	 * 480*160/320 = 240 and y = (int)(687*240/480) = 343. Widths and heights go through this same
	 * method, so sizes scale with positions.
	 */
	int[] adaptCoordinateToScreen(float x,float y){
		int diff=this.getStatusbarHeight();
		if (StaticVariable.adsBanner){
			diff=diff+this.getAdHeight();
		}
		Display display = getWindowManager().getDefaultDisplay(); 
		float width = display.getWidth();
		float height =  display.getHeight()-diff;
		int []result = new int[2];
		int xRes=(int)(width*x/this.originalWidth);
		int yRes=(int)(height*y/this.originalHeight);
		result[0]=xRes;
		result[1]=yRes;
		return result;
	}
	/**
	 * The id of the letter being edited. Its decimal string is the key in idLetters.
	 */
	public static int idLetter;
	private ScrollView fl;
	/**
	 * Maps each letter id string to an object of field name to text, plus the "published" flag set
	 * after sharing.
	 */
	public static JSONObject idLetters;
	private int lastIdLetterUsed;
    private static final int SIGNIN = 8;
    void addAds(LinearLayout linlay){
		int x=0;
		int y=0;
		AdView adView = new AdView(this, AdSize.SMART_BANNER, StaticVariable.admobId);
	    adView.loadAd(new AdRequest());
		AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.FILL_PARENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
		adView.setLayoutParams(params);
		linlay.addView(adView);
	    
	}
  	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	fl=new ScrollView(this);
        // -1 reopens the letter recorded as lastIdLetterUsed.
        init(-1);
        setContentView(fl);
       
        try{
    		// Plays the startup sound and releases the player when it ends; any failure to create
    		// or start the player is ignored.
    		MediaPlayer mp = MediaPlayer.create(this,StaticVariable.rawMp3);
    		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
    			public void onCompletion(MediaPlayer player){
    				player.release();
    			}
    		});
    		mp.start();
    	}catch(Exception e){
    	}
        
		// Runs on a background thread. A stored registrationId of 10 or more characters is resent,
		// otherwise a new registration is started.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String registrationId= ConfigurationPreferences.getMe().getGenericStringPreferences("registrationId");
				if (registrationId!=null && registrationId.length()>=10){
					C2DMReceiver.sendRegistrationId(Carte.this, false);
				}
				else{
					C2DMReceiver.register(Carte.this);
				}
			}}).start();
			// The prompt appears only when no auth token is stored and the neutral button was
			// never chosen. Handler posts it to the main thread after 5000 ms.
			if (ConfigurationPreferences.getMe().getFacebookAuthToken().length()==0){
				if (!ConfigurationPreferences.getMe().getGenericBooleanPreferences("nonChiederePiuAccountFacebook")){
					Handler h = new Handler();
					h.postDelayed(new Runnable(){
						@Override
						public void run() {
							AlertDialog.Builder ad = new AlertDialog.Builder(Carte.this);
							ad.setTitle(getString(R.string.app_name));
							ad.setMessage(getString(R.string.startMessage));
							ad.setNegativeButton(getString(R.string.cancel), null);
							ad.setPositiveButton("Ok",new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog,int which){
									new FacebookNameLoginWall().authorizeFacebook(Carte.this, facebook);
								}
							});
							ad.setNeutralButton(getString(R.string.dontask),new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,int which){
									// Storing this preference stops the prompt from appearing on
									// any later start.
									ConfigurationPreferences.getMe().setGenericBooleanPreferences("nonChiederePiuAccountFacebook", true);
								}
							});
							ad.show();

						}}, 5000);
				}
			}

  	}
  	
	/**
	 * Rebuilds the whole screen for one letter. res = -1 selects lastIdLetterUsed, and any other
	 * value becomes idLetter directly. Called from onCreate, after SavedCarte returns, and from
	 * the new-letter menu item.
	 */
	protected void init(int res){
		lastIdLetterUsed = ConfigurationPreferences.getMe().getGenericIntPreferences("lastIdLetterUsed");
		if (res==-1){
			idLetter = lastIdLetterUsed;
		}
		else{
			idLetter = res;
		}
		try {
			// A missing or unparsable file yields an empty object, so a first run starts with no
			// stored letters.
			idLetters = new JSONObject(FlashAccess.txtLoader(this.getFilesDir()+"/idLetters.json"));
		} catch (Exception e) {
			idLetters = new JSONObject();
		}
		boolean fullScreen = ConfigurationPreferences.getMe().getGenericBooleanPreferences("fullScreen");
		if (fullScreen){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		File dir = this.getFilesDir();
		this.absoluteLayout = new AbsoluteLayout(this);
		// Clears the previous layout so a repeated init replaces the screen instead of stacking a
		// second child.
		fl.removeAllViews();
		if (StaticVariable.adsBanner){
			LinearLayout linLay = new LinearLayout(this);
			linLay.setOrientation(LinearLayout.VERTICAL);
			addAds(linLay);
			linLay.addView(absoluteLayout);
			fl.addView(linLay);
			
		}
		else{
			fl.addView(absoluteLayout);
		}
		// Any exception while parsing stops the loop, but views already added stay on screen.
		String uiString = FlashAccess.txtLoader(dir+"/ui.json");
		try{
			this.ui = new JSONObject(uiString);
			this.originalWidth= this.ui.getJSONObject("default").getInt("contentWidth");
			this.originalHeight= this.ui.getJSONObject("default").getInt("contentHeight");
			String background = this.ui.getJSONObject("default").getString("contentBackground");
			absoluteLayout.setBackgroundDrawable(Drawable.createFromPath(dir+"/"+background));

		    JSONArray viewsJA = this.ui.getJSONObject("default").getJSONArray("views");
		    // Dispatches on "class": UIButton becomes an image, UIButtonLabelView an EditText, and
		    // ButtonImageView a Button. Any other class is skipped.
		    for (int i=0;i<viewsJA.length();i++){
		    	JSONObject view = viewsJA.getJSONObject(i);
		    	String classS= view.getString("class");
		    	if (classS.equals("UIButton")){
		    		this.handleImage(view);
		    	}
		
		    	if (classS.equals("UIButtonLabelView")){
		    		this.handleEditText(view);
		    	}
		    	if (classS.equals("ButtonImageView")){
		    		this.handleButtonImageView(view);
		    	}
		    }
		} catch (Exception e) {
			e.getMessage();
		}
  	}
  	private void handleEditText(JSONObject viewJO) {
		try{
			int x= viewJO.getInt("x");
			int y= viewJO.getInt("y");
			int w= viewJO.getInt("w");
			int h= viewJO.getInt("h");
			int []resultCoo = adaptCoordinateToScreen(x,y);
			int []resultDim = adaptCoordinateToScreen(w,h);
			String name= viewJO.getString("name");
			
			EditText editText = new EditText(this);
			editText.setPadding(0, 1, 0, 0);
			editText.setTextColor((int)Library.convertColorStringToLong(viewJO.getString("fontColor")));
		    editText.setBackgroundColor(Color.TRANSPARENT);
		    // The default text size is the scaled x of 30 design units; a 320-wide design on a
		    // 480-pixel display gives 45 px.
		    int[] adaptedCoo = this.adaptCoordinateToScreen(30, 30);
		    editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, adaptedCoo[0]);
		    
		    /**
		     * Set the lines number
		     */
		    int numLines = 1;
		    if (viewJO.has("linesNumber"))
		    	numLines = viewJO.getInt("linesNumber");
		    // "numberOfLines" overrides "linesNumber" when both are present; with neither, the
		    // field has one line.
		    if (viewJO.has("numberOfLines")){
		    	numLines = viewJO.getInt("numberOfLines");
		    }
		    
		    editText.setLines(numLines);
		    
		    
		    // A single-line field replaces the default size with its scaled height minus 5 px, so
		    // the text fills the field. Multi-line fields keep the 30-unit size and align to the
		    // top.
		    if (numLines==1){
		        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultDim[1] - 5);
		    }
		    if (numLines>1){
			    editText.setGravity(Gravity.TOP);
		    }
		    else
		    	editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			String packagename = this.getPackageName();
			try{
				// The hint is the string resource whose name equals the field name. If no such
				// resource exists, getString throws and the field gets no hint.
				int resID = this.getResources().getIdentifier(packagename+":string/"+name, null, null);
				editText.setHint(this.getString(resID));
			}
			catch(Exception e){}
			editText.setHintTextColor(0xFFCECECE);
			/**
			 * Fill the field with the saved text, if present
			 */
			try{
				// Prefills the text saved under the current idLetter and this name. Missing or
				// blank text leaves the field empty.
				String string = idLetters.getJSONObject(""+idLetter).getString(name);
				string=string.trim();
				if (string.length()>0){
					editText.setText(string);
				}
			}
			catch(Exception e){}
			
			
			editText.setLayoutParams(new AbsoluteLayout.LayoutParams(resultDim[0], resultDim[1], resultCoo[0], resultCoo[1]));
			absoluteLayout.addView(editText);
			// Registering by name lets save persist this field and lets onResume find the "date"
			// field.
			this.editTextHT.put(name, editText);
		} catch (Exception e) {
			e.getMessage();
		}
	}
	/**
	 * Creates a button that uses the font asset, with text size equal to its scaled height minus 5
	 * px. It is stored in editTextHT, but it is not an EditText, so save and createPng skip it.
	 */
	private void handleButtonImageView(JSONObject viewJO) {
		try{
			int x= viewJO.getInt("x");
			int y= viewJO.getInt("y");
			int w= viewJO.getInt("w");
			int h= viewJO.getInt("h");
			int []resultCoo = adaptCoordinateToScreen(x,y);
			int []resultDim = adaptCoordinateToScreen(w,h);
			String name= viewJO.getString("name");
			
			Button button = new Button(this);
			button.setTextColor((int)Library.convertColorStringToLong(viewJO.getString("fontColor")));
			button.setTypeface(Typeface.createFromAsset(this.getAssets(), "BLKCHCRY.TTF"));
			button.setBackgroundColor(0x00ffffff);
			button.setGravity(Gravity.CENTER);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, resultDim[1] - 5);
		    int numLines = 1;
		    if (viewJO.has("linesNumber"))
		    	numLines = viewJO.getInt("linesNumber");
		    if (viewJO.has("numberOfLines")){
		    	numLines = viewJO.getInt("numberOfLines");
		    }

		    button.setLines(numLines);
			button.setLayoutParams(new AbsoluteLayout.LayoutParams(resultDim[0], resultDim[1], resultCoo[0], resultCoo[1]));
			absoluteLayout.addView(button);
			this.editTextHT.put(name, button);
		} catch (Exception e) {
			e.getMessage();
		}
	}
	/**
	 * Draws an image stretched to its scaled box. Only the names "mail", "regalo" and "facebook"
	 * get click actions; other images do nothing when tapped.
	 */
	private void handleImage(JSONObject viewJO) {
		File dir = this.getFilesDir();

		try{
			
			int x= viewJO.getInt("x");
			int y= viewJO.getInt("y");
			int w= viewJO.getInt("w");
			int h= viewJO.getInt("h");
			int []resultCoo = adaptCoordinateToScreen(x,y);
			int []resultDim = adaptCoordinateToScreen(w,h);
			
			
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(resultDim[0], resultDim[1], resultCoo[0], resultCoo[1]));

			imageView.setImageDrawable(Drawable.createFromPath(dir+"/"+viewJO.getString("image")));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			absoluteLayout.addView(imageView);
			
			final String name= viewJO.getString("name");
			if (name.equals("mail")){
				imageView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view){
						// save returns false when every field is empty, and in that case it has
						// already removed the letter. The user gets an alert instead of a share.
						boolean notNull = save();
						if (!notNull){
							Library.securedAlert(Carte.this, getString(R.string.writeLetterBeforeSend));
						}
						else{
							String pngPath = createPng();
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("image/png");
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.meryChristmas));
							sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+pngPath));
							sendIntent.putExtra(Intent.EXTRA_TEXT, "");
							startActivity(sendIntent);
							try{
								// startActivity does not wait for the share to finish, so
								// "published" is stored as soon as the share chooser is launched.
								JSONObject letter = new JSONObject();
								if (idLetters.has(""+idLetter)){
									letter =idLetters.getJSONObject(""+idLetter);
								}
								letter.put("published", true);
								idLetters.put(""+idLetter, letter);
								FlashAccess.txtSaver(idLetters.toString(), getFilesDir()+"/idLetters.json");
							}catch(Exception e){
								e.getMessage();
							}
						}
					}
				});
			}
			
			if (name.equals("regalo")){
				imageView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// save's result is ignored here; the check is whether any letter is stored
						// at all. Request code 10 is matched in onActivityResult.
						save();
						if (idLetters.length()==0){
							Library.securedAlert(Carte.this, getString(R.string.nonHaiAncoraScrittoLettere));
						}
						else{
							Intent intent = new Intent(Carte.this, SavedCarte.class);
				        	startActivityForResult(intent, 10);
						}
						
					}
				});
			}
			
			if (name.equals("facebook")){
				imageView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						boolean res = save();
						if (!res){
							Library.securedAlert(Carte.this, getString(R.string.nonHaiAncoraScrittoLettere));
						}
						else{
							new  FacebookNameLoginWall().chooser(Carte.this, facebook);
						}
						
					}
				});
			}			

			
		} catch (Exception e) {
			e.getMessage();
		}
	}
	
	/**
	 * Hides the field cursors and renders absoluteLayout through its drawing cache. It then writes
	 * the PNG to a fixed path on external storage, restores the cursors and returns the path. A
	 * failed write is only printed, and the path is still returned.
	 */
	String createPng(){
		Enumeration<View> elements = this.editTextHT.elements();
		while (elements.hasMoreElements()) {
			View element = elements.nextElement();
			if (element instanceof EditText){
				EditText editText = (EditText)element;
				editText.setCursorVisible(false);
			}
		}

		absoluteLayout.setDrawingCacheEnabled(true);
		absoluteLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		absoluteLayout.buildDrawingCache(true);
		// The bitmap is taken before the cache is disabled, because disabling the cache releases
		// it.
		Bitmap b = Bitmap.createBitmap(absoluteLayout.getDrawingCache());
		absoluteLayout.setDrawingCacheEnabled(false); 

		
		File sdCard = Environment.getExternalStorageDirectory();

		String path = sdCard + "/Android/data/"+getPackageName()+"/";
		File dir = new File (path);
		dir.mkdirs();
		try{
			// The .nomedia marker keeps the media scanner from listing this folder; a failure to
			// create it is ignored.
			new File(path+".nomedia").createNewFile();
		}catch(Exception e){}
		File file = new File(path+"SantaClausLetter.png");
		try {
			  // Deleting first means each share overwrites the previous image.
			  file.delete();
			  file.createNewFile();
		      try (FileOutputStream ostream = new FileOutputStream(file)) {
		          b.compress(Bitmap.CompressFormat.PNG, 100, ostream);
		      }
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
        absoluteLayout.invalidate();
			elements = this.editTextHT.elements();
			while (elements.hasMoreElements()) {
				View element = elements.nextElement();
				if (element instanceof EditText){
					EditText editText = (EditText)element;
					editText.setCursorVisible(true);
				}
			}
			
			return path+"SantaClausLetter.png";
	}
	/**
	 * Consumes only the back key and asks for confirmation; every other key returns false so the
	 * default handling applies.
	 */
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result=false;
	   if (keyCode == KeyEvent.KEYCODE_BACK){
		   AlertDialog.Builder ad = new AlertDialog.Builder(this);
		   ad.setTitle(getString(R.string.app_name));
		   ad.setMessage(getString(R.string.WantExit));
		   ad.setPositiveButton("Ok",new DialogInterface.OnClickListener(){
			   @Override
			   public void onClick(DialogInterface dialog,int which){
				   // Calling onPause here runs save before the activity finishes and the process
				   // exits.
				   onPause();
				   setResult(1);
				   finish();
				   System.exit(0);
				
				   
			   }
		   });
		   ad.setNegativeButton(getString(R.string.cancel), null);
		   ad.show(); 
			result = true;
		}  
		return result;
	}
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	
	
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	 // Code 123456 is handed to the Facebook client. For code 10 from SavedCarte, any result
    	 // other than -10 is the id of the letter to open, and -10 keeps the current letter.
    	 if( requestCode == 123456 ) {
    		 facebook.authorizeCallback(requestCode, resultCode, data);
    	 }
    	 else if(requestCode==10){
    		 if (resultCode!=-10){
    			 init(resultCode);
    		 }
    	 }
    	
    }
    
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every showing, with items whose ids 1 (new letter) and 2
		// (tutorial) are handled in onOptionsItemSelected.
		menu.clear();	
		menu.add(0, NEWCARD, 80, getString(R.string.newLetterToSanta));
		menu.add(0, TUTORIAL, 81, getString(R.string.tutorial));
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
	    	case NEWCARD:
	    		save();
	    		// The counter is incremented and stored before init. For example, a counter of 4
	    		// becomes 5 and init(5) opens empty fields, since idLetters has no "5".
	    		int id=ConfigurationPreferences.getMe().getGenericIntPreferences("lastIdLetterCreated");
	    		ConfigurationPreferences.getMe().setGenericIntPreferences("lastIdLetterCreated",id+1);
	    		init(id+1);
	    		break;
	    	case TUTORIAL:
	    		startActivityForResult(new Intent(this, MyWebView.class), 2);
	    		break;
	     }
	    return true;
		}
	
	/**
	 * Copies every EditText into the object for idLetter, reusing an existing object so
	 * "published" survives, and rewrites the file after each field. If all fields are empty, the
	 * letter is removed and false is returned. Otherwise lastIdLetterUsed is stored so the next
	 * start reopens this letter.
	 */
	boolean save(){
		Enumeration<String> keys = this.editTextHT.keys();
		boolean empty=true;
		while(keys.hasMoreElements()){
			String key = keys.nextElement();
			View view =editTextHT.get(key);
			if (view instanceof EditText){
				EditText editText =(EditText)view;
				String string = editText.getText().toString();
			    try {
					JSONObject letter  = new JSONObject();
					if (idLetters.has(""+idLetter)){
						letter =idLetters.getJSONObject(""+idLetter);
					}
					letter.put(key,string);
					if (string!=null && string.length()>0){
						empty = false;
					}
					idLetters.put(""+idLetter, letter);
					FlashAccess.txtSaver(idLetters.toString(), this.getFilesDir()+"/idLetters.json");
				} catch (Exception e){
					e.getMessage();
				}
			}
		}
		if (empty){
			idLetters.remove(""+idLetter);
			FlashAccess.txtSaver(idLetters.toString(), this.getFilesDir()+"/idLetters.json");
			return false;
		}
		else{
			lastIdLetterUsed=idLetter;
			ConfigurationPreferences.getMe().setGenericIntPreferences("lastIdLetterUsed",lastIdLetterUsed);
			return true;
		}
	}
	@Override
	protected void onPause() {
		// Saving on every pause keeps typed text when the screen is left.
		save();
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the view named "date" to hide the soft keyboard. The layout is
		// expected to contain that name, since Hashtable.get returns null otherwise.
		imm.hideSoftInputFromWindow(this.editTextHT.get("date").getWindowToken(), 0);
	}
	

  	
}
