/*
 * Stand-in for Google Play's in-app billing service (v3), which the viewer binds to with the
 * action com.android.vending.billing.InAppBillingService.BIND in the package com.android.vending.
 * Robolectric does not resolve services from a manifest, so register() hands this service's binder
 * to Robolectric for exactly that intent. Its store lists the sample books' in-app items (the iap
 * of stubs/content/books.tsv, with the title, price and description given there). It answers
 * unpaid: getSkuDetails describes those items, a buy starts a purchase screen that ends cancelled.
 * Only a test's own call makes a purchase: setOwned (the item is already owned) or setPaysOnBuy
 * (the purchase screen ends paid).
 */
package stubs;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BillingService extends Service {
	public static final String ACTION_BIND = "com.android.vending.billing.InAppBillingService.BIND";
	public static final String ACTION_PURCHASE = "stubs.billing.PURCHASE";

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_ITEM_UNAVAILABLE = 4;
	private static final int RESULT_DEVELOPER_ERROR = 5;
	private static final int RESULT_ITEM_ALREADY_OWNED = 7;

	private final Map<String, JSONObject> items = new HashMap<>();
	private final Set<String> owned = new HashSet<>();
	private final Set<String> paysOnBuy = new HashSet<>();
	private Intent lastBuy;

	/**
	 * Starts the stand-in, its store listing the sample books' items, and lets the app's
	 * bindService for the billing intent reach it.
	 */
	public static BillingService register(Application app) throws IOException {
		BillingService service = Robolectric.setupService(BillingService.class);
		for (String[] b : ContentGenerator.rows(StubServer.folder().resolve("content/books.tsv"))) {
			if (!b[10].isEmpty()) {
				service.addItem(b[10], b[11], b[12], b[13]);
			}
		}
		Intent bind = new Intent(ACTION_BIND);
		bind.setPackage("com.android.vending");
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", BillingService.class.getName()), service.onBind(bind));
		return service;
	}

	/** An item on sale, as getSkuDetails describes it. */
	private void addItem(String sku, String title, String price, String description) {
		try {
			items.put(sku, new JSONObject().put("productId", sku).put("type", "inapp").put("price", price)
					.put("title", title).put("description", description));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A test's purchase made earlier: a buy of sku answers ITEM_ALREADY_OWNED. */
	public void setOwned(String sku) {
		owned.add(sku);
	}

	/** A test's purchase: the purchase screen for sku ends paid. */
	public void setPaysOnBuy(String sku) {
		paysOnBuy.add(sku);
	}

	/**
	 * Ends the purchase screen the activity last started with startIntentSenderForResult and
	 * delivers its result: cancelled, unless a test set the item to be paid.
	 */
	public void finishPurchase(Activity activity) {
		ShadowActivity shadow = Shadows.shadowOf(activity);
		ShadowActivity.IntentSenderRequest request = shadow.getLastIntentSenderRequest();
		Intent buy = lastBuy;
		String sku = buy.getStringExtra("sku");
		Intent data = new Intent();
		if (paysOnBuy.remove(sku)) {
			owned.add(sku);
			data.putExtra("RESPONSE_CODE", RESULT_OK);
			try {
				data.putExtra("INAPP_PURCHASE_DATA", new JSONObject().put("packageName", buy.getStringExtra("packageName"))
						.put("productId", sku).put("purchaseState", 0)
						.put("developerPayload", buy.getStringExtra("payload")).toString());
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			shadow.callOnActivityResult(request.requestCode, Activity.RESULT_OK, data);
		} else {
			data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
			shadow.callOnActivityResult(request.requestCode, Activity.RESULT_CANCELED, data);
		}
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			Bundle result = new Bundle();
			if (apiVersion != 3 || !"inapp".equals(type) || skusBundle == null || !skusBundle.containsKey("ITEM_ID_LIST")) {
				result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
				return result;
			}
			ArrayList<String> details = new ArrayList<>();
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (items.containsKey(sku)) {
					details.add(items.get(sku).toString());
				}
			}
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putStringArrayList("DETAILS_LIST", details);
			return result;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Bundle result = new Bundle();
			if (apiVersion != 3 || !"inapp".equals(type)) {
				result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			} else if (owned.contains(sku)) {
				result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
			} else if (!items.containsKey(sku)) {
				result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
			} else {
				Intent buy = new Intent(ACTION_PURCHASE).putExtra("sku", sku).putExtra("packageName", packageName)
						.putExtra("payload", developerPayload);
				lastBuy = buy;
				result.putInt("RESPONSE_CODE", RESULT_OK);
				result.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, buy,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			}
			return result;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
