/*
 * Prepares the application process and hands out build-specific settings kept in string resources.
 * attachBaseContext installs MultiDex. onCreate builds the settings manager, runs the encryption
 * helper's init and sets the first-boot flag, and onTerminate removes temporary image files. Every
 * getter rereads its resource: IDs and keys are returned as stored, flags are parsed as booleans
 * and numeric IDs as ints. The GrowthPush secret, the GCM key and the S3 values are decoded
 * through YubiEncDecManager.decriptString.
 */
package com.syrefen.you.en;

import android.content.Context;
import android.net.Uri;
import android.support.multidex.MultiDex;

import com.melraro.android.syrefen.lib.encript.YubiEncDecManager;
import com.melraro.android.syrefen.lib.file.AppStorage;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.melraro.android.syrefen.lib.settings.SettingManager;
import com.melraro.android.syrefen.lib.settings.YubiApplication;

/**
 * <B>YubiCatalogApp.java</B><br>
 * アプリケーションのメイン<br>
 * 
 */
public class YubiCatalogApp
	extends YubiApplication
{
	@Override
    protected void attachBaseContext(Context base) {
        // Attaching the base context has to come first, because MultiDex.install uses this
        // application as its context.
        super.attachBaseContext(base);
        // Secondary dex files must be loaded at this point, before onCreate or any class they
        // contain is used.
        MultiDex.install(this);
    }

	@Override
    public void onCreate()
    {
		super.onCreate();
		// まず設定管理クラスを初期化
		SettingManager.CreateInstance(this);
		// 暗号化処理の初期化
		YubiEncDecManager.init();
		// 初回起動フラグを設定
		AppPreferences.SetFirstBoot(true);
    }
	
    /*
     * 終了時処理
     * 
     */
    @Override
    public void onTerminate()
    {
    	//AppStorageクラスから一時イメージファイルを削除
    	AppStorage.deleteTemporaryImageFile(this);
    	// Production devices never receive onTerminate, only emulated processes do, so the
    	// temporary images may outlive the process.
    	super.onTerminate();
    }
	
    /**
     * コンテンツIDを取得
     */
	@Override
	public String getContentID()
	{
		return this.getResources().getString(R.string.CONTENTS_ID);
	}

	/**
	 * アプリケーションIDを取得
	 */
	@Override
	public String getApplicationID()
	{
		return this.getResources().getString(R.string.APPLICATION_ID);
	}
	
	/**
	 * UserInerfaceBuilder用コンテキストアプリ種別取得
	 * @return FREE_VERSION設定値
	 */
	@Override
	public boolean isSoftwareUpgrade()
	{
		// Shares the FREE_VERSION resource with isFreeVersion, so both methods give the same
		// answer.
		String flag = this.getResources().getString(R.string.FREE_VERSION);
		// Boolean.parseBoolean returns true only for "true" ignoring case: "TRUE" gives true,
		// while "1" or "" give false.
		return Boolean.parseBoolean(flag);
	}
	
	/**
	 * UserInerfaceBuilder用コンテキストアプリ種別取得
	 * @return フリーバージョンの場合：true
	 */
	@Override
	public boolean isFreeVersion()
	{
		String flag = this.getResources().getString(R.string.FREE_VERSION);
		return Boolean.parseBoolean(flag);
	}
	
	/**
	 * アップグレード先URIを取得
	 * @return アップグレード先URI
	 */
	@Override
	public Uri getUpgardeURI()
	{
		// Uri.parse performs no validation, so a badly formed string still returns a Uri.
		return Uri.parse(this.getResources().getString(R.string.UPGARADE_URI));
	}

	/**
	 * Growthpushアプリ固有ID取得
	 * @return Growthpushアプリ固有のID
	 */
	@Override
	public int getGrowthPushAplicationId()
	{
		// An empty or non-numeric resource makes Integer.parseInt throw NumberFormatException to
		// the caller.
		return Integer.parseInt(this.getResources().getString(R.string.GROWTH_PUSH_APPLICATION_ID));
	}
	
	/**
	 * Growthpushアプリ固有SECRETID取得
	 * @return Growthpushアプリシークレット文字列
	 */
	@Override
	public String getGrowthSecretKey()
	{
		// decriptString runs on every call, and its result is not stored.
		String result =YubiEncDecManager.decriptString(this.getResources().getString(R.string.GROWTH_PUSH_SECRET_KEY));
		return result;
	}
	
	/**
	 * GCM通知登録API_KEY取得
	 * @return GCM_ID
	 */
	@Override
	public String getGcmId()
	{
		String result =YubiEncDecManager.decriptString(this.getResources().getString(R.string.GCM_API_KEY));
		return result;
	}
	

	/**
	 * S3のアクセスIDを取得
	 */
	@Override
	public String getS3AccessId()
	{
		String result = YubiEncDecManager.decriptString(getResources().getString(R.string.S3_ACCESS_KEY_ID));
		return result;
	}

	/**
	 * S3のシークレットIDを取得
	 */
	@Override
	public String getS3SecretKey()
	{
		String result = YubiEncDecManager.decriptString(getResources().getString(R.string.S3_SECRET_KEY));
		return result;
	}

	/**
	 * S3のバケット名を取得
	 */
	@Override
	public String getS3BucketName()
	{
		String result = YubiEncDecManager.decriptString(getResources().getString(R.string.S3_BUCKET_NAME));
		return result;
	}

	/**
	 * S3のオブジェクトキーを取得
	 */
	@Override
	public String getS3ObjectKey()
	{
		String result = YubiEncDecManager.decriptString(getResources().getString(R.string.S3_OBJECT_KEY));
		return result;
	}

	/**
	 * 表示するテンプレート切り替え
	 * @return SYREFEN_TOP_SHOW_INFO設定値
	 */
	@Override
	public boolean isShowFastView()
	{
		return Boolean.parseBoolean(getResources().getString(R.string.SYREFEN_TOP_SHOW_INFO));
	}

	/**
	 * GoogleAnalytics使用時のID取得
	 * @return ID文字列
	 */
	@Override
	public String getGATrackingID()
	{
		return this.getResources().getString(R.string.GOOGLE_ANALYTICS_TRACKING_ID);
	}

	/**
	 * FacebookAdSDK利用フラグ
	 */
	@Override
	public boolean isFacebookAdEnable()
	{
		String flag = this.getResources().getString(R.string.FACEBOOK_AD_FLG);
		return Boolean.parseBoolean(flag);
	}

	/**
	 * FacebookAdApplicationID
	 */
	@Override
	public String getFacebookAdAppID()
	{
		return this.getResources().getString(R.string.FACEBOOK_AD_APP_ID);
	}

	/**
	 * Party Track使用 true:使用・false:未使用
	 * @return true:使用・false:未使用
	 */
	@Override
	public boolean isPartyTrackEnable() {
		String flag = this.getResources().getString(R.string.PARTY_TRACK_FLG);
		return Boolean.parseBoolean(flag);
	}

	/**
	 *PartyTrackID
	 * @return int型のID（未設定・不正値の場合は-1）
	 */
	@Override
	public int getPartyTrackIDAsInt() {
		String idStr= this.getResources().getString(R.string.PARTY_TRACK_APP_ID);
		int idInt = -1;
		// With an empty value, parsing is skipped and -1 is returned.
		if(idStr != null && !idStr.equals("") )
		{
			try
			{
				// The resource is fetched a second time here; "777" gives 777, while a value like
				// "7x" throws, is caught and leaves -1.
				idInt = Integer.parseInt(this.getResources().getString(R.string.PARTY_TRACK_APP_ID));
			}catch(NumberFormatException nfe){}
		}
		return idInt;
	}

	/**
	 *PartyTrackKey
	 * @return String型のKey
	 */
	@Override
	public String getPartyTrackKey() {
		return this.getResources().getString(R.string.PARTY_TRACK_APP_KEY);
	}
}
