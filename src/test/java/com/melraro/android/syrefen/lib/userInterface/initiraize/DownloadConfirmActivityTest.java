/*
 * Runs DownloadConfirmActivity from launch through the start-up sync and the first content
 * download. The tests check what ends up in the content_book rows, on disk and in AppPreferences.
 * Each test starts from Start.device() and finds the local file in the ContentGenerator bucket
 * that the application's S3 object key resolves to. Tests that rename or replace that file put it
 * back in finally, so later tests see it unchanged. Asynchronous work is awaited with idleUntil
 * and the WAIT limit.
 */
package com.melraro.android.syrefen.lib.userInterface.initiraize;

import static stubs.Start.idleUntil;
import static stubs.Start.launch;
import static stubs.Start.offlinePage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.database.ContentBook;
import com.melraro.android.syrefen.lib.database.YubiDbContentManager;
import com.melraro.android.syrefen.lib.database.YubiDbManager;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.file.AppStorage;
import com.melraro.android.syrefen.lib.network.s3.ContentsDownloader;
import com.melraro.android.syrefen.lib.network.s3.S3Utils;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.melraro.android.syrefen.lib.settings.ServerUrl;
import com.melraro.android.syrefen.lib.settings.SettingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import androidx.test.platform.app.InstrumentationRegistry;

import stubs.ContentGenerator;
import stubs.Start;

/** The sync at start and the first download, from the launcher, against the S3 stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadConfirmActivityTest {
	/**
	 * Milliseconds idleUntil may run before it gives up and returns false.
	 */
	private static final long WAIT = 30000;

	private String mS3ObjectKey;
	private String mContentKey;
	/**
	 * Its length and modification time are the values the app should record for the content.
	 */
	private File mObject;

	@Before
	public void setUp() throws Exception {
		Start.device();
		mS3ObjectKey = SettingManager.GetYubiApplication().getS3ObjectKey();
		mContentKey = S3Utils.getContentKey(mS3ObjectKey);
		mObject = ContentGenerator.bucket().resolve(mS3ObjectKey).toFile();
	}

	private static boolean shows(Activity a, int id) {
		// Throws NullPointerException if the activity's layout has no view with that id.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static Intent started(Activity a) {
		// peek leaves the intent on the list, so a later nextStarted still sees it.
		return shadowOf(a).peekNextStartedActivity();
	}

	/** Waits for the next activity started (the list is the application's) and takes it off the list. */
	private static Intent nextStarted(Activity a) throws InterruptedException {
		assertTrue(idleUntil(() -> started(a) != null, WAIT));
		// Taking the intent off the list matters because the list is shared: without it, a later
		// launch in the same test would find this intent instead of its own.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void firstStartSyncsAndDownloadsThenLaterStartsOpenMainActivityAndMarkAChangedObject() throws Exception {
		DownloadConfirmActivity first = launch();
		assertTrue(idleUntil(() -> shows(first, R.id.imageViewDownloadConfirm), WAIT));
		YubiDbOpenHelper.db_content_book own = ContentBook.getContent(first, mContentKey);
		// After the sync the row exists but is not downloaded. Its grade comes from the object
		// key, and file_size is the object's byte length as text.
		assertEquals(0, own.download_flg);
		assertEquals(S3Utils.getGrade(mS3ObjectKey), own.grade);
		assertEquals(Long.toString(mObject.length()), own.file_size);
		assertTrue(new File(AppStorage.getPathImageCoverFile("ja", mContentKey)).exists());
		// the shelf of the book XML, with the zip each book downloads and its cover
		YubiDbOpenHelper.db_content_book browse = ContentBook.getContent(first, ContentBook.getContent(first, "phrasebrowse").id);
		assertEquals(1, browse.grade);
		assertEquals("syrefen/phrasebrowse/android/phrasebrowse_browsing.zip", browse.zip);
		assertEquals("phraselink://open", ContentBook.getContent(first, "phraselink").url_scheme);
		assertTrue(new File(AppStorage.getPathImageCoverFile("ja", "phrasebrowse")).exists());

		// leaving and coming back syncs again and offers the download again
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnStop(first);
		instrumentation.callActivityOnRestart(first);
		instrumentation.callActivityOnStart(first);
		// Stopping, restarting and starting again hides the download button at once; it reappears
		// only when the new sync ends.
		assertFalse(shows(first, R.id.imageViewDownloadConfirm));
		assertTrue(idleUntil(() -> shows(first, R.id.imageViewDownloadConfirm), WAIT));

		first.findViewById(R.id.imageViewDownloadConfirm).performClick();
		// the progress dialog names the book
		assertEquals(own.title, ((android.widget.TextView) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title)).getText().toString());
		Intent main = nextStarted(first);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The book id is passed in the same contentBookId extra that ViewerTest uses to open a
		// book.
		assertEquals(own.id, main.getIntExtra("contentBookId", -1));
		assertTrue(first.isFinishing());

		YubiDbOpenHelper.db_content_book downloaded = ContentBook.getContent(first, own.id);
		assertEquals(1, downloaded.download_flg);
		assertEquals(mS3ObjectKey, downloaded.zip);
		YubiDbManager db = new YubiDbManager(first);
		try {
			boolean onShelf = false;
			for (YubiDbOpenHelper.db_bookshelf_list b : db.getAllContentBookForBookShelfItemList(0)) {
				// The downloaded book must be on shelf 0 at seq 1.
				onShelf |= b.id == own.id && b.seq == 1;
				// no book of the sample shelf is listed bought
				assertTrue(b.content_key, b.grade != 2);
			}
			assertTrue(onShelf);
		} finally {
			db.close();
		}
		assertTrue(new File(AppStorage.getPathContent("ja", mContentKey) + "/slide/1.dat").exists());
		// The zip is unpacked into the content folder and then deleted from the download folder.
		assertFalse(new File(AppStorage.getPathDownloadContent() + "/" + S3Utils.getS3ObjectKeyFileName(mS3ObjectKey)).exists());
		YubiDbContentManager content = new YubiDbContentManager("ja", mContentKey);
		try {
			assertEquals("slide/1", content.getPageList().get(0));
			// The unpacked content database lists four pages, starting with "slide/1".
			assertEquals(4, content.getPageList().size());
		} finally {
			content.close();
		}
		assertTrue(AppPreferences.isContentsDownloded());
		assertEquals(mObject.length(), AppPreferences.GetContentLength());
		// Both times are cut to whole seconds by integer division before comparing.
		assertEquals(mObject.lastModified() / 1000, AppPreferences.GetContentLastModified().getTime() / 1000);

		DownloadConfirmActivity second = launch();
		assertEquals(MainActivity.class.getName(), nextStarted(second).getComponent().getClassName());
		// A launch with the object unchanged goes straight to MainActivity and leaves update_flg
		// at 0.
		assertEquals(0, ContentBook.getContent(second, own.id).update_flg);

		long modified = mObject.lastModified();
		// Moving the object's modification time forward by 120000 ms (two minutes) is enough for
		// the third launch to mark the book with update_flg 1. The old time is restored in
		// finally.
		assertTrue(mObject.setLastModified(modified + 120000));
		try {
			DownloadConfirmActivity third = launch();
			assertEquals(MainActivity.class.getName(), nextStarted(third).getComponent().getClassName());
			assertEquals(1, ContentBook.getContent(third, own.id).update_flg);
		} finally {
			mObject.setLastModified(modified);
		}
	}

	@Test
	public void offlineShowsTheOfflinePageUnlessContentIsDownloaded() throws Exception {
		Start.offline();
		DownloadConfirmActivity empty = launch();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(empty, R.id.webView));
		// With nothing downloaded, offline start shows the offline URL and starts no activity.
		assertEquals(ServerUrl.getUrlOffline(), offlinePage(empty));
		assertNull(started(empty));

		// Once content counts as downloaded, an offline start goes to MainActivity instead.
		AppPreferences.SetContentsDownloded(true);
		DownloadConfirmActivity downloaded = launch();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), started(downloaded).getComponent().getClassName());
	}

	@Test
	public void objectMissingOnS3StillOffersTheDownloadAndItsErrorShowsTheOfflinePage() throws Exception {
		File aside = new File(mObject.getPath() + ".aside");
		// With the object gone, the sync stops before the book XML, yet the download button is
		// still offered.
		assertTrue(mObject.renameTo(aside));
		try {
			DownloadConfirmActivity a = launch();
			assertTrue(idleUntil(() -> shows(a, R.id.imageViewDownloadConfirm), WAIT));
			// onFail: the sync stopped before the book XML, but the row the download shows is there
			assertNull(ContentBook.getContent(a, "phrasefree"));
			assertNotNull(ContentBook.getContent(a, mContentKey));

			a.findViewById(R.id.imageViewDownloadConfirm).performClick();
			// The failed download ends on the offline page, with no activity started and the
			// downloaded flag still false.
			assertTrue(idleUntil(() -> ServerUrl.getUrlOffline().equals(offlinePage(a)), WAIT));
			assertTrue(shows(a, R.id.webView));
			assertFalse(AppPreferences.isContentsDownloded());
			assertNull(started(a));
		} finally {
			aside.renameTo(mObject);
		}
	}

	@Test
	public void aZipThatCannotBeUnpackedIsNotRegisteredAndShowsTheOfflinePage() throws Exception {
		File aside = new File(mObject.getPath() + ".aside");
		assertTrue(mObject.renameTo(aside));
		// "a" is a file, so "a/b" can't be written below it
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mObject))) {
			zip.putNextEntry(new ZipEntry("book/a"));
			zip.write(1);
			zip.putNextEntry(new ZipEntry("book/a/b"));
			zip.write(2);
		}
		try {
			DownloadConfirmActivity a = launch();
			assertTrue(idleUntil(() -> shows(a, R.id.imageViewDownloadConfirm), WAIT));
			a.findViewById(R.id.imageViewDownloadConfirm).performClick();
			assertTrue(idleUntil(() -> ServerUrl.getUrlOffline().equals(offlinePage(a)), WAIT));
			// The unpack fails, so the row stays marked not downloaded.
			assertEquals(0, ContentBook.getContent(a, mContentKey).download_flg);
			assertFalse(AppPreferences.isContentsDownloded());
			assertNull(started(a));
		} finally {
			// The broken zip is deleted before the original is renamed back, since renameTo may
			// fail onto an existing file.
			mObject.delete();
			aside.renameTo(mObject);
		}
	}

	@Test
	public void aCancelledDownloaderDownloadsOnItsNextLoad() throws Exception {
		Bundle args = new Bundle();
		args.putString(ContentsDownloader.S3_OBJECT_KEY, mS3ObjectKey);
		args.putString(ContentsDownloader.TARGET_FILE, AppStorage.getPathDownloadContent() + "/cancelled.zip");
		ContentsDownloader loader = new ContentsDownloader(RuntimeEnvironment.getApplication(), null, args);
		loader.cancel();
		// cancel() before loading does not stop this load: loadInBackground still returns a
		// result, and the target file gets the object's full length.
		assertNotNull(loader.loadInBackground());
		assertEquals(mObject.length(), new File(AppStorage.getPathDownloadContent() + "/cancelled.zip").length());
	}
}
