/*
 * Exercises the content viewer end to end under Robolectric by driving it with touch events,
 * seek-bar calls and button clicks on a real activity. Each test first writes a three-page
 * encrypted book with its own SQLite content database and a content_book row. It then opens the
 * book in a RecordingMainActivity, either directly by intent extra or over the bookshelf with a
 * back-stack entry. The helpers share the activity and controller fields that start sets, so start
 * or startFromBookshelf must run before viewer, tap, drag or longPress. Every gesture ends in
 * idle, which advances the main looper and redraws the window so that the page bounds the next
 * gesture reads are current.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.bookshelf.BookshelfFragment;
import com.melraro.android.syrefen.lib.database.ContentBook;
import com.melraro.android.syrefen.lib.database.YubiDbManager;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper.db_content_usage_history;
import com.melraro.android.syrefen.lib.encript.YubiEncDec;
import com.melraro.android.syrefen.lib.file.AppStorage;
import com.melraro.android.syrefen.lib.multimedia.YubiBitmapManager;
import com.melraro.android.syrefen.lib.network.s3.S3Utils;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.melraro.android.syrefen.lib.settings.SettingManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.SecretKey;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubs.BillingService;

/**
 * The content viewer on a small downloaded book (3 pages; page 0 has the words
 * w001/w002 and a link to page 2, page 1 a web link).
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

	/** MainActivity that records the drawer rows it is asked to show. */
	public static class RecordingMainActivity extends MainActivity {
		/**
		 * Positions passed to selectItem, in call order. Tests read the last entry to see which
		 * drawer row a close or back action chose; an empty list means no row has been selected on
		 * this activity.
		 */
		final List<Integer> selected = new ArrayList<Integer>();

		@Override
		public void selectItem(int position) {
			selected.add(position);
			// Recording happens before the real call, so the entry exists even if the navigation
			// it triggers fails, and the fragment change still takes place.
			super.selectItem(position);
		}
	}

	private Application app;
	private Locale locale;
	private ActivityController<RecordingMainActivity> controller;
	private RecordingMainActivity activity;
	/**
	 * Filled by the create listener installed in setUp, one shadow per MediaPlayer in creation
	 * order, so index 0 is the first sound played in a test. JUnit makes a new instance per test,
	 * so the list starts empty each time.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@After
	public void tearDown() {
		// The default locale is JVM-wide, and tapPlaysTheWordAndFollowsLinks switches it to
		// GERMANY. Restoring the value saved in setUp keeps that switch from leaking into later
		// tests.
		Locale.setDefault(locale);
	}

	@Before
	public void setUp() {
		locale = Locale.getDefault();
		app = RuntimeEnvironment.getApplication();
		// Every data source reports a 500 ms duration and no preparation delay, so any sound file
		// the viewer sets can be prepared and started without registering each path.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@Test
	public void ownBookTurnsPagesByCurlAndSeekBarAndKeepsThePage() throws Exception {
		// The book is keyed by the content key of the application's own S3 object and has grade 2;
		// this is the case where the upgrade button is asserted hidden below.
		int id = book(S3Utils.getContentKey(SettingManager.GetYubiApplication().getS3ObjectKey()), 2);
		// Opened through the intent extra alone, with no bookshelf under it; the back press at the
		// end still has to reach drawer row 2.
		start(id);
		ContentsViewFragment viewer = viewer();
		assertFalse(activity.getActionBar().isShowing());
		// The label is 1-based and width-padded: page index 0 of 3 shows as " 1/ 3".
		assertEquals(" 1/ 3", ((android.widget.TextView) activity.findViewById(R.id.page_no)).getText().toString());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.upgrade).getVisibility());

		// 右端から左へめくる: 次ページ
		YubiImageView iv = (YubiImageView) activity.findViewById(R.id.main_YubiImageView);
		// Drag coordinates are view pixels measured from this width. Starting at w-5 begins a curl
		// from the right edge, and ending at x 40 carries it almost across, so the page advances.
		int w = iv.getScreenWidth();
		drag(iv, w - 5, w - 20, 40);
		assertEquals(1, viewer.getDrawPageNow());
		// drag idles 1000 ms, which gives the curl time to finish and its view to be hidden again.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.dcgpagecurlPageCurlView1).getVisibility());

		// 途中で離すと戻る
		drag(iv, w - 5, w - 20, w - 60);
		// Ending at w-60 releases the curl near where it started, so it falls back and the page
		// stays 1.
		assertEquals(1, viewer.getDrawPageNow());

		// 左端から右へ: 前ページ
		drag(iv, 5, 20, w - 40);
		assertEquals(0, viewer.getDrawPageNow());

		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar_page);
		// The maximum is the page count minus one, so a progress value is the zero-based page
		// index.
		assertEquals(2, seekBar.getMax());
		// Calls the listener directly with fromUser true, as a finger on the bar would, to jump
		// straight from page 0 to page 2.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2, true);
		assertEquals(2, viewer.getDrawPageNow());

		// A full pause, stop, restart, start and resume cycle. The page must still be 2
		// afterwards, not reset to the book's first page.
		controller.pause().stop().restart().start().resume();
		idle(100);
		assertEquals(2, viewer.getDrawPageNow());

		// 戻るキーは閉じるボタンと同じ: 本棚へ
		activity.onBackPressed();
		assertTrue(activity.getActionBar().isShowing());
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.LEFT));
		// Row 2 is the row the close button also selects in the other tests.
		assertEquals(2, (int) activity.selected.get(activity.selected.size() - 1));
	}

	@Test
	public void tapPlaysTheWordAndFollowsLinks() throws Exception {
		int id = book("kb01", 2);
		startFromBookshelf(id);
		ContentsViewFragment viewer = viewer();
		YubiImageView iv = (YubiImageView) activity.findViewById(R.id.main_YubiImageView);
		// 小数点がコンマのロケールでも語とリンクを引く
		Locale.setDefault(Locale.GERMANY);

		// Fractions are of the page bounds. The point (0.2, 0.15) lies inside the first edge row
		// (x 0.1 to 0.4, y 0.1 to 0.2), whose sound is w001.
		tap(iv, 0.2f, 0.15f);
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// The player plays from the temp voice path built from language, book key and sound name,
		// not from the .dat file that book writes.
		assertEquals(DataSource.toDataSource(AppStorage.getPathTempVoiceFile("ja", "kb01", "w001")), players.get(0).getDataSource());
		YubiDbManager db = new YubiDbManager(app);
		// Playing a word also adds a usage-history row for the book, keyed by the sound.
		List<db_content_usage_history> history = db.getContentUsageHistoryList(id);
		db.close();
		assertEquals(1, history.size());
		assertEquals("w001", history.get(0).sound);

		// 次の音声は前の音声を止めて解放する
		tap(iv, 0.2f, 0.35f);
		// y 0.35 falls inside the second edge row (0.3 to 0.4), w002. The first player must have
		// been released (END) and a second one created and started.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());

		// ページ2へのリンク
		tap(iv, 0.6f, 0.65f);
		// (0.6, 0.65) lies inside the page-0 link rect (x 0.5 to 0.8, y 0.6 to 0.7), whose goto is
		// "2". The longer idle lets the page change finish.
		idle(1500);
		assertEquals(2, viewer.getDrawPageNow());

		// Webのリンク (ページ1)
		viewer.pageMove(1);
		// On page 1, the same spot as the first word hits the page-1 link. Its goto is a URL
		// rather than a page number, so a view intent is started instead of a page move.
		tap(iv, 0.2f, 0.15f);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://example.com/"), browser.getData());

		// 閉じるボタン: 本棚へ
		activity.findViewById(R.id.menu_close).performClick();
		assertTrue(activity.getActionBar().isShowing());
		assertEquals(2, (int) activity.selected.get(activity.selected.size() - 1));
	}

	@Test
	public void aJumpGivesBothNeighbourPagesAtOnce() throws Exception {
		int id = book("kb03", 2);
		// Built straight on the book's content row, with no activity or viewer involved.
		YubiBitmapManager pages = new YubiBitmapManager(app, ContentBook.getContent(app, id));
		List<String> files = new ArrayList<String>();
		for (int p = 0; p < 3; p++) {
			// The names match the image column of the page table rows that book writes, including
			// the "%@" part.
			files.add("slide/00" + p + "_%@");
		}
		pages.setImageList(files);
		// Jumping to the middle page must load both neighbours, page 0 and page 2, at once.
		pages.setPageMove(1);
		assertNotNull(pages.getBitmapBackPage());
		assertNotNull(pages.getBitmapNextPage());
		pages.close();
	}

	@Test
	public void longPressMenuAddsFavouritesCopiesAndShares() throws Exception {
		int id = book("kb02", 2);
		startFromBookshelf(id);
		YubiImageView iv = (YubiImageView) activity.findViewById(R.id.main_YubiImageView);

		// The long press lands on the w001 word, which opens the word menu.
		longPress(iv, 0.2f, 0.15f);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menuButton_favarite).getVisibility());
		activity.findViewById(R.id.menuButton_favarite).performClick();
		// The first add stores the favourite. The second add of the same word is refused with the
		// uniqueness message.
		assertEquals(app.getString(R.string.content_favorites_insert), ShadowToast.getTextOfLatestToast());
		longPress(iv, 0.2f, 0.15f);
		activity.findViewById(R.id.menuButton_favarite).performClick();
		assertEquals(app.getString(R.string.content_favorites_unique_error), ShadowToast.getTextOfLatestToast());

		// 50件まで
		YubiDbManager db = new YubiDbManager(app);
		// These 49 rows plus the w001 favourite make 50. Adding w002 must then be refused, and the
		// count must stay at 50.
		for (int i = 0; i < 49; i++) {
			db.setInsertContentFavoritesList(id, "x" + i, null);
		}
		db.close();
		longPress(iv, 0.2f, 0.35f);
		activity.findViewById(R.id.menuButton_favarite).performClick();
		assertEquals(app.getString(R.string.content_favorites_limit_error), ShadowToast.getTextOfLatestToast());
		db = new YubiDbManager(app);
		assertEquals(0, db.getCountContentFavoritesList(id, "w002"));
		assertEquals(50, db.getContentFavoritesListByContentBook(id).size());
		db.close();

		longPress(iv, 0.2f, 0.15f);
		activity.findViewById(R.id.menuButton_copy).performClick();
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy joins the japanese and alien columns with a space.
		assertEquals("こんにちは Hello", cm.getPrimaryClip().getItemAt(0).getText().toString());

		longPress(iv, 0.2f, 0.15f);
		activity.findViewById(R.id.menuButton_share).performClick();
		// Item 0 of the share dialog shares text. Its EXTRA_TEXT joins the same two columns with
		// no space.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent text = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertEquals("こんにちはHello", text.getStringExtra(Intent.EXTRA_TEXT));

		longPress(iv, 0.2f, 0.15f);
		activity.findViewById(R.id.menuButton_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals("image/png", image.getType());
		// Item 1 shares the page as a PNG, through a stream URI pointing at a non-empty file.
		assertTrue(new File(((Uri) image.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

		// 閉じるボタンが長押しメニューだけを閉じた後も、次の閉じるボタンは本棚へ
		longPress(iv, 0.2f, 0.15f);
		activity.findViewById(R.id.menu_close).performClick();
		// The first close only dismisses the long-press menu, so no new selection of row 2 may
		// have been recorded.
		assertTrue(activity.selected.isEmpty() || activity.selected.get(activity.selected.size() - 1) != 2);
		activity.findViewById(R.id.menu_close).performClick();
		assertEquals(2, (int) activity.selected.get(activity.selected.size() - 1));
	}

	@Test
	public void trialBookUpgradeStaysUnpaidUnlessATestBuys() throws Exception {
		// A grade 1 book, which shows the upgrade button with an animation running on it.
		int id = book("phrasebrowse", 1);
		// Registered before the viewer opens, so the offer dialog below can read the product from
		// it.
		BillingService billing = BillingService.register(app);
		startFromBookshelf(id);
		View upgrade = activity.findViewById(R.id.upgrade);
		assertEquals(View.VISIBLE, upgrade.getVisibility());
		assertNotNull(upgrade.getAnimation());

		// 未購入: ストアに並ぶ商品の名前と価格、購入画面はキャンセルで終わる
		upgrade.performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("食事の会話", ((android.widget.TextView) offer.findViewById(R.id.title)).getText().toString());
		assertEquals("(¥360)", ((android.widget.TextView) offer.findViewById(R.id.price)).getText().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		// 1001 is the request code of the purchase flow started through an IntentSender.
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		billing.finishPurchase(activity);
		// Ending the purchase without ownership leaves the charge preference false and the viewer
		// still shown.
		assertFalse(AppPreferences.getBoolean(app, "charge"));
		assertTrue(viewer() != null);

		// テストが購入済みにした場合: 本棚で有料版をダウンロードする
		billing.setOwned("phrasebrowse_standard");
		upgrade.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		BookshelfFragment shelf = (BookshelfFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
		// After an owned purchase, the bookshelf is shown with the book's S3 object id as its
		// argument.
		assertEquals("phrasebrowse", shelf.getArguments().getString("mS3ObjetId"));
	}

	@Test
	public void upgradeWithoutBillingServiceUnlocksNothing() throws Exception {
		int id = book("kb04", 1);
		startFromBookshelf(id);
		activity.findViewById(R.id.upgrade).performClick();
		idle(100);
		// With no BillingService registered, the click shows no dialog and sets no charge flag.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(AppPreferences.getBoolean(app, "charge"));
		// フッターのボタンは使えるまま
		activity.findViewById(R.id.menu_close).performClick();
		assertEquals(2, (int) activity.selected.get(activity.selected.size() - 1));
	}

	// ---- helpers ----

	private void start(int ownBookId) {
		// The book id travels in the contentBookId extra. setup() takes the activity through
		// create, start and resume, and makes it visible.
		Intent intent = new Intent(app, RecordingMainActivity.class).putExtra("contentBookId", ownBookId);
		controller = Robolectric.buildActivity(RecordingMainActivity.class, intent).setup();
		activity = controller.get();
		idle(100);
	}

	/** Opens the book as the bookshelf does (over the bookshelf, on the back stack). */
	private void startFromBookshelf(int id) {
		start(id);
		// A bookshelf goes in first, so the viewer's replace with addToBackStack has a shelf to
		// return to.
		activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, new BookshelfFragment()).commit();
		idle(100);
		ContentsViewFragment fragment = new ContentsViewFragment();
		android.os.Bundle args = new android.os.Bundle();
		args.putInt("content_book_id", id);
		fragment.setArguments(args);
		// The activity's content select page is set to 0 before the viewer fragment is committed.
		activity.setContentSelectPage(0);
		activity.getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();
		idle(100);
	}

	private ContentsViewFragment viewer() {
		// Casts whatever fragment occupies content_frame, so calling this while the bookshelf is
		// shown throws ClassCastException.
		return (ContentsViewFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Draws the window once, as the screen would (the page view fits the page on its first draw). */
	private void render() {
		View decor = activity.getWindow().getDecorView();
		// Drawing into a throwaway bitmap the size of the decor view runs every view's onDraw, as
		// a real frame would.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Lets time pass, then draws the window as the screen would after the changes. */
	private void idle(long ms) {
		// idleFor advances the main looper's clock by ms and runs every task that falls due,
		// including delayed posts such as animation steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// Skips drawing when no activity has been set yet.
		if (activity != null) {
			render();
		}
	}

	private static void touch(View v, int action, long down, long at, float x, float y) {
		// The arguments are down time, event time, action, x, y and meta state. The event is
		// recycled right after dispatch, so the view must not keep a reference to it.
		MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Touch at from, a first small move, then a drag to to, and lift. */
	private void drag(View v, int from, int first, int to) {
		// Every point of the drag sits on the vertical centre of the page bounds; only x changes.
		int y = ((YubiImageView) v).getBounds().centerY();
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, t, t, from, y);
		// All four events share down time t, with event times 10, 200 and 250 ms later.
		touch(v, MotionEvent.ACTION_MOVE, t, t + 10, first, y);
		touch(v, MotionEvent.ACTION_MOVE, t, t + 200, to, y);
		touch(v, MotionEvent.ACTION_UP, t, t + 250, to, y);
		idle(1000);
	}

	private static float[] onScreen(YubiImageView iv, float fx, float fy) {
		Rect b = iv.getBounds();
		// Converts fractions of the page bounds to view coordinates. For example, bounds left 0
		// and width 300 with fx 0.2 give x 60.
		return new float[] {b.left + fx * b.width(), b.top + fy * b.height()};
	}

	private void tap(YubiImageView iv, float fx, float fy) {
		float[] p = onScreen(iv, fx, fy);
		long t = SystemClock.uptimeMillis();
		touch(iv, MotionEvent.ACTION_DOWN, t, t, p[0], p[1]);
		// The finger lifts 50 ms after going down. Idling 400 ms then lets the tap's handling and
		// any sound start run.
		touch(iv, MotionEvent.ACTION_UP, t, t + 50, p[0], p[1]);
		idle(400);
	}

	private void longPress(YubiImageView iv, float fx, float fy) {
		float[] p = onScreen(iv, fx, fy);
		long t = SystemClock.uptimeMillis();
		touch(iv, MotionEvent.ACTION_DOWN, t, t, p[0], p[1]);
		// Holds the finger for 1000 ms of looper time, longer than the platform's default
		// long-press timeout. The UP event's time is read after this, so it reflects the advanced
		// clock.
		idle(1000);
		touch(iv, MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis(), p[0], p[1]);
		idle(300);
	}

	/**
	 * Writes a 3-page book into the app's content folder (pages and a sound encrypted with the
	 * app's YubiEncDec) and its content_book row; returns the row id.
	 */
	private int book(String key, int grade) throws Exception {
		// The content folder for language "ja" and this key. The slide and database folders below
		// it are created first, because Files.write and openOrCreateDatabase do not create parent
		// folders.
		String dir = AppStorage.getPathContent("ja", key);
		SecretKey sk = YubiEncDec.createSecretKey();
		new File(dir + "/slide").mkdirs();
		new File(dir + "/database").mkdirs();
		// One solid colour per page, so the three page images differ.
		int[] colours = {0xFFCCCC, 0xCCFFCC, 0xCCCCFF};
		for (int p = 0; p < 3; p++) {
			BufferedImage img = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 300; x++) {
				for (int y = 0; y < 400; y++) {
					img.setRGB(x, y, colours[p]);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			// Page p becomes slide/00p_large.dat. Pages are encrypted with last argument false,
			// sounds with true.
			Files.write(new File(dir + "/slide/00" + p + "_large.dat").toPath(), YubiEncDec.byteEncryption(sk, png.toByteArray(), false));
		}
		for (String sound : new String[] {"w001", "w002"}) {
			Files.write(new File(dir + "/" + sound + ".dat").toPath(), YubiEncDec.byteEncryption(sk, ("RIFF" + sound).getBytes(), true));
		}

		// The content database the viewer reads. Coordinates in edge and link are fractions of the
		// page, not pixels.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir + "/database/content.db"), null);
		db.execSQL("CREATE TABLE page (page INTEGER, image TEXT)");
		db.execSQL("CREATE TABLE edge (page INTEGER, sound TEXT, x REAL, y REAL, width REAL, height REAL)");
		db.execSQL("CREATE TABLE link (page INTEGER, goto TEXT, x REAL, y REAL, width REAL, height REAL)");
		db.execSQL("CREATE TABLE word (page INTEGER, sound TEXT, japanese TEXT, alien TEXT, ruby TEXT, kana TEXT)");
		for (int p = 0; p < 3; p++) {
			db.insert("page", null, values("page", p, "image", "slide/00" + p + "_%@"));
		}
		db.insert("edge", null, values("page", 0, "sound", "w001", "x", 0.1, "y", 0.1, "width", 0.3, "height", 0.1));
		db.insert("edge", null, values("page", 0, "sound", "w002", "x", 0.1, "y", 0.3, "width", 0.3, "height", 0.1));
		db.insert("word", null, values("page", 0, "sound", "w001", "japanese", "こんにちは", "alien", "Hello"));
		db.insert("word", null, values("page", 0, "sound", "w002", "japanese", "ありがとう", "alien", "Thank you"));
		// goto holds a page index as text here, and a URL in the page-1 row.
		db.insert("link", null, values("page", 0, "goto", "2", "x", 0.5, "y", 0.6, "width", 0.3, "height", 0.1));
		db.insert("link", null, values("page", 1, "goto", "http://example.com/", "x", 0.1, "y", 0.1, "width", 0.3, "height", 0.1));
		db.close();

		YubiDbManager yubiDb = new YubiDbManager(app);
		java.util.HashMap<String, String> row = new java.util.HashMap<String, String>();
		row.put("lang", "ja");
		row.put("content_key", key);
		row.put("grade", String.valueOf(grade));
		row.put("title", "Book " + key);
		row.put("iap", key + "_standard");
		// setInsert returns the new row id as a long; the cast to int assumes it fits.
		int id = (int) yubiDb.setInsert("content_book", row);
		yubiDb.close();
		return id;
	}

	/**
	 * Takes alternating keys and values. Every value is stored as String.valueOf, so 0.1 is put as
	 * "0.1". An odd number of arguments throws ArrayIndexOutOfBoundsException, and a null value
	 * becomes the text "null".
	 */
	private static ContentValues values(Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return v;
	}
}
