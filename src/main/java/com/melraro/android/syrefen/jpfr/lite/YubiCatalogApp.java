/*
 * Application subclass that supplies build-specific configuration to YubiApplication. Each getter
 * reads a string resource and returns it as text, parses it as a boolean, int or Uri, or passes it
 * through YubiEncDecManager.decriptString. No value is cached, so every call reads the resources
 * again. At startup, multidex is installed when the base context attaches. onCreate then sets up
 * SettingManager and YubiEncDecManager and writes the first-boot preference.
 */
package com.melraro.android.syrefen.jpfr.lite;

import android.content.Context;
import android.net.Uri;
import android.support.multidex.MultiDex;

import com.melraro.android.syrefen.lib.encript.YubiEncDecManager;
import com.melraro.android.syrefen.lib.file.AppStorage;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.melraro.android.syrefen.lib.settings.SettingManager;
import com.melraro.android.syrefen.lib.settings.YubiApplication;

public class YubiCatalogApp extends YubiApplication {

	@Override
	protected void attachBaseContext(Context base) {
	    super.attachBaseContext(base);
	    // MultiDex.install runs here, before onCreate, so that classes in secondary dex files can
	    // be loaded by the startup code that follows.
	    MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		SettingManager.CreateInstance(this);
		YubiEncDecManager.init();

		// This runs on every process start, so the first-boot preference is set back to true each
		// time the application object is created.
		AppPreferences.SetFirstBoot(true);
	}

	@Override
	public void onTerminate() {
		// The temporary image file is deleted before the superclass teardown runs.
		AppStorage.deleteTemporaryImageFile(this);
		super.onTerminate();
	}

	@Override
	public String getContentID() {
		return getResources().getString(R.string.CONTENTS_ID);
	}

	@Override
	public String getApplicationID() {
		return getResources().getString(R.string.APPLICATION_ID);
	}

	@Override
	public boolean isSoftwareUpgrade() {
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other text,
		// including an empty resource, gives false.
		return Boolean.parseBoolean(getResources().getString(R.string.FREE_VERSION));
	}

	@Override
	public boolean isFreeVersion() {
		return Boolean.parseBoolean(getResources().getString(R.string.FREE_VERSION));
	}

	@Override
	public Uri getUpgardeURI() {
		// Uri.parse does not validate its input, so malformed resource text still produces a Uri
		// object.
		return Uri.parse(getResources().getString(R.string.UPGARADE_URI));
	}

	@Override
	public int getGrowthPushAplicationId() {
		// Integer.parseInt throws NumberFormatException if the resource is empty or not a decimal
		// integer. Unlike getPartyTrackIDAsInt, this getter has no fallback value.
		return Integer.parseInt(getResources().getString(R.string.GROWTH_PUSH_APPLICATION_ID));
	}

	@Override
	public String getGrowthSecretKey() {
		// The raw resource text is returned only after YubiEncDecManager.decriptString transforms
		// it. The next five getters follow the same pattern with other resources.
		String result = YubiEncDecManager.decriptString(getResources().getString(R.string.GROWTH_PUSH_SECRET_KEY));
		return result;
	}

	@Override
	public String getGcmId() {
		String result = YubiEncDecManager.decriptString(getResources().getString(R.string.GCM_API_KEY));
		return result;
	}

	@Override
	public String getS3AccessId() {
		String result = YubiEncDecManager.decriptString(getResources().getString(R.string.S3_ACCESS_KEY_ID));
		return result;
	}

	@Override
	public String getS3SecretKey() {
		String result = YubiEncDecManager.decriptString(getResources().getString(R.string.S3_SECRET_KEY));
		return result;
	}

	@Override
	public String getS3BucketName() {
		String result = YubiEncDecManager.decriptString(getResources().getString(R.string.S3_BUCKET_NAME));
		return result;
	}

	@Override
	public String getS3ObjectKey() {
		String result = YubiEncDecManager.decriptString(getResources().getString(R.string.S3_OBJECT_KEY));
		return result;
	}

	@Override
	public boolean isShowFastView() {
		return Boolean.parseBoolean(getResources().getString(R.string.SYREFEN_TOP_SHOW_INFO));
	}

	@Override
	public String getGATrackingID() { return getResources().getString(R.string.GOOGLE_ANALYTICS_TRACKING_ID); }

	@Override
	public boolean isFacebookAdEnable() { return Boolean.parseBoolean(getResources().getString(R.string.FACEBOOK_AD_FLG)); }

	@Override
	public String getFacebookAdAppID() { return getResources().getString(R.string.FACEBOOK_AD_APP_ID); }

	@Override
	public boolean isPartyTrackEnable() { return Boolean.parseBoolean(getResources().getString(R.string.PARTY_TRACK_FLG)); }

	@Override
	public int getPartyTrackIDAsInt() {
		String idStr = getResources().getString(R.string.PARTY_TRACK_APP_ID);
		// The result is -1 whenever the ID is absent or unparsable. An empty resource returns at
		// once, and text such as "12a" makes parseInt throw, which leaves -1. Text such as "4021"
		// returns 4021.
		int idInt = -1;
		if(idStr == null || idStr.equals("")) return idInt;
		try {
			idInt = Integer.parseInt(getResources().getString(R.string.PARTY_TRACK_APP_ID));
		} catch (NumberFormatException ne) {}
		return idInt;
	}

	@Override
	public String getPartyTrackKey() { return getResources().getString(R.string.PARTY_TRACK_APP_KEY); }

}
