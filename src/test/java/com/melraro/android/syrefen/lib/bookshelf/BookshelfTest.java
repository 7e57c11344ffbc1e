/*
 * Robolectric tests of BookshelfFragment over rows written directly into the content_book table
 * through YubiDbManager. openShelf launches MainActivity with the notification flag and selects
 * drawer row 2. Each test then adds books with book and selects row 2 again so the shelf reloads
 * from the database. The helpers idle the main looper after every click or dialog answer, because
 * fragments and dialogs only appear once queued work runs, and waitFor polls for downloads that
 * finish on other threads. The grade passed to book decides where a tap leads: -1 is a link row, 0
 * is free, 1 is browsing with an upgrade, and 2 is bought.
 */
package com.melraro.android.syrefen.lib.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.database.ContentBook;
import com.melraro.android.syrefen.lib.database.YubiDbManager;
import com.melraro.android.syrefen.lib.file.AppStorage;
import com.melraro.android.syrefen.lib.network.s3.S3Utils;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.melraro.android.syrefen.lib.settings.SettingManager;
import com.melraro.android.syrefen.lib.userInterface.contentsViewer.ContentsViewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.BillingService;
import stubs.ContentGenerator;
import stubs.Start;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The bookshelf opened from the drawer (row 2) over books held in content_book. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w820dp-h1180dp")
public class BookshelfTest {

	/**
	 * Replaced by openMain in the test that removes a zip object, so the later helpers read the
	 * newly started activity.
	 */
	private MainActivity activity;

	/** Adds a ja book with its bookshelf row and zip key; returns its id. */
	private int book(String key, int grade, int downloaded, String uri) {
		// Every row is ja with the same file_size and an iap of the key plus _standard, which the
		// upgrade test names when it pays.
		YubiDbManager db = new YubiDbManager(SettingManager.GetContext());
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("lang", "ja");
		row.put("content_key", key);
		row.put("grade", String.valueOf(grade));
		row.put("title", key);
		row.put("file_size", "2000000");
		row.put("download_flg", String.valueOf(downloaded));
		row.put("update_flg", "0");
		row.put("upgrade_flg", "0");
		row.put("delete_flg", "0");
		row.put("uri", uri);
		row.put("url_scheme", uri);
		row.put("iap", key + "_standard");
		// setInsert returns the new row id as a long, and the cast keeps it as an int.
		int id = (int) db.setInsert("content_book", row);
		// The id is passed for both arguments; the ordering test expects insertion order (booka,
		// bookb, bookc) before any drag.
		db.setBookshelf(id, id);
		// Records the zip object key for this key and grade, which is the key a download fetches.
		db.setInsertBookXml(id, S3Utils.getZipS3OjectKey(key, grade));
		db.close();
		return id;
	}

	private BookshelfFragment shelf() {
		// Idles first so that a just-selected row 2 has replaced content_frame before the cast.
		idle();
		return (BookshelfFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		// Only page 0 is read, so a shelf with more books than one page holds would show just the
		// first page here.
		for (BookshelfItem item : shelf().adapter.pages.get(0).getItems()) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	/** The grid's item view showing the book with this title. */
	private View itemView(String title) {
		idle();
		// The grid's first child holds the item views, and each view carries its BookshelfItem as
		// its tag, which is how titles are matched.
		ViewGroup container = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.gridview)).getChildAt(0);
		for (int i = 0; i < container.getChildCount(); i++) {
			View v = container.getChildAt(i);
			if (title.equals(((BookshelfItem) v.getTag()).getTitle())) {
				return v;
			}
		}
		// Fails the test with the title when no item shows it.
		throw new AssertionError(title);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void answer(int button) {
		// Answers only the newest dialog; idling before lets it show, and idling after lets the
		// click's work run.
		idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls up to 600 times at 50 ms, about 30 seconds, idling each round so main-thread
		// callbacks from background work get to run.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		// A final assertion so that a timeout fails the test instead of passing silently.
		assertTrue(done.getAsBoolean());
	}

	@Before
	public void openShelf() {
		// started as from a notification, so the first screen is not the viewer
		Intent intent = new Intent(SettingManager.GetContext(), MainActivity.class);
		intent.putExtra("notification", true);
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Idled twice so that work posted during the first idle also runs before any test starts.
		activity.selectItem(2);
		idle();
		idle();
	}

	@Test
	public void listsTabsAndKeepsDraggedOrder() {
		int a = book("booka", 0, 1, null);
		book("bookb", 1, 0, null);
		book("bookc", 2, 0, null);
		YubiDbManager db = new YubiDbManager(activity);
		// Only booka is a favourite, so the favourites tab must show it alone.
		db.setInsertBookshelfFavorites(new int[] { a });
		db.close();
		// Selecting row 2 again reloads the shelf so that the books added after openShelf appear.
		activity.selectItem(2);
		idle();
		assertEquals(List.of("booka", "bookb", "bookc"), titles());
		// A laid-out width above zero shows that the grid measured its items on this screen size.
		assertTrue(itemView("bookb").getLayoutParams() != null && itemView("bookb").getWidth() > 0);

		click(R.id.menu_button_favorites);
		assertEquals(List.of("booka"), titles());
		click(R.id.menu_button_all);

		// long-press A, drag it onto C and drop: A and C change places
		View grid = activity.findViewById(R.id.gridview);
		View from = itemView("booka");
		View to = itemView("bookc");
		long t = SystemClock.uptimeMillis();
		// Each touch is placed 50 pixels into its item so it lands inside that item.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 50, from.getTop() + 50, 0));
		// Advancing the clock one second holds the press long enough to count as a long press
		// before the move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, to.getLeft() + 50, to.getTop() + 50, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, to.getLeft() + 50, to.getTop() + 50, 0));
		// Dropping A onto C swaps those two and leaves B in place: c, b, a.
		assertEquals(List.of("bookc", "bookb", "booka"), titles());

		// leaving the screen saves the order
		activity.selectItem(4);
		idle();
		activity.selectItem(2);
		idle();
		assertEquals(List.of("bookc", "bookb", "booka"), titles());
	}

	@Test
	public void gradeDecidesDownloadStoreOrPurchase() throws Exception {
		// Start.device returns the billing helper that is used later to pay for the upgrade.
		BillingService billing = Start.device();
		int free = book("phrasefree", 0, 0, null);
		int browse = book("phrasebrowse", 1, 0, null);
		book("phraselink", -1, 0, "market://details?id=com.example.phraselink");
		activity.selectItem(2);
		idle();

		// link: the store page
		itemView("phraselink").performClick();
		// The link row asks first, then starts a VIEW intent with the row's uri as its data.
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.phraselink", store.getDataString());

		// free: downloads from the stand-in, then opens the book
		itemView("phrasefree").performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Waits until the book is flagged as downloaded and the finished dialog with a title view
		// is showing; the next answer then opens the viewer.
		waitFor(() -> ContentBook.getContent(activity, free).download_flg == 1
				&& ShadowAlertDialog.getLatestDialog().findViewById(R.id.title) != null);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ContentsViewFragment);

		// browsing: the trial zip opens; its upgrade pays only through the test's own setPaysOnBuy,
		// then the standard zip and grade 2
		activity.selectItem(2);
		itemView("phrasebrowse").performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ContentBook.getContent(activity, browse).download_flg == 1
				&& ShadowAlertDialog.getLatestDialog().findViewById(R.id.title) != null);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Set before the upgrade click so that the purchase flow gets a paid result for the book's
		// iap product.
		billing.setPaysOnBuy("phrasebrowse_standard");
		click(R.id.upgrade);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Completes the pending purchase on the activity; the standard zip then downloads and
		// grade becomes 2.
		billing.finishPurchase(activity);
		waitFor(() -> ContentBook.getContent(activity, browse).grade == 2);
		// The shelf purchase leaves the charge preference false.
		assertFalse(AppPreferences.getBoolean(activity, "charge"));
		File slides = new File(AppStorage.getPathContent("ja", "phrasebrowse"), "slide");
		// The standard zip unpacks four slides into the content folder for ja and the key.
		assertEquals(4, slides.list().length);

		// bought, then deleted from the shelf: standard asks first, then downloads the standard zip again
		answer(DialogInterface.BUTTON_NEGATIVE);
		// The leftover dialog was declined, and edit mode comes from this menu item, so the next
		// tap selects the book instead of opening it.
		shadowOf(activity).clickMenuItem(R.id.menu_bookshelf_edit_off);
		itemView("phrasebrowse").performClick();
		click(R.id.menu_button_delete_sub);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Deletion removes the folder on another thread, so the test polls for it.
		waitFor(() -> !slides.exists());
		itemView("phrasebrowse").performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Tapping the bought book again asks first, then downloads the standard zip back with its
		// four slides.
		waitFor(() -> slides.exists() && slides.list().length == 4);
	}

	@Test
	public void aLinkNoAppOpensAndABrowsingDownloadConfirmedOfflineLeaveTheShelfAnswering() {
		// A downloaded link row whose uri no installed app handles.
		book("phraselink", -1, 1, "phraselink://open");
		book("phrasebrowse", 1, 0, null);
		activity.selectItem(2);
		idle();
		// With activity checking on, starting an intent that nothing resolves throws, so the tap
		// must not crash the test.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		itemView("phraselink").performClick();
		answer(DialogInterface.BUTTON_POSITIVE);

		itemView("phrasebrowse").performClick();
		// The first confirmation is kept to prove that a later tap builds a new one.
		Dialog confirm = ShadowAlertDialog.getLatestDialog();
		// The network drops after the confirmation shows and before it is answered, so the offline
		// message follows.
		Start.offline();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.offline_msg), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		answer(DialogInterface.BUTTON_POSITIVE);
		itemView("phrasebrowse").performClick();
		idle();
		// A new dialog shows on the next tap, which proves the offline path left the shelf still
		// answering.
		assertNotSame(confirm, ShadowAlertDialog.getLatestDialog());
		assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aShelfDownloadWhoseObjectIsMissingShowsTheErrorMessage() throws Exception {
		Start.device();
		// The zip object is moved aside in the local bucket so its download fails, and it is
		// restored in finally so other tests still find it.
		File object = ContentGenerator.bucket().resolve(S3Utils.getZipS3OjectKey("phrasefree", 0)).toFile();
		File aside = new File(object.getPath() + ".aside");
		// openMain starts a fresh activity after Start.device, replacing the one from openShelf.
		activity = Start.openMain();
		assertTrue(object.renameTo(aside));
		try {
			activity.selectItem(2);
			// The book is looked up by key because its title comes from the generated content.
			itemView(ContentBook.getContent(activity, "phrasefree").title).performClick();
			answer(DialogInterface.BUTTON_POSITIVE);
			waitFor(() -> activity.getString(R.string.app_error_msg).equals(
					String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		} finally {
			aside.renameTo(object);
		}
	}

	@Test
	public void editSelectsOnlyDeletableBooksAddsFavouritesAndDeletes() throws Exception {
		// The app's own book key, which the edit mode must not let the user select.
		String own = S3Utils.getContentKey(SettingManager.GetYubiApplication().getS3ObjectKey());
		book(own, 0, 1, null);
		book("linked", -1, 1, "linked://open");
		book("notyet", 0, 0, null);
		int kept = book("kept", 2, 1, null);
		File folder = new File(AppStorage.getPathContent("ja", "kept"));
		// A file inside the folder checks that deletion removes a folder that is not empty.
		assertTrue(new File(folder, "1.dat").createNewFile());
		activity.selectItem(2);
		idle();

		shadowOf(activity).clickMenuItem(R.id.menu_bookshelf_edit_off);
		// Every book is tapped in edit mode; only the downloaded book that is neither the own book
		// nor a link ends up selected.
		for (String title : List.of(own, "linked", "notyet", "kept")) {
			itemView(title).performClick();
		}
		for (String title : List.of(own, "linked", "notyet", "kept")) {
			boolean selected = title.equals("kept");
			assertEquals(selected, ((BookshelfItem) itemView(title).getTag()).getSelectionFlg());
			// The item's third child is the selection mark: visible when selected, invisible
			// otherwise.
			assertEquals(selected ? View.VISIBLE : View.INVISIBLE, ((ViewGroup) itemView(title)).getChildAt(2).getVisibility());
		}
		// Adds the selected book to favourites, so the favourites tab then shows only that book.
		click(R.id.menu_button_add_to_favourites);
		click(R.id.menu_button_favorites);
		assertEquals(List.of("kept"), titles());

		shadowOf(activity).clickMenuItem(R.id.menu_bookshelf_edit_off);
		itemView("kept").performClick();
		click(R.id.menu_button_delete_sub);
		answer(DialogInterface.BUTTON_POSITIVE);
		// After deletion the favourites tab is empty and download_flg is back to 0 at once, while
		// the folder disappears later.
		assertEquals(List.of(), titles());
		assertEquals(0, ContentBook.getContent(activity, kept).download_flg);
		waitFor(() -> !folder.exists());
	}
}
