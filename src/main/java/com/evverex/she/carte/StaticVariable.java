/*
 * Holds app-wide settings in static fields and moves them through an activity state Bundle.
 * saveState copies the scalar fields and the avatar JSON text into a new Bundle, and writes carta
 * to carta.json in a per-card folder on external storage; restoreState reads them back. Both build
 * that folder from PACKAGE_NAME and cardName, which is why restoreState sets cardName first.
 */
package com.evverex.she.carte;

import android.os.Bundle;
import android.os.Environment;

import java.io.File;

import org.json.JSONObject;

public class StaticVariable {

	public static ConfigurationPreferences configuration;
	public static String appId, _name, cardName, admobId;
	public static boolean adsBanner, limitedEdition;
	public static int rawMp3, bundleZip;
	public static JSONObject avatar, carta;
		
    public static Bundle saveState(String PACKAGE_NAME) {
        Bundle ob=new Bundle();
        ob.putString("appId",appId);
        ob.putString("_name",_name);
        // avatar is stored as text and skipped when null; on restore, a failed parse leaves the
        // current avatar in place.
        if(avatar!=null) ob.putString("avatar",avatar.toString());
        ob.putBoolean("adsBanner",adsBanner);
        ob.putInt("bundleZip",bundleZip);
        ob.putBoolean("limitedEdition",limitedEdition);
        ob.putInt("rawMp3",rawMp3);
        ob.putString("cardName",cardName);
        
        if(carta!=null) {
	        File dir=new File(Environment.getExternalStorageDirectory()+"/Android/data/"+PACKAGE_NAME+"/files/"+cardName+"/");
	        FlashAccess.txtSaver(carta.toString(),dir+"/carta.json");
        }
        return ob;
    }
    
    public static void restoreState(Bundle ob,String PACKAGE_NAME) {
        appId=ob.getString("appId");
        _name=ob.getString("_name");
        try {
        	avatar=new JSONObject(ob.getString("avatar"));
        } catch (Exception e) {
        }
        adsBanner=ob.getBoolean("adsBanner");
        bundleZip=ob.getInt("bundleZip");
        limitedEdition=ob.getBoolean("limitedEdition");
        rawMp3=ob.getInt("rawMp3");
        cardName=ob.getString("cardName");
        
        try {
	        File dir=new File(Environment.getExternalStorageDirectory()+"/Android/data/"+PACKAGE_NAME+"/files/"+cardName+"/");
	        carta=new JSONObject(FlashAccess.txtLoader(dir+"/carta.json"));
        } catch (Exception e) {
        }

    	
    }
}
