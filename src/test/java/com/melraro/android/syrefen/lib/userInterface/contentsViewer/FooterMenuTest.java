/*
 * Writes a four-page book to storage: encrypted slides and sounds, plus content.db with page,
 * catalog, edge, link, japanese and word tables. It also inserts the book's content_book row. The
 * tests then open the viewer on that book and drive its footer menu: the page list, the kana
 * index, keyword and voice search, favourites and usage history with their edit screens. A further
 * test checks row reuse in ContentWordListAdapter. Every MediaPlayer created is recorded, so
 * assertPlayed can check the data source of the latest one. AsyncTasks run inline, so a search has
 * finished by the next idle. open() builds the activity only on first use, so a test can seed the
 * app database before the viewer starts.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.database.YubiDbManager;
import com.melraro.android.syrefen.lib.datamodel.ContentWordListAdapter;
import com.melraro.android.syrefen.lib.datamodel.ContentWordListData;
import com.melraro.android.syrefen.lib.encript.YubiEncDec;
import com.melraro.android.syrefen.lib.file.AppStorage;
import com.melraro.android.syrefen.lib.userInterface.model.IconTextArrayItem;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.crypto.SecretKey;
import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The viewer's footer menu on a downloaded book of 4 pages in 2 sections, with the
 * words w001 こんにちは and w002 ありがとう (page 0) and w003 いくらですか (page 2), and the kana
 * index あ (あ, い) and か (か..こ).
 */
@RunWith(RobolectricTestRunner.class)
public class FooterMenuTest {

	private Application app;
	private MainActivity activity;
	/**
	 * The content_book row id returned by book(), used both to open the viewer and to seed
	 * favourites and history.
	 */
	private int bookId;
	/**
	 * Players in creation order; assertPlayed reads only the last.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Every media source reports a 500 ms duration and no preparation delay, so playback can
		// start without a real file format.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// 検索タスクはその場で走らせる
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The book is written before any activity exists, since open() starts the viewer on it.
		bookId = book("fm01");
	}

	@Test
	public void pageListShowsSectionsAndPagesAndOpensThePage() {
		YubiPageListFragment list = open(R.id.content_footer_menu01, YubiPageListFragment.class);
		ListView lv = (ListView) activity.findViewById(R.id.fragment_yubilist_listview);
		// 4頁目は頁表の最終行なので一覧の外（getPageMapList）
		String[] rows = {"あいさつ", "Hello p1", "Thanks p2", "買い物", "Price p3"};
		assertEquals(rows.length, lv.getCount());
		for (int i = 0; i < rows.length; i++) {
			IconTextArrayItem item = (IconTextArrayItem) lv.getItemAtPosition(i);
			boolean header = item.getHeadingFlg() == 1;
			// Section headers show only their caption and have heading flag 1 and no image. Page
			// rows append " p" and getPage(): catalog page 0 "Hello" shows as "Hello p1".
			assertEquals(rows[i], item.getCaption() + (header ? "" : " p" + item.getPage()));
			assertEquals(header, item.getImage() == null);
		}

		// 頁の行: その頁のビューアへ
		click(lv, 4);
		ContentsViewFragment viewer = (ContentsViewFragment) current();
		assertEquals(2, viewer.getDrawPageNow());

		// 戻るボタン（MainActivity経由）
		open(R.id.content_footer_menu01, YubiPageListFragment.class);
		menu(R.id.menu_page_list_return);
		assertTrue(current() instanceof ContentsViewFragment);
	}

	@Test
	public void indexKanaListOpensItsWordsWhichPlayAndOpenTheirPage() {
		open(R.id.content_footer_menu02, IndexSearchFragment.class);
		ListView kana = (ListView) activity.findViewById(R.id.indexsearch_list);
		// The two rows are the kana groups あ and か.
		assertEquals(2, kana.getCount());
		click(kana, 0);
		assertTrue(current() instanceof IndexListDetailFragment);
		ListView words = (ListView) activity.findViewById(R.id.fragment_index_list_listview);
		// Group あ covers あ and い, so it lists w002 ありがとう and w003 いくらですか. Row 1 is therefore w003.
		assertEquals(2, words.getCount());

		// アイコン: 音声を再生して画面はそのまま
		row(words, 1).findViewById(R.id.imagePreview).performClick();
		assertPlayed("w003");
		assertTrue(current() instanceof IndexListDetailFragment);

		// 行: その頁のビューアで音声
		click(words, 1);
		assertEquals(2, ((ContentsViewFragment) current()).getDrawPageNow());
		assertPlayed("w003");
		// The viewer replaces the list rather than stacking on it, so the back stack is empty.
		assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void keywordRetriesWithoutItsLastCharactersAndVoiceRunsTheSameSearch() {
		// Registers an activity for the speech intent, so the speech button has something to
		// start.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer());
		open(R.id.content_footer_menu02, IndexSearchFragment.class);

		// 「ありがとうございます」は無く、語尾を削って「ありがとう」
		search("ありがとうございます");
		assertTrue(current() instanceof IndexSearchListDetailFragment);
		ListView words = (ListView) activity.findViewById(R.id.fragment_index_list_listview);
		assertEquals(1, words.getCount());
		assertEquals("w002", ((com.melraro.android.syrefen.lib.datamodel.IndexListDetailData) words.getItemAtPosition(0)).getSound());
		menu(R.id.menu_index_list_return);
		assertTrue(current() instanceof IndexSearchFragment);

		// 音声入力: 最初の候補で同じ検索
		activity.findViewById(R.id.speech_button).performClick();
		Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		ArrayList<String> candidates = new ArrayList<String>();
		candidates.add("いくら");
		candidates.add("ありがとう");
		// Only the first candidate is searched. "いくら" finds w003 on page 2, whereas the second
		// candidate would find w002 on page 0, so page 2 proves which one was used.
		shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, candidates));
		idle();
		words = (ListView) activity.findViewById(R.id.fragment_index_list_listview);
		assertEquals(1, words.getCount());
		click(words, 0);
		assertEquals(2, ((ContentsViewFragment) current()).getDrawPageNow());
	}

	@Test
	public void keywordWithNoMatchSaysSoAndStays() {
		// ドロワーの索引（3行目）から
		open(R.id.content_footer_menu01, YubiPageListFragment.class);
		// Drawer row 3 opens the index search from inside the viewer.
		activity.selectItem(3);
		idle();
		assertTrue(current() instanceof IndexSearchFragment);
		// 2文字以下は再検索しない: 「こん」は有り、「んこ」は無い
		search("んこ");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The no-match message reuses the map_keyword_miss string; the negative button closes it
		// and leaves the search screen open.
		assertEquals(app.getString(R.string.map_keyword_miss), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(current() instanceof IndexSearchFragment);
	}

	@Test
	public void favouritesPlayJumpAndDeleteAfterConfirming() {
		YubiDbManager db = new YubiDbManager(app);
		db.setInsertContentFavoritesList(bookId, "w001", null);
		db.setInsertContentFavoritesList(bookId, "w003", null);
		db.close();
		// Leaves only w003 in the favourites after wordList deletes w001.
		wordList(R.id.content_footer_menu03, YubiFavoritesListFragment.class, YubiFavoritesEditFragment.class, R.id.fragment_favorites_list_listview);
		db = new YubiDbManager(app);
		assertEquals(1, db.getContentFavoritesListByContentBook(bookId).size());
		assertEquals("w003", db.getContentFavoritesListByContentBook(bookId).get(0).sound);
		db.close();
	}

	@Test
	public void usageHistoryPlaysJumpsAndDeletesAfterConfirming() {
		YubiDbManager db = new YubiDbManager(app);
		db.setInsertContentUsageHistoryList(bookId, "w001");
		db.setInsertContentUsageHistoryList(bookId, "w003");
		db.close();
		wordList(R.id.content_footer_menu04, YubiContentUsageHistoryListFragment.class, YubiContentUsageHistoryEditFragment.class, R.id.fragment_content_usage_history_list_listview);
		db = new YubiDbManager(app);
		assertEquals(1, db.getContentUsageHistoryList(bookId).size());
		assertEquals("w003", db.getContentUsageHistoryList(bookId).get(0).sound);
		db.close();
	}

	@Test
	public void aReusedWordRowShowsOnlyItsOwnWords() {
		ContentWordListAdapter adapter = new ContentWordListAdapter(app, R.layout.listrow_content_word_list, java.util.Arrays.asList(
				new ContentWordListData("w001", "こんにちは", "Hello", "konnichiwa", 0, 1),
				new ContentWordListData("w003", "はい", "", "", 2, 1)));
		View row = adapter.getView(0, null, null);
		// Passing the first row as convertView must return the same view, filled with the second
		// item.
		assertSame(row, adapter.getView(1, row, null));
		assertEquals("はい", ((TextView) row.findViewById(R.id.content_japanese)).getText().toString());
		// w003 has empty alien and ruby text, so these views must be cleared rather than keep
		// "Hello" and "konnichiwa" from w001.
		assertEquals("", ((TextView) row.findViewById(R.id.content_alien)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.content_ruby)).getText().toString());
	}

	/** Rows w001 (page 0), w003 (page 2): play, jump, then edit: cancel keeps, delete removes w001. */
	private void wordList(int footerItem, Class<? extends Fragment> listClass, Class<? extends Fragment> editClass, int listId) {
		open(footerItem, listClass);
		ListView lv = (ListView) activity.findViewById(listId);
		assertEquals(2, lv.getCount());
		// The row icon plays w001 without leaving the list; the row click on w003 opens page 2.
		row(lv, 0).findViewById(R.id.imagePreview).performClick();
		assertPlayed("w001");
		click(lv, 1);
		assertEquals(2, ((ContentsViewFragment) current()).getDrawPageNow());

		// The activity already exists here, so open() reaches the list again through the viewer's
		// main menu.
		open(footerItem, listClass);
		menu(R.id.menu_favorites_list_edit);
		assertTrue(editClass.isInstance(current()));
		lv = (ListView) activity.findViewById(listId);
		row(lv, 0).findViewById(R.id.imageDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling keeps both rows. The positive button below then deletes row 0, w001, leaving
		// one row.
		confirm.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(2, lv.getCount());
		row(lv, 0).findViewById(R.id.imageDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, lv.getCount());
		menu(R.id.menu_favorites_list_return);
		assertTrue(listClass.isInstance(current()));
		// The list screen rereads the data, so it shows the single remaining row.
		assertEquals(1, ((ListView) activity.findViewById(listId)).getCount());
	}

	/** Starts the app on the book and opens a footer menu item in the viewer. */
	private <T extends Fragment> T open(int footerItem, Class<T> expected) {
		if (activity == null) {
			// The contentBookId extra makes the activity start in the viewer, which the next
			// assertion requires.
			Intent intent = new Intent(app, MainActivity.class).putExtra("contentBookId", bookId);
			activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
			idle();
		}
		assertTrue(current() instanceof ContentsViewFragment);
		activity.findViewById(R.id.main_menu).performClick();
		// main_menu opens a dialog holding the footer items; the item is clicked in the latest
		// dialog shown.
		ShadowDialog.getLatestDialog().findViewById(footerItem).performClick();
		idle();
		return expected.cast(current());
	}

	private void search(String keyword) {
		EditText edit = (EditText) activity.findViewById(R.id.indexsearch_edittext);
		edit.setText(keyword);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	private void menu(int id) {
		activity.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	private Fragment current() {
		return activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	private void assertPlayed(String sound) {
		// The expected source is the temporary voice file path AppStorage gives for language ja,
		// book key fm01 and that sound.
		assertEquals(DataSource.toDataSource(AppStorage.getPathTempVoiceFile("ja", "fm01", sound)), players.get(players.size() - 1).getDataSource());
	}

	private static View row(ListView lv, int position) {
		// measure(0, 0) passes unspecified specs. Layout then creates the child rows, and
		// getChildAt counts from the first visible position, so that position is subtracted.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static void click(ListView lv, int position) {
		// performItemClick returns true only when a click listener handled it.
		assertTrue(lv.performItemClick(row(lv, position), position, position));
		idle();
	}

	private static void idle() {
		// Advances the looper clock by 200 ms, so work posted with short delays also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static ResolveInfo recognizer() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "recognizer";
		info.activityInfo.name = "Recognizer";
		return info;
	}

	/** The book as the download leaves it: pages, thumbnails, sounds and the content database. */
	private int book(String key) throws Exception {
		String dir = AppStorage.getPathContent("ja", key);
		SecretKey sk = YubiEncDec.createSecretKey();
		new File(dir + "/slide").mkdirs();
		new File(dir + "/database").mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir + "/database/content.db"), null);
		db.execSQL("CREATE TABLE page (page INTEGER, image TEXT)");
		db.execSQL("CREATE TABLE catalog (section INTEGER, page INTEGER, caption TEXT, image TEXT)");
		db.execSQL("CREATE TABLE edge (page INTEGER, sound TEXT, x REAL, y REAL, width REAL, height REAL)");
		db.execSQL("CREATE TABLE link (page INTEGER, goto TEXT, x REAL, y REAL, width REAL, height REAL)");
		db.execSQL("CREATE TABLE japanese (idx INTEGER, kana TEXT)");
		db.execSQL("CREATE TABLE word (page INTEGER, sound TEXT, japanese TEXT, alien TEXT, ruby TEXT, kana TEXT)");
		String[] captions = {"Hello", "Thanks", "Price", "Station"};
		for (int p = 0; p < 4; p++) {
			BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
			// One white pixel at (p, p) makes each page image different.
			img.setRGB(p, p, 0xFFFFFF);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(img, "png", png);
			// The slide file is the catalog's "slide/00p_large" path with ".dat" added; the page
			// table keeps the "slide/00p_%@" form.
			Files.write(new File(dir + "/slide/00" + p + "_large.dat").toPath(), YubiEncDec.byteEncryption(sk, png.toByteArray(), false));
			db.insert("page", null, values("page", p, "image", "slide/00" + p + "_%@"));
			// section 1 + p / 2 puts pages 0 and 1 in section 1 and pages 2 and 3 in section 2.
			db.insert("catalog", null, values("section", 1 + p / 2, "page", p, "caption", captions[p], "image", "slide/00" + p + "_large"));
		}
		// Rows with page -1 and no image are the section headers "あいさつ" and "買い物" seen in the page
		// list.
		db.insert("catalog", null, values("section", 1, "page", -1, "caption", "あいさつ", "image", ""));
		db.insert("catalog", null, values("section", 2, "page", -1, "caption", "買い物", "image", ""));
		String[][] words = {{"0", "w001", "こんにちは", "Hello", "konnichiwa", "こんにちは"},
				{"0", "w002", "ありがとう", "Thank you", "arigatou", "ありがとう"},
				{"2", "w003", "いくらですか", "How much?", "ikura desu ka", "いくらですか"}};
		for (String[] w : words) {
			db.insert("word", null, values("page", w[0], "sound", w[1], "japanese", w[2], "alien", w[3], "ruby", w[4], "kana", w[5]));
			db.insert("edge", null, values("page", w[0], "sound", w[1], "x", 0.1, "y", 0.1, "width", 0.3, "height", 0.1));
			Files.write(new File(dir + "/" + w[1] + ".dat").toPath(), YubiEncDec.byteEncryption(sk, ("RIFF" + w[1]).getBytes(), true));
		}
		// Pairs of idx and kana: 1 and 2 with their 1000s and 2000s entries give the two groups
		// the index shows.
		Object[] kana = {1, "あ", 1000, "あ", 1001, "い", 2, "か", 2000, "か", 2004, "こ"};
		for (int i = 0; i < kana.length; i += 2) {
			db.insert("japanese", null, values("idx", kana[i], "kana", kana[i + 1]));
		}
		db.close();

		YubiDbManager yubiDb = new YubiDbManager(app);
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("lang", "ja");
		row.put("content_key", key);
		row.put("grade", "2");
		row.put("title", "Book " + key);
		// setInsert returns a long; it is cast to int because the viewer intent and the favourites
		// calls take an int.
		int id = (int) yubiDb.setInsert("content_book", row);
		yubiDb.close();
		return id;
	}

	/**
	 * Takes alternating keys and values and stores every value through String.valueOf, so 0.1
	 * becomes "0.1". A non-String key throws ClassCastException, and an odd count runs past the
	 * array's end.
	 */
	private static ContentValues values(Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return v;
	}
}
