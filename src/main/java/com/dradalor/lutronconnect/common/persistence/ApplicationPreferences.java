/*
 * Stores app-wide settings in the app's default SharedPreferences through static getters and
 * setters, and the class cannot be instantiated. Each call fetches the preferences again from the
 * application context. Every setter writes with apply(), which updates the in-memory values at
 * once and writes to disk in the background. Readers fall back to false, 0, null or the devices
 * tab when a key is absent. The change-photo flag is kept per system by prefixing its key with the
 * system ID.
 */
package com.dradalor.lutronconnect.common.persistence;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.common.enums.HomeScreenTabType;

/**
 * Preferences that apply to the entire app
 */
public class ApplicationPreferences {
	/**
	 * Keys used by more than one accessor; the demo-mode, demo-favorites and access-token keys are
	 * inline literals further down.
	 */
	private static final String WIDGET_DISABLED = "widgetDisabled";
	private static final String CHANGE_PHOTO_VISIBILITY = "change_photo_visible";
	private static final String MAP_ZOOM = "map_zoom";
	private static final String HOMESCREEN_TAB = "homescreen_tab";
	private static final String USAGE_DATA_PENDING = "usage_data_pending";

	private ApplicationPreferences()
	{
	}

	/**
	 * Looked up on every call rather than cached, so ConnectApplication's context must be
	 * available whenever any accessor runs.
	 */
	private static SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(ConnectApplication.getContext());
	}

	private static SharedPreferences.Editor getSharedPreferencesEditor() {
		return getSharedPreferences().edit();
	}

	public static void setMapZoom(float value) {
		SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor();
		sharedPreferencesEditor.putFloat(MAP_ZOOM, value);
		sharedPreferencesEditor.apply();
	}

	public static float getMapZoom(){
		// Returns 0 when no zoom has been saved.
		return getSharedPreferences().getFloat(MAP_ZOOM, 0);
	}

	public static boolean getChangePhotoButtonState(final int systemId) {
		// The key is the ID followed by the suffix, so system 7 reads "7change_photo_visible"; the
		// button is hidden by default.
		return getSharedPreferences().getBoolean(systemId + CHANGE_PHOTO_VISIBILITY, false);
	}

	public static void setChangePhotoButtonState(final int systemId, final boolean buttonState) {
		SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor();
		sharedPreferencesEditor.putBoolean(systemId + CHANGE_PHOTO_VISIBILITY, buttonState);
		sharedPreferencesEditor.apply();
	}

	public static boolean isWidgetDisabled() {
		return getSharedPreferences().getBoolean(WIDGET_DISABLED, false);
	}

	public static void setWidgetDisabled(boolean isDisabled) {
		SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor();
		sharedPreferencesEditor.putBoolean(WIDGET_DISABLED, isDisabled);
		sharedPreferencesEditor.apply();
	}

	/**
	 * Package-private, unlike the other setters, so only code in this package can switch demo
	 * mode.
	 */
	static void setDemoMode(boolean value){
		SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor();
		sharedPreferencesEditor.putBoolean("is_demo_mode_activated", value);
		sharedPreferencesEditor.apply();
	}

	public static boolean isDemoMode(){
		return getSharedPreferences().getBoolean("is_demo_mode_activated", false);
	}

	public static void setHWDemoFavorites(boolean value){
		SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor();
		sharedPreferencesEditor.putBoolean("hw_demo_favorites_set", value);
		sharedPreferencesEditor.apply();
	}

	public static boolean isHWDemoFavoritesSet(){
		return getSharedPreferences().getBoolean("hw_demo_favorites_set", false);
	}

	public static void setRA2DemoFavorites(boolean value){
		SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferencesEditor();
		sharedPreferencesEditor.putBoolean("ra2_demo_favorites_set", value);
		sharedPreferencesEditor.apply();
	}

	public static boolean isRA2DemoFavoritesSet(){
		return getSharedPreferences().getBoolean("ra2_demo_favorites_set", false);
	}

	public static String getAccessToken() {
		// Null when no token has been stored.
		return getSharedPreferences().getString("access_token", null);
	}

	public static void storeAccessToken(final String accessToken) {
		getSharedPreferences()
				.edit()
				.putString("access_token", accessToken)
				.apply();
	}

	public static HomeScreenTabType getHomePageSavedTab() {
		SharedPreferences preferences = getSharedPreferences();
		// Falls back to the devices tab's numeric value when nothing is saved, then maps the
		// stored int back to a tab type.
		int integerSelectedTab =
				preferences.getInt(HOMESCREEN_TAB, HomeScreenTabType.DEVICES.getValue());
		return HomeScreenTabType.lookup(integerSelectedTab);
	}

	public static void setHomeScreenTabType(HomeScreenTabType homeScreenTabType) {
		// Saves the tab's numeric value, the same form getHomePageSavedTab reads back.
		getSharedPreferences()
				.edit()
				.putInt(HOMESCREEN_TAB, homeScreenTabType.getValue())
				.apply();
	}

	/**
	 * Stores the passed flag unchanged under the pending key; reads default to false when it was
	 * never written.
	 */
	public static void setUsageDataConsentPending(boolean canSendUsageData) {
		getSharedPreferences()
				.edit()
				.putBoolean(USAGE_DATA_PENDING, canSendUsageData)
				.apply();
	}

	public static boolean isUsageDataConsentPending() {
		return getSharedPreferences().getBoolean(USAGE_DATA_PENDING, false);
	}
}
