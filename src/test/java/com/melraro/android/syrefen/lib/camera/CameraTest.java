/*
 * Robolectric tests of the camera screen at drawer row 7, run with native graphics so that Bitmap
 * compression produces real JPEG bytes. JpegCamera replaces takePicture to deliver those bytes,
 * and Media answers the photo roll's query. setUp registers a back and a front camera and starts
 * MainActivity on the information screen. openCamera fires the surface callbacks itself because no
 * real surface is ever created. shoot builds on it: it sets a GPS position first so the saved
 * photo gets location EXIF, then returns the path the app stored under photography_path.
 */
package com.melraro.android.syrefen.lib.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.ImageView;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.file.AppStorage;
import com.melraro.android.syrefen.lib.map.DownMapImageFragment;
import com.melraro.android.syrefen.lib.settings.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** Camera: drawer row 7, the shutter with GPS EXIF, the photo's preview, the roll, torch and turn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraTest.JpegCamera.class)
public class CameraTest {

	/** The device's camera, handing over a real JPEG frame (Robolectric's own hands over no bytes). */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The Camera this shadow belongs to, handed back to the picture callback.
		 */
		@RealObject private Camera camera;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			// A 40 by 30 blue frame is enough to give a JPEG that can be decoded.
			Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.BLUE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			// The shutter callback runs before the JPEG callback, and no raw callback is made; a
			// null shutter or jpeg callback would throw here.
			shutter.onShutter();
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}

	/** The device's media store: the photos it knows, by _ID. */
	public static class Media extends ContentProvider {
		/**
		 * Static so that the test can add rows and the provider instance Robolectric creates can
		 * read them.
		 */
		static final MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID });
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor out = new MatrixCursor(rows.getColumnNames());
			// Every query copies the matching rows: with selection args only the row whose _ID
			// string equals args[0] is kept, and with none every row is kept.
			for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
				if (args == null || args[0].equals(rows.getString(1))) {
					// Values go in the cursor's column order, DATA and then _ID.
					out.addRow(new Object[] { rows.getString(0), rows.getLong(1) });
				}
			}
			return out;
		}
		/**
		 * Read-only: the remaining operations return null or zero and change nothing.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** A place north and west; EXIF keeps degrees, minutes and seconds, and the hemispheres in their refs. */
	private static final double LAT = 35.6776;
	/**
	 * The negative longitude lets the getLatLong round trip check that the west sign comes back
	 * from the ref tag.
	 */
	private static final double LNG = -122.4194;
	private MainActivity activity;
	private LocationManager lm;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		// Both permissions are granted up front so neither the location nor the camera start stops
		// at a request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Id 0 faces back and id 1 faces front; the turn test expects the switch to give id 1.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		// The notification flag makes information the first screen instead of the book viewer.
		activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("notification", true)).setup().get();
	}

	private void gpsAt(double lat, double lng) {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		// The simulated location reaches listeners and becomes the GPS provider's last known
		// location.
		shadowOf(lm).simulateLocation(here);
	}

	private Fragment current() {
		// Idles so the fragment commit from the last action has run.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Row 7, with its surface coming up as the device's would. */
	private CameraPreviewFragment openCamera() {
		activity.selectItem(7);
		Fragment f = current();
		assertTrue(f instanceof CameraPreviewFragment);
		// The view's fake holder keeps the callbacks the screen registered on it.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surfaceView3)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
			// The preview starts from these calls, with 480 by 640 as the surface size.
			cb.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 640);
		}
		return (CameraPreviewFragment) f;
	}

	private String shoot() {
		gpsAt(LAT, LNG);
		openCamera();
		// The click runs takePicture, which calls the JPEG callback synchronously, so the file
		// exists when the click returns.
		activity.findViewById(R.id.shutter_button).performClick();
		return AppPreferences.getString(activity, "photography_path");
	}

	@Test
	public void shutterSavesJpegWithGpsExifAndTheThumbnailOpensItsPreviewAndMap() throws Exception {
		String path = shoot();
		// The photo is saved in the app's camera folder, under DCIM/ub_talk with a .jpg name.
		assertEquals(AppStorage.getPathCameraImage(activity), new File(path).getParent());
		assertTrue(path.endsWith("DCIM/ub_talk/" + new File(path).getName()) && path.endsWith(".jpg"));
		ExifInterface exif = new ExifInterface(path);	// saving EXIF works on JPEG only
		// latlong2GeoFormat gives the degrees, minutes and seconds string that the saved tag must
		// equal.
		assertEquals(AppUtility.latlong2GeoFormat(LAT), exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
		assertEquals(AppUtility.latlong2GeoFormat(LNG), exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
		float[] latLong = new float[2];
		assertTrue(exif.getLatLong(latLong));
		// A tolerance of 0.0001 degrees allows for rounding of the seconds in the rational form.
		assertEquals(LAT, latLong[0], 0.0001);
		assertEquals(LNG, latLong[1], 0.0001);

		// imgview1 is the last photo's thumbnail; it opens the preview with the path as an
		// argument.
		activity.findViewById(R.id.imgview1).performClick();
		Fragment preview = current();
		assertTrue(preview instanceof PicturePreviewFragment);
		assertEquals(path, preview.getArguments().getString("path"));
		assertNotNull(((ImageView) activity.findViewById(R.id.imgview_pic_preview1)).getDrawable());

		// its location: the share panel's map button opens the map (its centre) where the photo was taken
		shadowOf(activity).clickMenuItem(R.id.menu_camera_twitter);
		// The map opens with memo_flg 0 and the photo's coordinates as string arguments.
		activity.findViewById(R.id.imgbtn_photo_map).performClick();
		Fragment map = current();
		assertTrue(map instanceof DownMapImageFragment);
		assertEquals(0, map.getArguments().getInt("memo_flg"));
		assertEquals(LAT, Double.parseDouble(map.getArguments().getString("latitude")), 0.00001);
		assertEquals(LNG, Double.parseDouble(map.getArguments().getString("longitude")), 0.00001);
	}

	@Test
	public void rollListsThePhotosAndOpensOne() {
		String path = shoot();
		// Adds a row with _ID 7 for the photo just taken, then registers the provider under the
		// media authority.
		Media.rows.addRow(new Object[] { path, 7L });
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// AsyncTasks run inline, so the roll finishes loading before the grid is read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		activity.findViewById(R.id.imgview1).performClick();
		current();
		activity.findViewById(R.id.imgbtn_camera_roll).performClick();
		assertTrue(current() instanceof CameraRollFragment);
		GridView grid = (GridView) activity.findViewById(R.id.gv_camera_roll);
		assertEquals(1, grid.getAdapter().getCount());
		// The adapter's item is the _ID, 7, not the path.
		assertEquals(7L, grid.getAdapter().getItem(0));

		// Clicking position 0 must open the preview with the photo's path.
		grid.performItemClick(null, 0, 0);
		Fragment opened = current();
		assertTrue(opened instanceof PicturePreviewFragment);
		assertEquals(path, opened.getArguments().getString("path"));
	}

	@Test
	public void torchAndTurnWorkThroughTheActionBar() {
		// Declaring flash support makes the light item act on the camera.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Camera rear = Camera.open(0);
		Camera.Parameters params = rear.getParameters();
		// Set through a separate open and release so the screen starts with the flash off.
		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		rear.setParameters(params);
		rear.release();
		gpsAt(LAT, LNG);
		openCamera();

		shadowOf(activity).clickMenuItem(R.id.menu_camera_light);
		// Each press switches between torch and off, read back through a new open of camera 0.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, Camera.open(0).getParameters().getFlashMode());
		shadowOf(activity).clickMenuItem(R.id.menu_camera_light);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, Camera.open(0).getParameters().getFlashMode());

		shadowOf(activity).clickMenuItem(R.id.menu_camera_tur);
		Fragment turned = current();
		assertTrue(turned instanceof CameraPreviewFragment);
		// Turning replaces the screen with a new preview whose camera_id is 1, the front camera.
		assertEquals(1, turned.getArguments().getInt("camera_id"));
	}

	@Test
	public void withGpsOffTheGpsDialogShows() {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With both the GPS and network providers off there is no location source, so opening the
		// camera shows the gps_off dialog.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		openCamera();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(activity.getString(R.string.gps_off), shadowOf(dialog).getMessage().toString());
	}
}
