/*
 * An Android loader that downloads one S3 object to a local file and returns the object's
 * metadata. Credentials and bucket name come from the application settings; the object key and
 * target path come from the bundle. loadInBackground checks the bucket, reads the object size,
 * deletes any old file and runs a TransferManager download. It reports progress to the listener as
 * 5, 10 and 20 during setup, then from 20 to 100 by bytes received. On failure it returns null and
 * keeps the exception for getLastException; cancel sets a flag checked between steps and aborts
 * the transfer.
 */
package com.melraro.android.syrefen.lib.network.s3;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.transfer.Download;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.melraro.android.syrefen.lib.network.IProgressListner;
import com.melraro.android.syrefen.lib.settings.SettingManager;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CancellationException;

/**
 * コンテントのダウンローダ.
 */
public class ContentsDownloader extends AsyncTaskLoader<ObjectMetadata> {

	/**
	 * Bucket内のObjectキー
	 **/
	public static final String S3_OBJECT_KEY = "S3_OBJECT_KEY";
	/**
	 * 保存ファイル名
	 **/
	public static final String TARGET_FILE = "file";

	// リスナ
	private IProgressListner mLisner = null;
	
	/** Amazon S3のアクセスキー ID */
	private String mAccessID;

	/** Amazon S3のシークレットキー ID */
	private String mSecretKey;

	/** Amazon S3のバケット名 */
	private String mBuketName;
	private String mObjectKey;
	private String mFileName;
	
	/**
	 * The object's content length, used as the divisor that turns received bytes into the last 80
	 * points of progress.
	 */
	private double mTargetSize;
	/**
	 * Read and written only through the synchronized isCanceled and setCanceled, so cancel can set
	 * it from another thread while the load runs.
	 */
	private boolean canceled; // キャンセルの要求フラグ

	/**
	 * Stored through setDownloader so cancel can abort the transfer that is in progress.
	 */
	private Download _downloader = null;

	/**
	 * 例外の格納先
	 **/
	private Exception mLastException;

	/**
	 * Returns null after a successful load, because each load clears it first.
	 */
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

	/**
	 * This constructor leaves the credentials, keys and listener unset.
	 */
	public ContentsDownloader(Context context) {
		super(context);
	}

	@Override
	public void stopLoading() {
		Log.d(ContentsDownloader.class.getName(), "stopLoading");
		super.stopLoading();
	}

	/**
	 * コンストラクタ.DownLoader
	 * 
	 * @param context
	 *            コンテキスト
	 * @param progressListener
	 *            進捗リスナ
	 * @param bundle
	 *            オプション
	 */
	public ContentsDownloader(Context context, IProgressListner progressListener,
			Bundle bundle) {
		super(context);

		mLisner = progressListener;
		// AmazonS3初期化
		mAccessID =  SettingManager.GetYubiApplication().getS3AccessId();
		mSecretKey = SettingManager.GetYubiApplication().getS3SecretKey();
		mBuketName = SettingManager.GetYubiApplication().getS3BucketName();
		
		// The bundle must not be null; a missing key leaves the field null.
		mObjectKey = bundle.getString(S3_OBJECT_KEY);
		mFileName = bundle.getString(TARGET_FILE);

	}

	protected synchronized boolean isCanceled() {
		return this.canceled;
	}

	protected synchronized void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	@Override
	public ObjectMetadata loadInBackground() {
		ObjectMetadata ret = null;
		AmazonS3Client s3Client = null;
		TransferManager manager = null;
		try {
			 s3Client = new AmazonS3Client(new BasicAWSCredentials(mAccessID,
					mSecretKey));

			// Reset on every run so a retry does not report the previous run's failure or
			// cancellation.
			setLastException(null);
			setCanceled(false);
			if (mLisner != null) {
				mLisner.onProgressUpdate(5);
			}
			// Backet有無確認
			if (!s3Client.doesBucketExist(mBuketName))
				throw new Exception("Bucket Not Found");

			// Each cancellation check throws, and the catch below handles it like any failure: the
			// result stays null and the exception is stored.
			if (this.isCanceled())
				throw new CancellationException();

			if (mLisner != null) {
				mLisner.onProgressUpdate(10);
			}

			// A separate metadata request, made only to learn the total size before the transfer
			// starts.
			mTargetSize = getDataLength(s3Client);

			if (this.isCanceled())
				throw new CancellationException();

			if (mLisner != null) {
				mLisner.onProgressUpdate(20);
			}
			// ダウンロード開始
			File _downloadTarget = new File(mFileName);
			if (_downloadTarget.exists()) {
				// The old file is removed so the download does not mix with earlier content.
				_downloadTarget.delete();
			}

			GetObjectRequest req = new GetObjectRequest(mBuketName, mObjectKey);
			manager = new TransferManager(s3Client);
			this.setDownloader(manager.download(req, _downloadTarget));

			_downloader.addProgressListener(new ProgressListener() {
				double _tranferred = 0;

				@Override
				public void progressChanged(ProgressEvent event) {
					if (mLisner != null) {
						// Completion reports 100, failure, part failure and cancellation are only
						// logged, and any other event adds its bytes.
						if (event.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE) {
							mLisner.onProgressUpdate(100);
							Log.d(ContentsDownloader.class.getName(), Integer.toString(event.getEventCode()));
						} else if (event.getEventCode() == ProgressEvent.FAILED_EVENT_CODE
								|| event.getEventCode() == ProgressEvent.PART_FAILED_EVENT_CODE
								|| event.getEventCode() == ProgressEvent.CANCELED_EVENT_CODE) {
							Log.d(ContentsDownloader.class.getName(), Integer.toString(event.getEventCode()));
						} else {
							// Bytes add up across events; with a 200-byte object and 50 bytes
							// received so far, progress is 50 / 200 * 80 + 20 = 40.
							_tranferred += event.getBytesTransferred();
							// 取得済みの20%に残り80%分の進捗を加算
							double progress = _tranferred / mTargetSize * 80.0 + 20.0;
							mLisner.onProgressUpdate((int) progress);
						}
					}
				}
			});

			if (this.isCanceled())
				throw new CancellationException();

			// Blocks this background thread until the transfer ends; a failed transfer comes out
			// as an exception caught below.
			_downloader.waitForCompletion();

			ret = _downloader.getObjectMetadata();
			// The progress callback checks mLisner, so clearing it stops any later events from
			// reaching the listener.
			mLisner = null;
		} catch (Exception ex) {
			Log.e(ContentsDownloader.class.getName(), String.valueOf(ex.getLocalizedMessage()));
			setLastException(ex);
		} finally {
			if (manager != null) {
				// The false argument leaves the client alone; it is shut down on its own just
				// below.
				manager.shutdownNow(false);
			}
			if (s3Client != null) {
				s3Client.shutdown();
			}
		}
		return ret;
	}

	private long getDataLength(AmazonS3Client s3Client) {
		ObjectMetadata _objectMetadata = s3Client.getObjectMetadata(mBuketName, mObjectKey);
		return _objectMetadata.getContentLength();
	}

	@Override
	protected void onStopLoading() {
		super.onStopLoading();
	}

	@Override
	public boolean cancelLoad() {
		
		return super.cancelLoad();
	}

	@Override
	public void onCanceled(ObjectMetadata data) {
		try {
			// An IOException from cancel is only printed, so the base class is still told about
			// the cancellation.
			cancel();
		} catch (IOException e) {

			e.printStackTrace();
		}
		super.onCanceled(data);
	}

	/**
	 * キャンセル
	 * @throws IOException
	 *             IOエラー
	 */
	public void cancel() throws IOException {
		// キャンセル要求を設定
		this.setCanceled(true);

		// ダウンロードのキャンセル
		Download downloader = this.getDownloader();
		if (downloader != null) {
			downloader.abort();
		}
		// After the flag and the abort, the base loader's own cancellation also runs.
		super.cancelLoad();
	}

	/**
	 * ダウンローダ.<br>
	 * 
	 */
	protected synchronized Download getDownloader() {
		return _downloader;
	}

	/**
	 * ダウンローダを設定.<br>
	 */
	protected synchronized void setDownloader(Download downloader) {
		this._downloader = downloader;
	}
}
