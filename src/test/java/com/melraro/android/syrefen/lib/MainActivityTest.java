/*
 * Robolectric tests that drive MainActivity through its launch intent, the left drawer, the web
 * page client, the options menu, the Back key and activity results. Each test builds the activity
 * with start or the Start helper. It then calls current, which runs queued main-looper work before
 * reading the fragment in content_frame, because a fragment commit only lands after that idle. Web
 * screens are checked through the shadow WebView's last loaded URL and its client.
 * RecordingFragment is swapped in where a test must see which action-bar item or Back press
 * reached the screen.
 */
package com.melraro.android.syrefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.growthpush.GrowthPush;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.melraro.android.syrefen.lib.settings.ServerUrl;
import com.melraro.android.syrefen.lib.settings.SettingManager;
import com.melraro.android.syrefen.lib.userInterface.contentsViewer.ContentsViewFragment;
import com.melraro.android.syrefen.lib.userInterface.initiraize.S3DownloadBookFragment;

import it.partytrack.sdk.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stubs.Start;

import java.util.ArrayList;
import java.util.List;

/** MainActivity: first screen, drawer rows, action-bar items, Back, purchase result; the web page screens. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** A screen that takes the notes action-bar items and the Back key, recording each call. */
	public static class RecordingFragment extends Fragment implements actionMenuNotesListenerInterface, BackPressedListener {
		/**
		 * Calls are recorded in order, so a test compares the whole list; one Back press gives
		 * [back].
		 */
		final List<String> calls = new ArrayList<>();
		public void actionMenuNotesTwitter() { calls.add("twitter"); }
		public void actionMenuNotesEdit() { calls.add("edit"); }
		public void actionMenuNotesDelete() { calls.add("delete"); }
		public void actionMenuNotesReturn() { calls.add("return"); }
		/**
		 * Returns true as the handled answer; the Back test relies on this when it checks that no
		 * exit dialog is showing afterwards.
		 */
		public boolean onBackPressed() { calls.add("back"); return true; }
	}

	/** Starts MainActivity as DownloadConfirmActivity does. */
	private MainActivity start(boolean notification) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		intent.putExtra("contentBookId", 1);
		if (notification) {
			// Added only on request; the tests use it to make the first screen the information
			// page rather than the own book.
			intent.putExtra("notification", true);
		}
		// setup() runs create, start, resume and visible, so the first fragment and the web view
		// exist when this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static Fragment current(Activity a) {
		// Fragment transactions are posted to the main looper; without this idle, findFragmentById
		// would still return the previous screen.
		shadowOf(Looper.getMainLooper()).idle();
		return a.getFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.webView);
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network sends the web screens down their offline branches, and it stays
		// that way for the rest of the test.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void notificationOpensInformationAndDrawerRowsOpenTheirScreens() {
		MainActivity a = start(true);
		String[] titles = a.getMPlanetTitles();
		assertTrue(current(a) instanceof InformationFragment);
		// Titles come from the activity's drawer array, so index 4 is the information row's title.
		assertEquals(titles[4], a.getTitle().toString());
		assertEquals(ServerUrl.getUrlStart(), shadowOf(webView(a)).getLastLoadedUrl());
		// The download fragment is found by tag beside the visible screen, not in content_frame.
		assertTrue(a.getFragmentManager().findFragmentByTag("download_content_fragment") instanceof S3DownloadBookFragment);
		assertTrue(GrowthPush.getInstance().events.contains("Launch"));

		ListView list = (ListView) a.findViewById(R.id.left_drawer);
		// The row's view is built from the adapter, so the click goes through the same item
		// listener as a tap on row 12.
		list.performItemClick(list.getAdapter().getView(12, null, list), 12, 12);
		assertTrue(current(a) instanceof GuideFragment);
		assertEquals(titles[12], a.getTitle().toString());
		assertEquals(ServerUrl.getUrlWith("guide"), shadowOf(webView(a)).getLastLoadedUrl());
	}

	@Test
	public void firstScreenFollowsTheProductAndWebScreensGoOfflineWithoutNetwork() {
		offline();
		// without fast view the first screen is the own book (row 1), which needs the book: ViewerTest
		MainActivity a = start(!SettingManager.GetYubiApplication().isShowFastView());
		assertTrue(current(a) instanceof InformationFragment);

		// Offline, row 6 loads the offline emergency page and row 5 the offline start page.
		a.selectItem(6);
		assertTrue(current(a) instanceof EmergencyFragment);
		assertEquals(ServerUrl.getOfflineUrlEmergency(), shadowOf(webView(a)).getLastLoadedUrl());
		a.selectItem(5);
		assertTrue(current(a) instanceof YubiChannelFragment);
		assertEquals(ServerUrl.getUrlOfflineStart(), shadowOf(webView(a)).getLastLoadedUrl());

		// the offline page's reload link loads the offline start page again
		WebView wv = webView(a);
		// Blanking the page first proves that the next URL came from the reload handling and did
		// not linger from row 5.
		wv.loadUrl("about:blank");
		// true means the client handled the reload URI itself instead of letting the WebView
		// follow it.
		assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, ServerUrl.getReloadUri()));
		assertEquals(ServerUrl.getUrlOfflineStart(), shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void webLinksGoToMailerBrowserHomeAndTracking() {
		MainActivity a = start(true);
		current(a);
		WebView wv = webView(a);
		WebViewClient client = shadowOf(wv).getWebViewClient();

		// A mailto link is handed to a SENDTO intent and is not loaded.
		assertTrue(client.shouldOverrideUrlLoading(wv, "mailto:info@example.com"));
		assertEquals(Intent.ACTION_SENDTO, shadowOf(a).getNextStartedActivity().getAction());

		// The URL already has a query, so the browser intent must append member_id after an
		// ampersand.
		String regist = ServerUrl.getRegistUserInterface() + "?from=app";
		assertTrue(client.shouldOverrideUrlLoading(wv, regist));
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith(regist + "&member_id="));

		Track.events.clear();
		// false lets the WebView load the tutorial page itself; the tracking event is recorded
		// only when the product enables tracking.
		assertFalse(client.shouldOverrideUrlLoading(wv, ServerUrl.getTutorialUri() + "/1"));
		assertEquals(SettingManager.GetYubiApplication().isPartyTrackEnable(), Track.events.contains(24713));

		// close goes home (row 1); the viewer's branch adds that row
		assertTrue(client.shouldOverrideUrlLoading(wv, ServerUrl.getCloseUri()));
	}

	@Test
	public void actionBarShowsOnlyTheListedItemsAndDispatchesToTheScreen() {
		MainActivity a = start(true);
		current(a);
		// RoboMenu lets the test inspect items without a real action bar; calling create and then
		// prepare follows the framework's order.
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		// On the information screen with no item list set, every item stays hidden.
		for (int i = 0; i < menu.size(); i++) {
			assertFalse(menu.getItem(i).isVisible());
		}

		RecordingFragment f = new RecordingFragment();
		a.getFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
		current(a);
		// Items are named by resource entry name, and the visible ids follow menu order, here edit
		// and then return.
		a.setActionbarMenuItems(new String[] { "menu_notes_edit", "menu_notes_return" });
		a.onPrepareOptionsMenu(menu);
		List<Integer> visible = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				visible.add(menu.getItem(i).getItemId());
			}
		}
		assertEquals(List.of(R.id.menu_notes_edit, R.id.menu_notes_return), visible);

		// The selection is forwarded to the screen in content_frame through its listener
		// interface, so only edit is recorded.
		assertTrue(a.onOptionsItemSelected(menu.findItem(R.id.menu_notes_edit)));
		assertEquals(List.of("edit"), f.calls);
	}

	@Test
	public void drawerRowsPutTheirTitleOnTheActionBarAfterTheViewer() throws Exception {
		// Start.device prepares the device so that row 1 can open the book viewer.
		Start.device();
		MainActivity a = Start.openMain();
		a.selectItem(1);
		assertTrue(current(a) instanceof ContentsViewFragment);
		a.selectItem(8);
		current(a);
		// After the viewer, the row's title must be set on the action bar itself, not only as the
		// activity title.
		assertEquals(a.getMPlanetTitles()[8], a.getActionBar().getTitle().toString());
		a.selectItem(2);
		current(a);
		// Row 2's action-bar title is checked against the bookshelf string resource rather than
		// the drawer array.
		assertEquals(a.getString(R.string.menu_bookshelf), a.getActionBar().getTitle().toString());
	}

	@Test
	public void backGoesToTheScreenThenWebHistoryThenAsksBeforeExit() {
		MainActivity a = start(true);
		current(a);
		WebView wv = webView(a);
		// Two history entries let the first Back go back in the web view instead of asking to
		// exit.
		shadowOf(wv).pushEntryToHistory(ServerUrl.getUrlStart());
		shadowOf(wv).pushEntryToHistory(ServerUrl.getUrlWith("channel"));
		a.onBackPressed();
		// goBack is counted once, and no dialog is built.
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertNull(ShadowDialog.getLatestDialog());

		// After that goBack only one entry remains, so this Back has no history left and asks
		// before exit.
		a.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.app_finish_confirmation), shadowOf(dialog).getMessage().toString());
		// The negative button only dismisses the dialog, and the activity keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());

		RecordingFragment f = new RecordingFragment();
		// A screen that handles Back takes precedence over both the web history and the exit
		// dialog.
		a.getFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
		current(a);
		a.onBackPressed();
		assertEquals(List.of("back"), f.calls);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With no web view and a plain fragment there is neither a listener nor history, so Back
		// goes straight to the exit dialog.
		a.setmWebView(null);
		f.calls.clear();
		a.getFragmentManager().beginTransaction().replace(R.id.content_frame, new Fragment()).commit();
		current(a);
		a.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button finishes the activity once its click has run on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void purchaseResultSetsChargeOnlyWhenPaid() {
		MainActivity a = start(true);
		// The result handling reads this id from the activity's own intent, so it must be set
		// before any result arrives.
		a.getIntent().putExtra("mS3ObjetId", "syrefen_book");

		// Each failing case leaves charge false: a cancelled result, a non-zero RESPONSE_CODE, and
		// a zero code with no purchase data.
		a.onActivityResult(1001, Activity.RESULT_CANCELED, null);
		assertFalse(AppPreferences.getBoolean(a, "charge"));
		Intent canceled = new Intent().putExtra("RESPONSE_CODE", 1);
		a.onActivityResult(1001, Activity.RESULT_OK, canceled);
		assertFalse(AppPreferences.getBoolean(a, "charge"));
		Intent noPurchase = new Intent().putExtra("RESPONSE_CODE", 0);
		a.onActivityResult(1001, Activity.RESULT_OK, noPurchase);
		assertFalse(AppPreferences.getBoolean(a, "charge"));

		Intent paid = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"book\"}");
		// Valid purchase data under another request code is ignored; only request code 1001 sets
		// charge.
		a.onActivityResult(1, Activity.RESULT_OK, paid);
		assertFalse(AppPreferences.getBoolean(a, "charge"));
		a.onActivityResult(1001, Activity.RESULT_OK, paid);
		assertTrue(AppPreferences.getBoolean(a, "charge"));
	}
}
