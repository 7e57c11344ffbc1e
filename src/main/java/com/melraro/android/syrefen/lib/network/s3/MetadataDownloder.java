/*
 * An Android loader that fetches only the metadata of one S3 object, named by the bundle's
 * S3_OBJECT_KEY entry. Credentials and bucket name come from the application settings. The result
 * is a map with a single entry, keyed by the object key; on any failure, including a missing
 * bucket, the value is null and the exception is kept for getLastException. Stopping the loader
 * cancels the load instead of letting it finish.
 */
package com.melraro.android.syrefen.lib.network.s3;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.melraro.android.syrefen.lib.settings.SettingManager;

import java.util.HashMap;
import java.util.Map;

/**
 * S3メタデータ取得専用モジュール.
 * 
 */
public class MetadataDownloder extends AsyncTaskLoader<Map<String, ObjectMetadata>> {

	/**
	 * Bucket内のObjectキー
	 **/
	public final static String S3_OBJECT_KEY = "S3_OBJECT_KEY";
	
	/** Amazon S3のアクセスキー ID */
	private String mAccessID;

	/** Amazon S3のシークレットキー ID */
	private String mSecretKey;

	/** Amazon S3のバケット名 */
	private String mBuketName;
	
	/**
	 * 例外の格納先
	 **/
	private Exception mLastException;

	private String mObjectKey;

	public Exception getLastException() {
		synchronized (this) {
			return mLastException;
		}
	}

	private void setLastException(Exception e) {
		synchronized (this) {
			mLastException = e;
		}
	}

	public MetadataDownloder(Context context, Bundle bundle) {
		super(context);
		
		// Cleared here and at each load, since loadInBackground only sets it on failure.
		setLastException(null);
		
		// AmazonS3初期化
		mAccessID =  SettingManager.GetYubiApplication().getS3AccessId();
		mSecretKey = SettingManager.GetYubiApplication().getS3SecretKey();
		mBuketName = SettingManager.GetYubiApplication().getS3BucketName();
		
		// The bundle must not be null; a missing key leaves mObjectKey null.
		mObjectKey = bundle.getString(S3_OBJECT_KEY);

	}
	
	@Override
	public Map<String, ObjectMetadata> loadInBackground() {
		
		
		ObjectMetadata result = null;
		
		AmazonS3Client s3Client = null;
		try {
			setLastException(null);
			
			// AmazonS3CLIENT生成
			s3Client = new AmazonS3Client(new BasicAWSCredentials(mAccessID,
					mSecretKey));
							
			// Backet有無確認
			if (!s3Client.doesBucketExist(mBuketName))
				throw new Exception("Bucket Not Found");
			
			GetObjectMetadataRequest metaDatarequest = new GetObjectMetadataRequest(mBuketName, mObjectKey);
			result = s3Client.getObjectMetadata(metaDatarequest);
			// A null result is turned into an exception so that it is recorded like any other
			// failure.
			if (result == null)
				throw new Exception("getObjectMetadata Failed");
		} catch (Exception ex) {
			setLastException(ex);
		} finally {
			if (s3Client != null) {
				s3Client.shutdown();
			}
		}
		

		// The map is built even after a failure, so callers always get the key, with a null value
		// when the fetch failed.
		final Map<String, ObjectMetadata> resultMap = new HashMap<String, ObjectMetadata>();
		resultMap.put(this.mObjectKey, result);
		
		return resultMap;
	}

	@Override
	protected void onStopLoading() {
		// Cancels rather than calling the default stop, so a stopped loader drops its pending
		// load.
		cancelLoad();
	}

	public void cancel(){
		cancelLoad();
	}

}
