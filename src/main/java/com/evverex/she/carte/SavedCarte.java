/*
 * Lists the letters saved in idLetters.json, which it loads into the shared Carte.idLetters,
 * showing each letter's text (or its date when the text is empty) and an icon if it is published.
 * A tap ends the activity with that letter's key as the result code, and the back key ends it with
 * -10. A confirmed long press deletes the letter from the JSON, rewrites the file and drops the
 * row. vectorKeys and the adapter hold keys and texts at matching indices.
 */
package com.evverex.she.carte;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

public class SavedCarte extends BaseActivity {
    private LinearLayout global;
    private ListView listView;
    private Iterator<String> keys;
    private int recordCount;
    private Vector<String> vectorKeys;
    private CustomArrayAdapter arrayAdapter;
    
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        global=new LinearLayout(this);
        global.setOrientation(LinearLayout.VERTICAL);
        global.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        global.setBackgroundColor(0xfff4f7fb);

        listView=new ListView(this);
        listView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
        listView.setBackgroundColor(0xfff4f7fb);
        listView.setCacheColorHint(0);
        
        global.addView(listView);
        setContentView(global);

        try {
        	// A missing or unreadable file falls back to an empty object, so the list simply has
        	// no rows.
        	Carte.idLetters=new JSONObject(FlashAccess.txtLoader(getFilesDir()+"/idLetters.json"));
        } catch (Exception e) {
        	Carte.idLetters=  new JSONObject();
        }
        recordCount=Carte.idLetters.length();
        keys=Carte.idLetters.keys();
        vectorKeys=new Vector<String>();
        Vector<String> vector=new Vector<String>();
        arrayAdapter=new CustomArrayAdapter(this,1,vector);
        
        // One pass over the key iterator fills vectorKeys and the adapter at the same index a.
        for(int a=0;a<recordCount;a++) {
        	String value=null;
        	boolean published=false;
            try {
    	        String key=keys.next();
    	        vectorKeys.add(key);
				value=Carte.idLetters.getJSONObject(key).optString("letter");
				// optString yields an empty string for a missing field, so a letter with no text
				// is labelled by its date instead.
				if(value==null||value.length()==0) value=Carte.idLetters.getJSONObject(key).optString("date");
				published=Carte.idLetters.getJSONObject(key).optBoolean("published");
			} catch (Exception e) {
			}
    		arrayAdapter.insert(value,a,published);
        }
        
        listView.setAdapter(arrayAdapter);
        listView.setSelector(R.drawable.setting_button);
        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
            	// the chosen letter's key is returned as the result code
            	int result=Integer.parseInt(vectorKeys.elementAt((int)id));
                setResult(result);
                finish();
            }
        });
        
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id) {
		        AlertDialog.Builder alert_box = new AlertDialog.Builder(SavedCarte.this);
		        alert_box.setTitle(getString(R.string.app_name));
		        alert_box.setMessage(getString(R.string.vuoiRimuovereLaLettera));
		        alert_box.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			        	public void onClick(DialogInterface dialog, int which) {
			        		// The key is read and removed from the JSON before vectorKeys drops
			        		// it, because after vectorKeys.remove the same index points at the
			        		// next letter's key.
			        		Carte.idLetters.remove(vectorKeys.elementAt((int)id));
			        		FlashAccess.txtSaver(Carte.idLetters.toString(), getFilesDir()+"/idLetters.json");
			        		// These removals change the adapter's own vectors without going
			        		// through ArrayAdapter's methods, hence the explicit
			        		// notifyDataSetChanged once both lists have shrunk.
			        		arrayAdapter.remove((int)id);
			        		vectorKeys.remove((int)id);
			        		arrayAdapter.notifyDataSetChanged();
			        		listView.invalidate();
			            }
		        	}
		        );
		        alert_box.setNegativeButton(getString(R.string.cancel), null);
		        alert_box.show();
        		return true;
            }
        });

    }

    /**
     * Back sets result code -10 so the caller can tell no letter was chosen; every other key
     * returns false unhandled.
     */
    public boolean onKeyDown (int keyCode, KeyEvent event) {
    	if(keyCode==KeyEvent.KEYCODE_BACK) {
            setResult(-10);
            finish();
            return true;
    	}
    	return false;
    }
    
    
    /**
     * Keeps row texts in the same vector passed to the ArrayAdapter constructor, plus a parallel
     * publisheds vector, so position i in one pairs with position i in the other.
     */
    private class CustomArrayAdapter extends ArrayAdapter<String>{
        Vector<String> string;
        Vector<Boolean> publisheds;

    	public CustomArrayAdapter(Context context,int textViewResourceId,Vector<String> array) {
			super(context,textViewResourceId,array);
			string=array;
			publisheds=new Vector<Boolean>();
		}

		public void insert(String object,int pos,boolean published) {
			string.insertElementAt(object,pos);
			publisheds.insertElementAt(published,pos);
		}

		public void remove(int pos) {
			string.remove(pos);
			publisheds.remove(pos);
		}

		public void removeAll() {
			string.removeAllElements();
		}
    
    	/**
    	 * Builds a fresh row on every call instead of reusing convertView, and loads the font from
    	 * assets each time.
    	 */
    	public View getView(int position,View convertView,ViewGroup parent) {
	    	LinearLayout linlay=new LinearLayout(SavedCarte.this);
	    	linlay.setOrientation(LinearLayout.HORIZONTAL);
	    	linlay.setGravity(Gravity.CENTER_VERTICAL);
	    	linlay.setPadding(5,5,5,5);
	    	
	    	ImageView pub=new ImageView(SavedCarte.this);
	    	pub.setImageResource(R.drawable.icon);
	    	pub.setLayoutParams(new LayoutParams(64,64));
	    	pub.setPadding(0,0,20,0);
	    	linlay.addView(pub);
	    	// INVISIBLE rather than GONE keeps the icon's slot, so the text of published and
	    	// unpublished letters starts at the same x.
	    	if(!publisheds.elementAt(position)) pub.setVisibility(ImageView.INVISIBLE);
	    	
	    	TextView letter=new TextView(SavedCarte.this);
	    	letter.setLines(3);
	    	letter.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	    	letter.setText(string.elementAt(position));
	    	letter.setTextSize(15);
	    	letter.setTextColor(0xff074f7b);
	    	letter.setTypeface(Typeface.createFromAsset(getAssets(), "BLKCHCRY.TTF"));
	    	// 0xffffff has alpha 0, so the text background is fully transparent and the row shows
	    	// the list colour.
	    	letter.setBackgroundColor(0xffffff);
	    	linlay.addView(letter);
	    	
	        return linlay;
    	}
    }

}
