/*
 * Checks the static map screen opened with a photo's coordinates. With a connection, it loads a
 * 320x460 bitmap and writes map_image_gps.jpg. Its share button then sends a goo.gl link that
 * answers 301 with the static map URL built from the same coordinates. With no active network, it
 * hides the map layout and loads the offline URL in the web view instead. Each test first builds
 * MainActivity from a notification intent and moves to drawer row 8, then replaces content_frame
 * with the fragment.
 */
package com.melraro.android.syrefen.lib.map;

import static com.melraro.android.syrefen.lib.map.MapFragmentYubiTest.idle;
import static com.melraro.android.syrefen.lib.map.MapFragmentYubiTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.file.AppStorage;
import com.melraro.android.syrefen.lib.settings.ServerUrl;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** The static map of a photo's place, saved and shared as a short link. */
@RunWith(RobolectricTestRunner.class)
public class DownMapImageFragmentTest {
	/**
	 * Built fresh in start() before every test, so no test sees another's back stack.
	 */
	MainActivity activity;

	@Before
	public void start() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, MainActivity.class).putExtra("notification", true);
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// the notes list (row 8), whose screens open this one: no other web view in the window
		activity.selectItem(8);
		// Runs the row's queued fragment transaction before any test replaces content_frame on top
		// of it.
		idle();
	}

	/** Opens the screen as the photo preview does. */
	private void openFromPhoto() {
		Fragment fragment = new DownMapImageFragment();
		Bundle args = new Bundle();
		args.putString("latitude", "35.681236");
		args.putString("longitude", "139.767125");
		args.putString("path", "");
		args.putInt("memo_flg", 0);
		fragment.setArguments(args);
		// addToBackStack(null) keeps the notes screen underneath. The commit is only queued, so
		// idle() runs it before the test looks up the new views.
		activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
		idle();
	}

	@Test
	public void downloadsSavesAndSharesTheMapAsAShortLink() throws Exception {
		openFromPhoto();
		ImageView image = (ImageView) activity.findViewById(R.id.map_image);
		// The image is set after a background load, so waitFor keeps pumping the main looper
		// instead of asserting at once.
		waitFor(() -> image.getDrawable() != null);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// The bitmap size matches the size=320x460 parameter checked in the redirect target below.
		assertEquals(320, bitmap.getWidth());
		assertEquals(460, bitmap.getHeight());
		assertTrue(new File(AppStorage.getPathCameraImage(activity), "map_image_gps.jpg").length() > 0);

		activity.findViewById(R.id.imgbtn_twitter).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.twitter.android", share.getPackage());
		String shortLink = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shortLink, shortLink.startsWith("https://goo.gl/"));

		HttpURLConnection c = (HttpURLConnection) new URL(shortLink).openConnection();
		// With redirects off, the 301 status and its Location header can be read; following them
		// would fetch the image instead.
		c.setInstanceFollowRedirects(false);
		assertEquals(301, c.getResponseCode());
		// Both center and markers carry the photo's coordinates joined by an encoded comma (%2C),
		// at zoom 13.
		assertEquals("http://maps.googleapis.com/maps/api/staticmap?center=35.681236%2C139.767125&zoom=13&size=320x460"
				+ "&sensor=false&markers=35.681236%2C139.767125", c.getHeaderField("Location"));
	}

	@Test
	public void offlineShowsTheOfflinePage() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the screen reads as offline. It is set before the fragment
		// is opened, because the choice of layout is made there.
		shadowOf(cm).setActiveNetworkInfo(null);
		openFromPhoto();
		assertEquals(View.GONE, activity.findViewById(R.id.map_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.webView_layout).getVisibility());
		WebView web = (WebView) activity.findViewById(R.id.webView);
		assertEquals(ServerUrl.getUrlOffline(), shadowOf(web).getLastLoadedUrl());
	}
}
