// Stand-in for the store's billing service: it answers unpaid; only a test's own call may add an owned item.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Billing is supported for "inapp" from API 3; nothing is owned; a buy intent leads to no payment.
 */
public class StandInBillingStore extends IInAppBillingService.Stub {
	private final Context context;
	private final ArrayList<String> ownedData = new ArrayList<String>();
	private final ArrayList<String> ownedSignatures = new ArrayList<String>();

	public StandInBillingStore(Context context) {
		this.context = context;
	}

	/**
	 * Test hook: the only way an item becomes owned.
	 */
	public void addOwnedItem(String purchaseJson, String signature) {
		ownedData.add(purchaseJson);
		ownedSignatures.add(signature);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		int response = isBillingSupported(apiVersion, packageName, type);
		if(response == 0 && owns(sku)) {
			response = 7;
		}
		bundle.putInt("RESPONSE_CODE", response);
		if(response == 0) {
			Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
		}
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		int response = isBillingSupported(apiVersion, packageName, type);
		bundle.putInt("RESPONSE_CODE", response);
		if(response == 0) {
			// Only the data and signature lists come back, and the continuation token is ignored,
			// while the real service also returns an item list and a continuation token.
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedData));
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(ownedSignatures));
		}
		return bundle;
	}

	private boolean owns(String sku) {
		for(String json : ownedData) {
			try {
				if(sku.equals(new JSONObject(json).optString("productId"))) return true;
			} catch(JSONException e) {
				// not an item of any sku
			}
		}
		return false;
	}
}
