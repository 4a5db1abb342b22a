/*
 * Stores the app's settings in the private shared-preferences file "Conf" and offers typed getters
 * and setters for fixed keys, plus generic boolean, int and string accessors for keys the caller
 * chooses. The first instance built is registered in StaticVariable.configuration, and getMe hands
 * that instance to the rest of the app, so a constructor must run before getMe is used. Each
 * setter opens its own Editor and calls commit, so every write is stored synchronously before it
 * returns and nothing is batched across calls.
 */
package com.evverex.she.carte;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class ConfigurationPreferences {
	/**
	 * Backing store opened in the constructor; every getter reads from it and every setter writes
	 * through it.
	 */
	SharedPreferences preferences;

	public ConfigurationPreferences(Context ctx){
		// Only the first instance is registered; later instances work on the same "Conf" store,
		// but getMe keeps returning the first one.
		if (StaticVariable.configuration == null)
			StaticVariable.configuration = this;
		this.preferences = ctx.getSharedPreferences("Conf",
				Context.MODE_PRIVATE);
	}
	
	public static ConfigurationPreferences getMe(){
		return StaticVariable.configuration;
	}
	
	public boolean getFirstConnection() {
		// A key never written reads as true, so a fresh install reports a first connection until
		// setFirstConnection stores false.
		boolean first = preferences.getBoolean("FirstConnection", true);
		return first;
	}
	
	/**
	 * One-way flag: this class can only store false here, never put it back to true.
	 */
	public void setFirstConnection() {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putBoolean("FirstConnection", false);
		preferences_editor.commit();
	}
	
	public String getFacebookAuthToken() {
		// An empty string means no token is stored; callers test for length zero rather than for
		// null.
		return preferences.getString("facebookAuthToken", "");
	}
	
	public void setFacebookToken(String facebookAuthToken) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("facebookAuthToken",facebookAuthToken);
		preferences_editor.commit();
	}
	
	public int getAvatar() {
		return preferences.getInt("avatar", 0);
	}
	
	public void setAvatar(int avatar) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putInt("avatar",avatar);
		preferences_editor.commit();
	}
	
	public boolean getGenericBooleanPreferences(String preferenceKey) {
		// A missing key reads as false.
		return preferences.getBoolean(preferenceKey, false);
	}
	
	public void setGenericBooleanPreferences(String preferenceKey,boolean value) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putBoolean(preferenceKey,value);
		preferences_editor.commit();
	}
	
	public int getGenericIntPreferences(String preferenceKey) {
		// Unlike the named int getters, which default to 0, a missing key here yields 2.
		return preferences.getInt(preferenceKey, 2);
	}
	
	public void setGenericIntPreferences(String preferenceKey,int value) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putInt(preferenceKey,value);
		preferences_editor.commit();
	}
	
	public String getGenericStringPreferences(String preferenceKey) {
		// A missing key yields null, whereas the named string getters return "".
		return preferences.getString(preferenceKey, null);
	}
	
	public void setGenericStringPreferences(String preferenceKey,String value) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString(preferenceKey, value);
		preferences_editor.commit();
	}
	
	public String getFacebookName() {
		return preferences.getString("facebookName", "");
	}
	
	public void setFacebookName(String facebookName) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("facebookName",facebookName);
		preferences_editor.commit();
	}
	
	public void setWarningLabel(String label) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("warningLabel",label);
		preferences_editor.commit();
	}

	public void setWarningIcon(String icon) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("warningIcon",icon);
		preferences_editor.commit();
	}
	
	public String getWarningLabel(){
		return preferences.getString("warningLabel","");
	}
	
	public String getWarningIcon(){
		return preferences.getString("warningIcon","");
	}
	
	public void setSpeedLimitLabel(String label) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("SpeedLimitLabel",label);
		preferences_editor.commit();
	}

	public void setSpeedLimitIcon(String icon) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("SpeedLimitIcon",icon);
		preferences_editor.commit();
	}
	
	public String getSpeedLimitLabel(){
		return preferences.getString("SpeedLimitLabel","");
	}
	
	public String getSpeedLimitIcon(){
		return preferences.getString("SpeedLimitIcon","");
	}
	
	public int getSessionId() {
		// A missing id reads as 0; FacebookNameLoginWall increments it after each successful
		// sign-in, so the first sign-in stores 1.
		return preferences.getInt("SessionId",0);
	}
	
	public void setSessionId(int sessionId) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putInt("SessionId",sessionId);
		preferences_editor.commit();
	}
	
	public String getVersion() {
		return preferences.getString("Version","");
	}
	
	public void setVersion(String version) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("Version",version);
		preferences_editor.commit();
	}
	
	public boolean getGranSasso() {
		// Same pattern as FirstConnection: it defaults to true and setGranSasso can only store
		// false.
		return preferences.getBoolean("GranSasso",true);
	}
	
	public void setGranSasso() {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putBoolean("GranSasso",false);
		preferences_editor.commit();
	}
	
	public String getUniqueIdentifier(){
		// Returns null when never set, so an unset identifier can be told apart from an empty one.
		return preferences.getString("UniqueIdentifier", null);
	}
	
	public void setUniqueIdentifier(String UniqueIdentifier){
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("UniqueIdentifier",UniqueIdentifier);
		preferences_editor.commit();
	}
}
