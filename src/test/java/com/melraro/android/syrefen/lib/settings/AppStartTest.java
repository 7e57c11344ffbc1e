/*
 * Checks that the application built for the run is the product's YubiCatalogApp, that
 * SettingManager returns that same instance, and that first_boot reads true. It then checks that
 * the settings read from it agree with each other: the bucket name, the object key, the content id
 * and grade through S3Utils, and the numeric id read from resources.
 */
package com.melraro.android.syrefen.lib.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melraro.android.syrefen.lib.network.s3.S3Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The product chosen with -Dproduct starts from its manifest and reads its own settings. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void productAppStartsAndDecryptsItsSettings() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app.getClass().getName().endsWith(".YubiCatalogApp"));
		YubiApplication yubi = SettingManager.GetYubiApplication();
		assertSame(app, yubi);
		assertTrue(AppPreferences.getBoolean(app, "first_boot"));

		assertEquals("syrefen-content", yubi.getS3BucketName());
		String key = yubi.getS3ObjectKey();
		// Round trip: the content key parsed from the object key equals the content id, and
		// rebuilding the key from that id and its grade gives the same key.
		assertEquals(yubi.getContentID(), S3Utils.getContentKey(key));
		assertEquals(S3Utils.getZipS3OjectKey(yubi.getContentID(), S3Utils.getGrade(key)), key);
		String id = app.getResources().getString(app.getResources().getIdentifier("PARTY_TRACK_APP_ID", "string", app.getPackageName()));
		// The expected id is the parsed integer when the resource is all digits, for example "123"
		// gives 123, and -1 otherwise.
		assertEquals(id.matches("\\d+") ? Integer.parseInt(id) : -1, yubi.getPartyTrackIDAsInt());
	}
}
