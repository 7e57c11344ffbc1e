/*
 * Covers the notes screens reached from drawer row 8: list order, context-menu delete, the
 * editor's save-on-leave with title and location, paging, delete confirmation, the saved map image
 * and sharing. Setup grants location and simulates a fix at 35.681236, 139.767125 before
 * Start.device() and Start.openMain(). The note, notes and stored helpers write and read rows
 * directly through YubiDbManager, each closing its own manager, so tests check stored data and not
 * only views. list() reselects row 8 every time it is called. That reselection is also how the
 * tests leave the editor, so calling it is what triggers the save.
 */
package com.melraro.android.syrefen.lib.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.database.YubiDbManager;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.file.AppStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.MapsStub;
import stubs.Start;

import java.io.File;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Notes: drawer row 8, the list, the editor with its location, paging, delete and share. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	private MainActivity activity;

	@Before
	public void startAtRowEight() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.681236);
		here.setLongitude(139.767125);
		// The fix is simulated before the activity opens, so the editor already has it when it
		// records a new note's location.
		shadowOf(lm).simulateLocation(here);
		Start.device();
		activity = Start.openMain();
	}

	private Fragment current() {
		// Idles first, so pending fragment transactions are committed before content_frame is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * setInsertNotes creates the row and returns its id; the update then sets title, note and
	 * modified. The modified strings, in yyyy/MM/dd HH:mm:ss form, decide the list order. The
	 * manager is closed even if the update throws.
	 */
	private int note(String text, String modified) {
		YubiDbManager db = new YubiDbManager(activity);
		try {
			int id = db.setInsertNotes();
			Map<String, String> values = new HashMap<String, String>();
			values.put("title", text);
			values.put("note", text);
			values.put("modified", modified);
			db.setUpdateNoteById(values, id);
			return id;
		} finally {
			db.close();
		}
	}

	private List<YubiDbOpenHelper.db_notes_list> notes() {
		YubiDbManager db = new YubiDbManager(activity);
		try {
			return db.getAllNotesForList();
		} finally {
			db.close();
		}
	}

	private YubiDbOpenHelper.db_notes stored(int id) {
		YubiDbManager db = new YubiDbManager(activity);
		try {
			return db.getNotesById(id);
		} finally {
			db.close();
		}
	}

	private ListView list() {
		activity.selectItem(8);
		assertTrue(current() instanceof NotesListFragment);
		ListView lv = (ListView) activity.findViewById(R.id.fragment_notes_list_listview);
		// The list creates its child rows only when laid out, so it is measured and laid out at
		// exactly 480x800 before getChildAt is used.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		return lv;
	}

	private EditText openRow(int position) {
		ListView lv = list();
		// getChildAt(position) equals the adapter position only because the freshly laid out list
		// starts at its top.
		lv.performItemClick(lv.getChildAt(position), position, position);
		assertTrue(current() instanceof NoteEditorFragment);
		return (EditText) activity.findViewById(R.id.note);
	}

	@Test
	public void rowEightListsNewestFirstAndContextMenuDeletesTheLongPressedNote() {
		// The 2020 note is older than the 2021 one, so the list shows "newer" at position 0 and
		// "older" at 1.
		note("older", "2020/01/01 10:00:00");
		int newer = note("newer", "2021/01/01 10:00:00");
		ListView lv = list();
		assertEquals("newer", ((NotesListTextArrayItem) lv.getItemAtPosition(0)).getTitle());
		assertEquals("older", ((NotesListTextArrayItem) lv.getItemAtPosition(1)).getTitle());

		// long-press the second row, then pick Delete from its context menu
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(1)));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 0 of the context menu dialog is Delete, applied to the long-pressed second row
		// ("older").
		menu.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, notes().size());
		assertEquals(newer, notes().get(0).id);
		// The adapter count drops without reselecting row 8, so the list refreshes in place after
		// a delete.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void editItemSavesTextTitleAndLocationAndDropsAnEmptyNote() {
		list();
		shadowOf(activity).clickMenuItem(R.id.menu_notes_edit);
		assertTrue(current() instanceof NoteEditorFragment);
		// Calling list() here leaves the editor; a note left with no text must not be stored.
		list();	// leaving an untouched new note
		assertEquals(0, notes().size());

		shadowOf(activity).clickMenuItem(R.id.menu_notes_edit);
		assertTrue(current() instanceof NoteEditorFragment);
		Fragment editor = current();
		String text = "Lunch at the station with friends today";
		((EditText) activity.findViewById(R.id.note)).setText(text);
		list();
		// the editor's location updates stop with it
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Leaving the editor must unregister it as a location listener.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().contains(editor));

		assertEquals(1, notes().size());
		YubiDbOpenHelper.db_notes saved = stored(notes().get(0).id);
		// Worked example: the first 30 characters of the text are "Lunch at the station with
		// frie". Cutting back to the last space gives "Lunch at the station with".
		assertEquals("Lunch at the station with", saved.title);	// cut at 30, back to the last space
		assertEquals(text, saved.note);
		// The fix's coordinates are stored as strings with the same digits.
		assertEquals("35.681236", saved.latitude);
		assertEquals("139.767125", saved.longitude);
	}

	private String firstTitle() {
		assertTrue(current() instanceof NotesListFragment);
		ListView lv = (ListView) activity.findViewById(R.id.fragment_notes_list_listview);
		return ((NotesListTextArrayItem) lv.getItemAtPosition(0)).getTitle();
	}

	@Test
	public void aNewNoteLeftByTheReturnItemShowsInTheListUnderItsTitle() {
		list();
		shadowOf(activity).clickMenuItem(R.id.menu_notes_edit);
		assertTrue(current() instanceof NoteEditorFragment);
		((EditText) activity.findViewById(R.id.note)).setText("Dinner at eight");
		// The return item leaves the editor directly; the new note's text becomes the title shown
		// in the list.
		shadowOf(activity).clickMenuItem(R.id.menu_notes_return);
		assertEquals("Dinner at eight", firstTitle());
	}

	@Test
	public void anEditedNoteShowsItsNewTitleOnReturnAndRowEight() {
		note("Alpha note written first", "2020/01/01 10:00:00");
		// The first edit is left through the return item, the second through row 8. Both paths
		// must store the new title.
		openRow(0).setText("Beta note after editing");
		shadowOf(activity).clickMenuItem(R.id.menu_notes_return);
		assertEquals("Beta note after editing", firstTitle());
		openRow(0).setText("Gamma note");
		list();
		assertEquals("Gamma note", firstTitle());
	}

	@Test
	public void rowEightChosenOnTheListKeepsItsRowsOrItsEmptyText() {
		list();
		// Selecting row 8 a second time while already on the list must still show the empty-list
		// text.
		list();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.initial_display).getVisibility());
		note("kept", "2020/01/01 10:00:00");
		list();
		// A note inserted behind the screen appears once row 8 is selected again.
		assertEquals("kept", ((NotesListTextArrayItem) list().getItemAtPosition(0)).getTitle());
	}

	@Test
	public void eachNoteMappedInTurnReplacesTheSavedMapImage() throws Exception {
		File image = new File(AppStorage.getPathCameraImage(activity), "map_image_gps.jpg");
		String[][] places = { { "35.681236", "139.767125" }, { "34.702485", "135.495951" } };
		for (int i = 0; i < places.length; i++) {
			// Years 2020 then 2021 make each new note the newest, so openRow(0) always opens the
			// one just written.
			int id = note("place " + i, "202" + i + "/01/01 10:00:00");
			YubiDbManager db = new YubiDbManager(activity);
			// The coordinates go in under the keys "lat" and "long".
			db.setUpdateNoteById(Map.of("lat", places[i][0], "long", places[i][1]), id);
			db.close();
			// Resetting the image's modified time to 0 lets lastModified() > 0 prove the file was
			// written again for this note.
			image.setLastModified(0);
			openRow(0);
			activity.findViewById(R.id.imgbtn_photo_map_notes).performClick();
			String centre = places[i][0] + "," + places[i][1];
			// Waits up to 10 seconds for two things: the last static map center must equal
			// "lat,long" for this note, and the image must have been rewritten.
			assertTrue(Start.idleUntil(() -> centre.equals(MapsStub.lastStaticMapCenter) && image.lastModified() > 0, 10000));
		}
	}

	@Test
	public void prevAndNextSaveAndMoveBetweenNotes() {
		int older = note("older", "2020/01/01 10:00:00");
		int newer = note("newer", "2021/01/01 10:00:00");
		EditText text = openRow(0);
		assertEquals("newer", text.getText().toString());
		text.setText("newer, edited");

		// Next moves to the older note, which follows in newest-first order, and saves the edited
		// text first. Back then returns to the newer note with the edit kept.
		activity.findViewById(R.id.next_page_image).performClick();
		assertEquals("older", text.getText().toString());
		assertEquals("newer, edited", stored(newer).note);

		activity.findViewById(R.id.back_page_image).performClick();
		assertEquals("newer, edited", text.getText().toString());
		assertEquals("older", stored(older).note);
	}

	@Test
	public void deleteAsksFirstThenRemovesTheNote() {
		int id = note("to go", "2020/01/01 10:00:00");
		openRow(0);

		shadowOf(activity).clickMenuItem(R.id.menu_notes_delete);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The neutral button cancels: the note stays stored and the editor stays open. The
		// positive button below deletes it and returns to the list.
		ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(current() instanceof NoteEditorFragment);
		assertEquals("to go", stored(id).note);

		shadowOf(activity).clickMenuItem(R.id.menu_notes_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(current() instanceof NotesListFragment);
		assertEquals(0, notes().size());
	}

	@Test
	public void shareSendsTheTextToTheAppOrOpensItsStorePage() {
		note("see you at noon", "2020/01/01 10:00:00");
		openRow(0);
		// With checkActivities(true), starting an intent that no registered activity resolves
		// fails. The browser registered here gives the https store page a target.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
		browser.addCategory(Intent.CATEGORY_DEFAULT);
		browser.addDataScheme("https");
		ComponentName store = new ComponentName("com.example.browser", "com.example.browser.Browser");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, browser);

		// no Twitter app: its store page
		shadowOf(activity).clickMenuItem(R.id.menu_notes_twitter);
		// The share item shows the posting bar holding the share button.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.llaout_posting_notes).getVisibility());
		activity.findViewById(R.id.imgbtn_twitter_notes).performClick();
		Intent sent = shadowOf(activity).getNextStartedActivity();
		// No activity handles the share app's package yet, so the button opens that app's store
		// page instead.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android"), sent.getData());

		// with the app: the text and the hashtag go to it
		ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Composer");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			send.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(twitter);
		// Once an ACTION_SEND text/plain handler is registered in that package, the button sends
		// to it directly.
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(twitter, send);
		activity.findViewById(R.id.imgbtn_twitter_notes).performClick();
		sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.twitter.android", sent.getPackage());
		// The text is the note, then a space, "#", and the twitter_hashtag string.
		assertEquals("see you at noon #" + activity.getString(R.string.twitter_hashtag), sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
