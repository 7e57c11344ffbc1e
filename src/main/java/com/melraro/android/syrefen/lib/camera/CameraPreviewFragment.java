/*
 * Runs a live camera preview with tap-to-focus, pinch zoom, a torch toggle and front/back
 * switching, and saves each shot as a rotated JPEG tagged with GPS EXIF data. onActivityCreated
 * wires the surface callback, the touch and button listeners and an embedded WebView. The
 * SurfaceHolder callback opens, sizes and releases the static camera, so every camera call depends
 * on the surface being alive. Location updates, last-known fixes read at save time and the page's
 * JavaScript bridge all write the same latitude and longitude fields. Switching cameras replaces
 * this fragment with a new instance whose arguments carry the camera id and flags.
 */
package com.melraro.android.syrefen.lib.camera;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.actionMenuCameraListenerInterface;
import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.file.AppStorage;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.melraro.android.syrefen.lib.settings.ServerUrl;
import com.melraro.android.syrefen.lib.settings.YubiApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class CameraPreviewFragment extends Fragment implements actionMenuCameraListenerInterface, LocationListener {

	/**
	 * URL prefixes intercepted by shouldOverrideUrlLoading, so that page navigation can ask for a
	 * reload or for an external browser instead of loading a page.
	 */
	private static final String RELOAD_BROWSER 			= "native://reloadWebView";
	private static final String SCHEMA_BROWSER 			= "native://callBrowser";

	// index of this screen's title in the navigation titles
	private static final int    MENU_INDEX				= 7;

	/**
	 * Name under which WebAppInterface is exposed to page scripts, which call it as
	 * window.Android.
	 */
	protected static final String mJavascriptInterfaceName	= "Android";

	/**
	 * When set from the arguments, surfaceCreated turns the torch on once for the newly opened
	 * camera and then clears this flag.
	 */
	private       boolean      cameraLightOnFlg = false; 
	/**
	 * Whether a flash exists somewhere. When the current camera has none, changeCameraLight uses
	 * it to choose between switching cameras and showing a toast.
	 */
	private       boolean      cameraLightFlg   = false;

	private       ScaleGestureDetector gesDetect      = null;
	private       float        myScalex      		  = 0, myScaley = 0;
	private       Bitmap       myBitmap      		  = null;
	/**
	 * Static, so it is shared by every instance; it holds an open camera only between
	 * surfaceCreated and surfaceDestroyed.
	 */
	private       static       Camera       myCamera;
	/**
	 * Busy flag set before an autofocus or a capture and cleared in their callbacks, so taps and
	 * shutter presses are ignored while either is in flight.
	 */
	private       boolean      myIsTake              = false;
	private       SurfaceView  mySurfaceView;
	private       int 			myNumberOfCameras    = 0;
	private       int          myCameraId         	 = 0;
	private       int          myDefaultCameraId    = 0;
	/**
	 * Static path of the last saved picture, so the thumbnail still shows in the new instance
	 * created by a camera switch.
	 */
	private       static       String myFilepath    = null;
	private       static 		String myPhotographyPath    = null;
	/**
	 * Last translation of the focus marker, used as the start of the next animation so the marker
	 * slides on from where it stopped.
	 */
	private       float 		myRectToX = 0;
	private       float 		myRectToY = 0;
	private       static       String       lognm = "CAMERA:";	
	private       int          offsetX;
	private       int          offsetY;

	private WebView mWebView;

	private String mLatitudeStr = "";
	private String mLongitudeStr = "";

	private LocationManager mLocationManager;
	private GpsListener mGpsListener;
	private boolean gps_on_flg = false;
	private boolean gps_check_flg = false;
	/**
	 * Static torch state. surfaceCreated resyncs it from the camera's actual flash mode, and
	 * onPause turns the torch off when it is set.
	 */
	private static boolean camera_light_flg = false;

	/**
	 * Raw degrees whose sign picks the EXIF N/S and E/W references in saveImage.
	 */
	private double mLatitude = 0.0;
	private double mLongitude = 0.0;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	return inflater.inflate(R.layout.fragment_camerapreview, container, false);
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	mLocationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);

	// Passed on through the arguments so the location check and its dialog run once, not again in
	// instances created by a camera switch.
	gps_check_flg = getArguments().getBoolean("gps_check_flg");
	// Do a GPS check
	if (!((MainActivity)getActivity()).getHelpFlg()) {
		if (!gps_check_flg) {
			gps_check_flg = true;
			//GPS Check
			if (mLocationManager != null) {
				if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					// Zero minimum time and distance means every fix reaches onLocationChanged;
					// onDestroyView removes the registration.
					mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
					Log.v("debug", "LocationManager.GPS_PROVIDER");
				} else {
					mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
					Log.v("debug", "LocationManager.NETWORK_PROVIDER");
				}
			}
			// Shows the GPS dialog only when neither provider has a last-known fix.
			checkLocation();
		}
	}
	// Must run before the menu choice below, because it sets myNumberOfCameras.
	cameraInfo();

	// frontside:1 backside:0
	myCameraId = getArguments().getInt("camera_id");
	//Camera Light
	cameraLightFlg = getArguments().getBoolean("cameraLightFlg");
	cameraLightOnFlg = getArguments().getBoolean("cameraLightOnFlg");

	// The camera-turn item is offered only when more than one camera exists.
	if(myNumberOfCameras==1){
		String item_list[] = {
				"menu_camera_light"
		};
		((MainActivity)getActivity()).setActionbarMenuItems( item_list );
	} else {
		String item_list[] = {
				"menu_camera_light",
				"menu_camera_tur"
		};
		((MainActivity)getActivity()).setActionbarMenuItems( item_list );
	}

	String[] mPlanetTitles = ((MainActivity)getActivity()).getMPlanetTitles();
	((MainActivity)getActivity()).setTitle( mPlanetTitles[ MENU_INDEX ] );

	gesDetect = new ScaleGestureDetector( getActivity(), new lis());

	mySurfaceView = (SurfaceView) getView().findViewById(R.id.surfaceView3);
	SurfaceHolder holder = mySurfaceView.getHolder();
	holder.addCallback(mSurfaceListener);
	// Push-buffer surfaces are what older platform versions require for a camera preview.
	holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	Button shutterButton = (Button) getView().findViewById(R.id.shutter_button);
	ImageView pictureView = (ImageView)getView().findViewById(R.id.imgview1);

	// A stored path whose file no longer exists is cleared, so no missing image is decoded for the
	// thumbnail.
	myPhotographyPath = AppPreferences.getString(getActivity(), "photography_path");

	// SD card path
	if(!myPhotographyPath.equals("")) {
		File decFile = new File(myPhotographyPath);
		if(!decFile.exists()) {
			myPhotographyPath = "";
		} else {
			myFilepath = myPhotographyPath;
		}
	}

	// myFilepath may still hold a value from an earlier instance because it is static.
	if (myFilepath != null) {
		pictureView.setImageBitmap(BitmapFactory
				.decodeFile(myFilepath));
	} else {
		pictureView.setVisibility(View.INVISIBLE);
	}

	mySurfaceView.setOnTouchListener(new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			// Every event goes through the scale detector first and its result is returned;
			// tap-to-focus runs only on ACTION_UP.
			boolean b = gesDetect.onTouchEvent(event);

			switch (event.getAction()) {
			case MotionEvent.ACTION_UP: {

				ImageView imv = (ImageView)getView().findViewById(R.id.imgRect);
				RelativeLayout rl = (RelativeLayout)getView().findViewById(R.id.rl1);
				rl.bringToFront();
				imv.bringToFront();

				offsetX = imv.getLeft();
				offsetY = imv.getTop();
				// Subtracting the marker width lifts the marker above the finger. Example: a touch
				// at (300,500) with the marker at left 0, top 0 and width 100 moves it to
				// (300,400).
				int toX = (int)(event.getX() - offsetX);
				int toY = (int)(event.getY() - offsetY - imv.getWidth());

				TranslateAnimation translate1 = new TranslateAnimation(
						myRectToX, toX, myRectToY, toY);

				myRectToX = toX;
				myRectToY = toY;

				translate1.setDuration(500);
				translate1.setFillAfter(true);
				imv.startAnimation(translate1);

				// Maps touch coordinates onto a 0 to 1000 range of the layout. Example: a layout
				// width of 500 gives wScale 2, so a touch at x 300 yields a rect from 600 to 700.
				double wScale = 1000.0f / rl.getWidth();
				double hScale = 1000.0f / rl.getHeight();

				Rect newRect = new Rect(
						(int) (event.getX() * wScale),
						(int) (event.getY() * hScale),
						(int) ((event.getX() + 50) * wScale),
						(int) ((event.getY() + 50) * hScale));

				Camera.Parameters params = myCamera.getParameters();
				Camera.Area focusArea = new Camera.Area(newRect, 1000);
				List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
				focusAreas.add(focusArea);
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				params.setFocusAreas(focusAreas);
				// Focusing starts only when no capture or focus is running; mAutoFocusListener
				// clears myIsTake again.
				if (myCamera != null) {
					if (myIsTake == false) {
						myIsTake = true;
						myCamera.setParameters(params);
						myCamera.autoFocus(mAutoFocusListener);
					}
				}
				imv.bringToFront();
				break;
			}
			}
			return b;
		}
	});
	shutterButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// The flag stays set until mPictureListener runs, so repeated presses during a capture
			// do nothing.
			if (myIsTake == false) {
				myIsTake = true;
				if (myCamera != null) {
					myCamera.takePicture(mShutterListener, null,
							mPictureListener);
				}
			}
		}
	});
	pictureView.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showPicturePreviewFragment();
		}
	});

	setWebView(savedInstanceState);

	sendGoogleAnalytics();

}

/**
 * Send GoogleAnalytics 
 */
private void sendGoogleAnalytics() {
	
	YubiApplication app = (YubiApplication) getActivity().getApplication();
	app.sendGoogleAnalytics( getString(R.string.ga_screen_camera) );
}


@Override
public void onResume() {
	// Reapplies the action bar items and title each time the fragment resumes, so they are
	// restored after returning from another screen.
	super.onResume();

	if(myNumberOfCameras==1){
		String item_list[] = {
				"menu_camera_light"
		};
		((MainActivity)getActivity()).setActionbarMenuItems( item_list );
	} else {
		String item_list[] = {
				"menu_camera_light",
				"menu_camera_tur"
		};
		((MainActivity)getActivity()).setActionbarMenuItems( item_list );
	}

	String[] mPlanetTitles = ((MainActivity)getActivity()).getMPlanetTitles();
	((MainActivity)getActivity()).setTitle( mPlanetTitles[ MENU_INDEX ] );

}

@Override
public void onPause() {
	super.onPause();

	LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
	if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		if(gps_on_flg) {
			lm.removeUpdates(mGpsListener);
			gps_on_flg = false;
		}
	}

	// Turns the torch off when leaving, and clears the static flag so the next surfaceCreated
	// reads the real state.
	if(camera_light_flg) {
		Camera.Parameters params = myCamera.getParameters();
		params.setFlashMode( Camera.Parameters.FLASH_MODE_OFF);
		camera_light_flg = false;
		myCamera.setParameters(params);
	}

}

@Override
public void onStop() {
	super.onStop();
}

@Override
public void onDestroyView() {
	super.onDestroyView();
	// Removes the listener registered in onActivityCreated and by getLocationByGPS and
	// getLocationByNetwork.
	mLocationManager.removeUpdates(this);

	// Recycles the last captured bitmap, which the thumbnail view was showing.
	if(myBitmap != null) {
		myBitmap.recycle();
		myBitmap = null;
	}
}

@Override
public void onDestroy() {
	super.onDestroy();
}
@Override
public void onDetach() {
	super.onDetach();
}

private void chkGpsService() {
	// GPS enabled check
	if(!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER )){
	}
}

/**
 * Feeds events to the scale detector and consumes all of them.
 */
public boolean onTouchEvent(MotionEvent event) {
	gesDetect.onTouchEvent(event);
	return true;
}

protected boolean isPortrait() {
	return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
}



/**
 * Returns the factor that fits the source inside the destination while keeping the aspect ratio.
 * When both are portrait, it matches the height first and shrinks to the width if needed; when the
 * orientations differ, only one axis is matched. Example: destination 1080x1920 and source
 * 3000x4000 give 1920/4000 = 0.48, but 3000*0.48 = 1440 exceeds 1080, so the result is 0.36.
 */
public static float getFitScale(int dest_width, int dest_height,
		int src_width, int src_height) {
	float ret;
	if (dest_width < dest_height) {
		if (src_width < src_height) {
			ret = (float) dest_height / (float) src_height;
			if (src_width * ret > dest_width) {
				ret = (float) dest_width / (float) src_width;
			}
		} else {
			ret = (float) dest_width / (float) src_width;
		}
	} else {
		if (src_width < src_height) {
			ret = (float) dest_height / (float) src_height;
		} else {
			ret = (float) dest_width / (float) src_width;
			if (src_height * ret > dest_height) {
				ret = (float) dest_height / (float) src_height;
			}
		}
	}
	return ret;
}
// オートフォーカス用のコールバック
private Camera.AutoFocusCallback mAutoFocusListener = new Camera.AutoFocusCallback() {

	// Clears the busy flag whether or not focus succeeded, so the next tap or shutter press can
	// proceed.
	public void onAutoFocus(boolean success, Camera camera) {
		myIsTake = false;
	}
};
// Camera Surface Callback
private SurfaceHolder.Callback mSurfaceListener = new SurfaceHolder.Callback() {
	public void surfaceCreated(SurfaceHolder holder) {
		myCamera = Camera.open(myCameraId);

		// The flash check runs only for camera 0. For camera 1 the value from the arguments is
		// kept, so changeCameraLight can still switch back to the camera with a flash.
		if (myCameraId == 0) {
			cameraLightFlg = checkFlashLight(getActivity());
		}
		// Set when this instance came from showCameraLightPreviewFragment. It runs right after
		// opening, and changeCameraLight restarts the preview itself.
		if (cameraLightOnFlg) {
			changeCameraLight();
			cameraLightOnFlg = false;
		}

		// Resyncs the static torch flag with the device's real flash mode. A null mode, meaning no
		// flash support, leaves the previous value.
		Camera.Parameters Lightcheck = myCamera.getParameters();
		if (Lightcheck.getFlashMode() != null) {
			if (Lightcheck.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
				camera_light_flg = false;
			} else {
				camera_light_flg = true;
			}
		}

		// If this fails, the exception is only printed and no preview appears.
		try {
			myCamera.setPreviewDisplay(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the camera for other users and clears the static reference.
		myCamera.stopPreview();
		myCamera.release();
		myCamera = null;
	}

	// The preview is stopped around the size and orientation changes and restarted at the end.
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		// Camera Preview、停止
		myCamera.stopPreview();

		// Camera Preview、サイズ変更
		Camera.Parameters parameters = myCamera.getParameters();

		boolean portrait = isPortrait();

		if (portrait) {
			// Rotates the preview 90 degrees in portrait and not at all in landscape; the saved
			// image is rotated separately in onPictureTaken.
			myCamera.setDisplayOrientation(90);
		} else {
			myCamera.setDisplayOrientation(0);
		}

		// プレビューサイズ／写真サイズの最適値を取得
		List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
		List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();

		// The picture size is chosen first and the preview size is matched to its aspect ratio, so
		// the preview frames what will be captured.
		Camera.Size pictureSize = getOptimalPictureSize(pictureSizes);

		Camera.Size previewSize = getOptimalPreviewSize(previewSizes,
				pictureSize.width, pictureSize.height);

		// 最適なサイズを設定
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		parameters.setPictureSize(pictureSize.width, pictureSize.height);

		// SurfaceViewを写真のサイズに合わせる
		ViewGroup.LayoutParams layoutParams = mySurfaceView.getLayoutParams();

		double preview_raito = (double) previewSize.width
				/ (double) previewSize.height;

		// Shrinks one side of the surface so it keeps the preview ratio. Landscape example: a
		// 1920x1080 surface with a 1280x960 preview (ratio 1.333) gives a height of 1440, which
		// exceeds 1080, so the width becomes 1080*1.333 = 1440. Portrait applies the ratio
		// inverted because the preview is rotated.
		if (width > height) {
			int new_height = (int) ((double) width / preview_raito);
			if (new_height <= height) {
				layoutParams.height = new_height;
			} else {
				int new_width = (int) ((double) height * preview_raito);
				layoutParams.width = new_width;
			}
		} else {
			int new_width = (int) ((double) height / preview_raito);
			if (new_width <= width) {
				layoutParams.width = new_width;
			} else {
				int new_height = (int) ((double) width * preview_raito);
				layoutParams.height = new_height;
			}
		}
		mySurfaceView.setLayoutParams(layoutParams);
		myCamera.setParameters(parameters);

		// Camera Preview、再開
		myCamera.startPreview();

	}
};

private Camera.PictureCallback mPictureListener = new Camera.PictureCallback() {

	public void onPictureTaken(byte[] data, Camera camera) {
		// Clears the busy flag and restarts the preview, which takePicture stops.
		myIsTake = false;
		camera.startPreview();

		Bitmap tmp_bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		// 画像の回転と縮小
		int width = tmp_bitmap.getWidth();
		int height = tmp_bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Always rotates 90 degrees, whatever the device orientation. getFitScale gets equal
		// source and destination sizes here, so the scale is 1.0.
		matrix.postRotate(90);
		float scale = getFitScale(width, height, width, height);
		matrix.postScale(scale, scale);

		// preScale puts the horizontal flip before the rotation, so only camera 1 images are
		// mirrored.
		if (myCameraId == 1) {
			// インカメラの場合、画像を反転
			matrix.preScale(-1.0f, 1.0f);
		}

		// The rotated copy is kept in myBitmap for the thumbnail and recycled in onDestroyView;
		// the decoded original is recycled right away.
		myBitmap = Bitmap.createBitmap(tmp_bitmap, 0, 0, width, height,
				matrix, true);
		tmp_bitmap.recycle();

		// A millisecond timestamp names the file, so successive shots get distinct names.
		final long dateTaken = System.currentTimeMillis();
		String filename = dateTaken + ".jpg";
		// PictureSave Path
		String directory = AppStorage.getPathCameraImage(getActivity());
		ContentResolver cr = getActivity().getContentResolver();
		saveImage(cr, filename, dateTaken, directory, filename, myBitmap, null);

		showPicture(myBitmap);
	}
};

private Camera.ShutterCallback mShutterListener = new Camera.ShutterCallback() {
	public void onShutter() {}
};

private void showPicture(Bitmap bitmap) {
	ImageView iv = (ImageView)getView().findViewById(R.id.imgview1);
	iv.setVisibility(View.VISIBLE);
	iv.setImageBitmap(bitmap);
}


public void saveImage(ContentResolver cr, String name, long dateTaken,
		String directory, String filename, Bitmap source, byte[] jpegData) {

	OutputStream outputStream = null;
	// Records the path in the static field and in preferences before writing; onActivityCreated
	// later reads that preference to restore the thumbnail.
	myFilepath = directory + "/" + filename;

	//SD card path
	AppPreferences.putString(getActivity(), "photography_path", myFilepath);

	try {
		File dir = new File(directory);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(directory, filename);
		// createNewFile returns false when the file already exists; nothing is written then, but
		// the scan and the EXIF step still run.
		if (file.createNewFile()) {
			outputStream = new FileOutputStream(file);
			// A bitmap is written as a quality-100 JPEG; otherwise the raw jpegData bytes are
			// written. The caller here always passes a bitmap.
			if (source != null) {
				source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			} else {
				outputStream.write(jpegData);
			}
		}

		String[] paths = new String[] { myFilepath };
		String[] mimeTypes = new String[] { "image/jpeg" };
		// Asks the media scanner to index the new file so it appears in the media store.
		MediaScannerConnection.scanFile(getActivity(), paths, mimeTypes, new mScanCompletedListener());

	} catch (FileNotFoundException ex) {
	} catch (IOException ex) {
	} finally {
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Throwable t) {
			}
		}
	}
	// Refreshes the coordinates from last-known fixes. With no fix, the strings from earlier
	// updates, or empty strings, are kept, and EXIF is written only when both are non-empty.
	getLocation();
	if(!mLatitudeStr.equals("") && !mLongitudeStr.equals(""))
	{
		try {
			ExifInterface ex = new ExifInterface(myFilepath);
			ex.setAttribute(ExifInterface.TAG_GPS_LATITUDE, mLatitudeStr);
			ex.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, mLongitudeStr);
			ex.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, mLatitude < 0 ? "S" : "N");
			ex.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, mLongitude < 0 ? "W" : "E");
			ex.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
/**
 * Returns the first size, in list order, whose ratio is within 0.1 of w/h, or else the first
 * listed size. Example: target 1600x1200 (1.333) skips 1280x720 (1.778) and takes 640x480.
 */
private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {

	if (sizes == null)
		return null;

	double targetRatio = (double) w / h;

	for (Camera.Size size : sizes) {
		double ratio = (double) size.width / size.height;
		if (Math.abs(ratio - targetRatio) < 0.1)
			return size;
	}

	return sizes.get(0);
}

/**
 * Takes the first listed size under 3,000,000 pixels that is within 0.1 of 4:3. Example: 2048x1536
 * (3,145,728) is rejected and 1600x1200 (1,920,000) is accepted; the first size is the fallback.
 */
private Camera.Size getOptimalPictureSize(List<Camera.Size> sizes) {
	final int capSize = 3000000;
	final double targetRatio = 4.0d / 3.0d;
	for (Camera.Size size : sizes) {
		double ratio = (double) size.width / size.height;
		if (size.width * size.height < capSize) {
			if (Math.abs(ratio - targetRatio) < 0.1)
				return size;
		}
	}

	return sizes.get(0);
}


/**
 * The preview is stopped before the parameter change and restarted at the end on every branch.
 */
public void changeCameraLight() {
	boolean check_flg = checkFlashLight(getActivity());
	myCamera.stopPreview();
	if (check_flg) {
		Camera.Parameters params = myCamera.getParameters();
		// Toggle the torch on the rear camera only
		if (myCameraId == 0) {
			if (camera_light_flg) {
				params.setFlashMode( Camera.Parameters.FLASH_MODE_OFF);
				camera_light_flg  = false;
			} else {
				params.setFlashMode( Camera.Parameters.FLASH_MODE_TORCH);
				camera_light_flg = true;
			}
		}
		myCamera.setParameters(params);
	} else {
		// Without a flash on this camera, it either switches to the other camera and asks it to
		// light, or tells the user no light is available.
		if (cameraLightFlg) {
			showCameraLightPreviewFragment();
		} else {
			Toast.makeText(getActivity(), R.string.camera_flash_light_msg, Toast.LENGTH_LONG).show();
		}
	}
	myCamera.startPreview();

}

/**
 * Counts the cameras and records the last back-facing index in myDefaultCameraId.
 */
public void cameraInfo() {
	myNumberOfCameras = Camera.getNumberOfCameras();
	Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	for (int i = 0; i < myNumberOfCameras; i++) {
		Camera.getCameraInfo(i, cameraInfo);
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			myDefaultCameraId = i;
		} 
	}
}


private void showPicturePreviewFragment() {
	Fragment fragment = new PicturePreviewFragment();

	Bundle bundle = new Bundle();
	bundle.putString("path", myFilepath);
	fragment.setArguments(bundle);

	FragmentManager fragmentManager = getFragmentManager();
	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	fragmentTransaction.replace(R.id.content_frame, fragment);
	// Added to the back stack so Back returns to the camera screen.
	fragmentTransaction.addToBackStack(null);
	fragmentTransaction.commit();
}

private void showCameraPreviewFragment() {
	//Camera ligth OFF
	camera_light_flg = false;

	Fragment fragment = new CameraPreviewFragment();

	// Toggles only between ids 0 and 1. The new instance does not get cameraLightOnFlg, so its
	// getBoolean yields false, and no back-stack entry is added.
	turnCameraId();
	Bundle bundle = new Bundle();
	bundle.putInt("camera_id", myCameraId);
	bundle.putBoolean("gps_check_flg", gps_check_flg);
	bundle.putBoolean("cameraLightFlg", cameraLightFlg);
	fragment.setArguments(bundle);

	FragmentManager fragmentManager = getFragmentManager();
	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	fragmentTransaction.replace(R.id.content_frame, fragment);
	fragmentTransaction.commit();
}

private void showCameraLightPreviewFragment() {
	// Switch to the other camera and ask it to turn the light on
	camera_light_flg = false;

	Fragment fragment = new CameraPreviewFragment();

	turnCameraId();
	Bundle bundle = new Bundle();
	bundle.putInt("camera_id", myCameraId);
	bundle.putBoolean("gps_check_flg", gps_check_flg);
	bundle.putBoolean("cameraLightFlg", cameraLightFlg);
	// Only called when cameraLightFlg is true, so the new instance turns its torch on in
	// surfaceCreated.
	bundle.putBoolean("cameraLightOnFlg", cameraLightFlg);
	fragment.setArguments(bundle);

	FragmentManager fragmentManager = getFragmentManager();
	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
	fragmentTransaction.replace(R.id.content_frame, fragment);
	fragmentTransaction.commit();
}


private void turnCameraId() {
	if (myCameraId == 1) {
		myCameraId = 0;
	} else {
		myCameraId = 1;
	}
}

public class lis extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		Camera.Parameters prm  = myCamera.getParameters();

		// Each callback moves the zoom one level: in when the factor is above 1, out otherwise. It
		// is clamped to 0 through getMaxZoom, and setParameters failures are ignored.
		if (detector.getScaleFactor() > 1.0f) {
			int nowZoom = prm.getZoom();
			if (nowZoom < prm.getMaxZoom()) {
				prm.setZoom(nowZoom + 1);
			}
			try {
				myCamera.setParameters(prm);
			} catch (Exception e) {
			}
		} else {
			int nowZoom = prm.getZoom();
			if (nowZoom > 0) {
				prm.setZoom(nowZoom - 1);
			}
			try {
				myCamera.setParameters(prm);
			} catch (Exception e) {
			}
		}
		return super.onScale(detector);
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Records the pinch focus point.
		myScalex = detector.getFocusX();
		myScaley = detector.getFocusY();
		return super.onScaleBegin(detector);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		super.onScaleEnd(detector);
	}
}

public class mScanCompletedListener implements
MediaScannerConnection.OnScanCompletedListener {

	public void onScanCompleted(String path, Uri uri) {
	}
}

@Override
public void actionMenuCameraLight() {
	// Called from the activity's action bar through actionMenuCameraListenerInterface.
	changeCameraLight();
}

@Override
public void actionMenuCameraTurn() {
	showCameraPreviewFragment();
}

private void checkLocation() {

	// Tries GPS first, then network, and each call also registers this fragment for updates.
	Location location = getLocationByGPS();
	if( location == null ) {
		location = getLocationByNetwork();
	}
	if( location == null ) {
		Log.d("debug", "Location is Null");
		showGPSAlertDialog();
	}
}

private void getLocation() {
	Location location = getLocationByGPS();
	if( location == null ) {
		location = getLocationByNetwork();
	}
	if( location != null ) {
		Log.d("debug", "Lat = " + location.getLatitude());
		Log.d("debug", "Lng = " + location.getLongitude());
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		mLatitudeStr = AppUtility.latlong2GeoFormat( mLatitude );
		mLongitudeStr = AppUtility.latlong2GeoFormat( mLongitude );

	}
}

private Location getLocationByGPS() {
	if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
		// May return null when the provider has no fix yet.
		return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
	return null;
}

private Location getLocationByNetwork() {
	if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0 , 0, this);
		return mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}
	return null;
}

// WebView
private void setWebView( Bundle savedInstanceState ) {

	// Looked up in the activity's view hierarchy rather than through getView.
	mWebView = (WebView)getActivity().findViewById(R.id.webViewCamera);
	setWebViewClient();
	setWebViewSettings();
	mWebView.setVerticalScrollbarOverlay(true);
	mWebView.addJavascriptInterface(new WebAppInterface(getActivity()),mJavascriptInterfaceName);
}

protected void setWebViewClient() {
	mWebView.setWebViewClient(new WebViewClient(){
		// inappbrowser
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {

			// Check offline
			if (!AppUtility.isNetWork(getActivity())) {
				mWebView.loadUrl(ServerUrl.getUrlOffline(getActivity()));
				return true;
			} else if (url.startsWith(SCHEMA_BROWSER)) {
				if (!AppUtility.isNetWork(getActivity())) {
					AppUtility.showDialogOffline(getActivity());
				} else {
					//Get the URL
					String urlBrowser = "";
					try {
						URI uri = new URI(url);
						// Takes the query parameter named url and Base64-decodes it, with the last
						// occurrence winning. A missing or empty value leads to the error dialog,
						// which closes the activity.
						List<NameValuePair> list = URLEncodedUtils.parse(uri, "UTF-8");
						for (NameValuePair row : list) {
							if (row.getName().equals("url")) {
								urlBrowser = row.getValue();
								urlBrowser = new String(Base64.decode(urlBrowser, Base64.DEFAULT));
							}
						}
						// Error param
						if (urlBrowser.equals("")) {
							throw new Exception();
						}
						showBrowser(urlBrowser);
					} catch (Exception e) {
						showErrorDialog();
					}
				}
				return true;

				// Reload WebView
			} else if (url.startsWith(RELOAD_BROWSER)) {
				if (!AppUtility.isNetWork(getActivity())) {
					mWebView.loadUrl(ServerUrl.getUrlOffline(getActivity()));
				}
				// Online, the reload prefix does nothing, but returning true keeps the WebView
				// from trying to load the native URL itself.
				return true;
			}
			// Returning false lets the WebView load every other URL normally.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Clears the back/forward list after every page, so the WebView never navigates back
			// within itself.
			mWebView.clearHistory();
		}

	});
}

/**
 * WebView Settings 
 */
protected void setWebViewSettings() {
	mWebView.getSettings().setJavaScriptEnabled(true); 

	mWebView.getSettings().setGeolocationEnabled(true); 

	mWebView.setWebChromeClient(new WebChromeClient() { 
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback){ 
			// Grants geolocation only when the server base URL starts with the origin followed by
			// a slash; passing false for retain means the grant is asked for again each time.
			callback.invoke(origin, ServerUrl.getUrlWith("").startsWith(origin + "/"), false); 
		} 
	});

}


/**
 * Load URL
 */
private void loadWebUrl(String url) {
	// Online it loads the given URL; offline it loads the offline page.
	if (AppUtility.isNetWork(getActivity())) {
		mWebView.loadUrl(url);
	} else {
		mWebView.loadUrl(ServerUrl.getUrlOffline(getActivity()));
	}
}


/**
 * Open the url in an external browser
 * @param url
 */
public void showBrowser (String url){
	// Uri from url
	Uri uri = Uri.parse(url);
	// open url
	Intent i = new Intent(Intent.ACTION_VIEW, uri);
	startActivity(i);

}

public void showErrorDialog() {
	new AlertDialog.Builder(getActivity())
	.setTitle(R.string.app_name)
	.setMessage(R.string.app_error_msg)
	.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Pressing OK finishes the hosting activity, not just this fragment.
			getActivity().finish();
		}
	})
	.show();
}

/**
 * check Camera light
 */
public static boolean checkFlashLight(Context mContext) {  
	// Reads the static camera, so this needs an open camera even though it is static and takes a
	// context.
	Camera.Parameters params = myCamera.getParameters();
	List<String> flashModes = params.getSupportedFlashModes();
	if (flashModes == null) {  
		return false;  
	}  
	// A device listing only the off mode has no usable flash; otherwise the package manager's
	// flash feature decides.
	if (flashModes.size() == 1 && flashModes.get(0).equals(
			Camera.Parameters.FLASH_MODE_OFF)) {
		return false;  
	}
	return mContext.getPackageManager().hasSystemFeature(  
			PackageManager.FEATURE_CAMERA_FLASH);  
}

private void showGPSAlertDialog(){
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
	// Setting Dialog message
	alertDialogBuilder.setMessage(R.string.gps_off).setCancelable(false);
	alertDialogBuilder.setNegativeButton(
			R.string.dialog_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
	AlertDialog alert = alertDialogBuilder.create();
	alert.show();
}

@Override
public void onLocationChanged(Location location) {
	Log.d("debug", "onLocationChanged");
	// Writes the same fields that saveImage turns into EXIF tags.
	if( location != null ) {
		Log.d("debug", "Lat = " + location.getLatitude());
		Log.d("debug", "Lng = " + location.getLongitude());
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		mLatitudeStr = AppUtility.latlong2GeoFormat( mLatitude );
		mLongitudeStr = AppUtility.latlong2GeoFormat( mLongitude );
	}
}

@Override
public void onStatusChanged(String provider, int status, Bundle extras) {
}

@Override
public void onProviderEnabled(String provider) {
}

@Override
public void onProviderDisabled(String provider) {
}

/**
 * Writes the shared coordinate fields and unregisters itself after a fix while gps_on_flg is set.
 */
public class GpsListener implements LocationListener{
	@Override
	public void onLocationChanged(Location location) {
		Log.d("debug", "Lat = " + location.getLatitude());
		Log.d("debug", "Lng = " + location.getLongitude());
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		mLatitudeStr = AppUtility.latlong2GeoFormat( mLatitude );
		mLongitudeStr = AppUtility.latlong2GeoFormat( mLongitude );
		Log.v("info", "mLatitude:"+ mLatitude);
		Log.v("info", "mLatitudeStr:"+ mLatitudeStr);
		LocationManager lm = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			if(gps_on_flg) {
				lm.removeUpdates(mGpsListener);
				gps_on_flg = false;
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}

public class WebAppInterface {
	Context mContext;

	/** Instantiate the interface and set the context */
	WebAppInterface(Context c) {
		mContext = c;
	}

	/** Show a toast from the web page */
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	}


	public void showBrowser(String url) {

		// open URL
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(i);
	}


	/**
	 * Lets page scripts supply coordinates, which are kept until the next fix. Non-numeric text
	 * makes Double.valueOf throw NumberFormatException.
	 */
	public void getNavigator(String lat,String lon) {
		mLatitude = Double.valueOf(lat);
		mLongitude = Double.valueOf(lon);
		mLatitudeStr = AppUtility.latlong2GeoFormat( mLatitude );
		mLongitudeStr = AppUtility.latlong2GeoFormat( mLongitude );
	}
}

}
