/*
 * Wraps the store's in-app billing service: startSetup binds it, and the connection callback
 * reports whether billing is supported, after which queryInventory and launchPurchaseFlow call the
 * bound service directly. The service field is the shared state: it is set on connect and cleared
 * on disconnect or dispose, and any call made while it is null reports BILLING_UNAVAILABLE at
 * once. A purchase spans two calls: launchPurchaseFlow saves the request code and listener, and
 * handleActivityResult consumes them. Both queried and bought purchases count only after verify
 * accepts their signature.
 */
package com.Pelvadex.NPRStations.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * In-app purchases (billing v3) through the store's billing service. A purchase counts only when
 * its signature verifies against the public key given to the constructor.
 */
public class BillingHelper {
	/**
	 * Passed as the version on every service call. The codes below match the service's response
	 * codes, and ERROR also covers local failures such as a RemoteException.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE = "inapp";
	static final int OK = 0;
	static final int USER_CANCELED = 1;
	static final int BILLING_UNAVAILABLE = 3;
	static final int ERROR = 6;

	private final Context context;
	private final String base64PublicKey;
	private boolean debugLog;
	private String debugTag;

	private IInAppBillingService service;
	private boolean bound;
	private BillingSetupListener setupListener;
	private int purchaseRequestCode;
	private OnPurchaseFinishedListener purchaseListener;

	/**
	 * Delivers setup results. startSetup also calls onServiceConnected with nulls itself when
	 * binding fails.
	 */
	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = IInAppBillingService.Stub.asInterface(binder);
			// The listener is taken and cleared first, so a later reconnect updates service
			// without reporting setup a second time.
			BillingSetupListener listener = setupListener;
			setupListener = null;
			if(listener == null) return;
			// The failed-bind path from startSetup arrives here with a null binder and so with no
			// service.
			if(service == null) {
				listener.onSetupFinished(new BillingResult(BILLING_UNAVAILABLE, "No billing service"));
				return;
			}
			int response;
			try {
				response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
			} catch(RemoteException e) {
				// A failed remote call counts as ERROR, so the listener is still told.
				response = ERROR;
			}
			logDebug("Billing supported: " + response);
			listener.onSetupFinished(new BillingResult(response, response == OK ? "Setup successful" : "Billing not supported"));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Later calls answer BILLING_UNAVAILABLE until the service connects again.
			service = null;
		}
	};

	public BillingHelper(Context ctx, String base64PublicKey) {
		context = ctx;
		this.base64PublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLog = enable;
		debugTag = tag;
	}

	/**
	 * Binds the store's billing service and tells the listener, on the main thread, whether billing
	 * is supported.
	 */
	public void startSetup(BillingSetupListener listener) {
		// Stored before binding, because the connection reports later on the main thread.
		setupListener = listener;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// Remembered so that dispose unbinds only after a bind that succeeded.
		bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		if(!bound) {
			logDebug("Billing service not bound");
			// Posted rather than called directly, so even a failure reaches the listener later on
			// the main thread and never from inside startSetup.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					connection.onServiceConnected(null, null);
				}
			});
		}
	}

	/**
	 * Lists the owned items whose signatures verify and tells the listener at once.
	 */
	public void queryInventory(QueryInventoryFinishedListener listener) {
		// Handed to the listener on every path, so a failure delivers an empty or partly filled
		// inventory.
		Inventory inventory = new Inventory();
		if(service == null) {
			listener.onQueryInventoryFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing not set up"), inventory);
			return;
		}
		// A null token asks for the first page. Each page's continuation token fetches the next,
		// until the token is null or empty.
		String token = null;
		try {
			do {
				Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE, token);
				int response = responseOf(owned.get("RESPONSE_CODE"));
				if(response != OK) {
					listener.onQueryInventoryFinished(new BillingResult(response, "Could not list owned items"), inventory);
					return;
				}
				List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The two lists are paired by index and read only up to the shorter one. A missing
				// list yields no purchases from that page.
				for(int i = 0; data != null && signatures != null && i < data.size() && i < signatures.size(); i++) {
					if(verify(data.get(i), signatures.get(i))) {
						// Bad JSON throws out of the loop and ends the query with ERROR, but the
						// items already added stay in the inventory.
						inventory.addPurchase(new Purchase(data.get(i)));
					} else {
						logDebug("Signature not verified: " + data.get(i));
					}
				}
				token = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while(token != null && token.length() > 0);
		} catch(RemoteException e) {
			listener.onQueryInventoryFinished(new BillingResult(ERROR, "Billing service failed: " + e), inventory);
			return;
		} catch(JSONException e) {
			listener.onQueryInventoryFinished(new BillingResult(ERROR, "Bad purchase data: " + e), inventory);
			return;
		}
		listener.onQueryInventoryFinished(new BillingResult(OK, "Inventory listed"), inventory);
	}

	/**
	 * Asks the store for the buy intent of the sku and starts it for the request code; a refusal
	 * (e.g. 7, already owned) goes straight to the listener.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener, String extraData) {
		if(service == null) {
			listener.onPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing not set up"), null);
			return;
		}
		try {
			Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, extraData);
			int response = responseOf(buy.get("RESPONSE_CODE"));
			if(response != OK) {
				listener.onPurchaseFinished(new BillingResult(response, "Could not buy " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Saved only after the store accepts the request and before the flow starts, so
			// handleActivityResult can match the returning result. A later launch overwrites both
			// values.
			purchaseRequestCode = requestCode;
			purchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch(RemoteException e) {
			// Cleared so that a stray activity result cannot report this failed attempt a second
			// time.
			purchaseListener = null;
			listener.onPurchaseFinished(new BillingResult(ERROR, "Billing service failed: " + e), null);
		} catch(IntentSender.SendIntentException e) {
			purchaseListener = null;
			listener.onPurchaseFinished(new BillingResult(ERROR, "Could not start the purchase: " + e), null);
		}
	}

	/**
	 * Takes the result of the pending purchase.
	 *
	 * @return false when the request code is not the pending purchase's
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Only one purchase can be pending at a time. Any other request code is left for the
		// caller to handle.
		if(purchaseListener == null || requestCode != purchaseRequestCode) return false;
		OnPurchaseFinishedListener listener = purchaseListener;
		// Cleared before notifying, so the listener fires once and may start a new purchase from
		// inside its callback.
		purchaseListener = null;
		if(data == null) {
			listener.onPurchaseFinished(new BillingResult(ERROR, "No purchase result"), null);
			return true;
		}
		// Missing extras read as OK here, which leaves the decision to resultCode.
		int response = responseOf(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		logDebug("Purchase result " + resultCode + ", response " + response + ": " + purchaseData);
		if(resultCode != Activity.RESULT_OK || response != OK) {
			// A store error code takes precedence over the activity result. For example,
			// RESULT_CANCELED with response 0 gives USER_CANCELED (1), while RESULT_OK with
			// response 6 gives 6.
			int code = response != OK ? response : USER_CANCELED;
			listener.onPurchaseFinished(new BillingResult(code, "Purchase not completed"), null);
		} else if(!verify(purchaseData, signature)) {
			listener.onPurchaseFinished(new BillingResult(ERROR, "Signature not verified"), null);
		} else {
			try {
				listener.onPurchaseFinished(new BillingResult(OK, "Purchase successful"), new Purchase(purchaseData));
			} catch(JSONException e) {
				listener.onPurchaseFinished(new BillingResult(ERROR, "Bad purchase data: " + e), null);
			}
		}
		return true;
	}

	/**
	 * Unbinds the billing service.
	 */
	public void dispose() {
		// Unbinds only a bind that succeeded. The resets that follow leave stray callbacks with no
		// listener to call.
		if(bound) {
			context.unbindService(connection);
		}
		bound = false;
		service = null;
		setupListener = null;
		purchaseListener = null;
	}

	/**
	 * @return true only when the signature of the data verifies (SHA1withRSA) against the public key
	 */
	boolean verify(String data, String signature) {
		try {
			// The key is decoded on every call. Any failure along the way, such as bad Base64 or
			// null input, falls to the catch and rejects the purchase.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch(Exception e) {
			return false;
		}
	}

	/** The store leaves out the response code when it is OK, and may send it as a long. */
	private static int responseOf(Object code) {
		// For example, a Long 0L gives 0, while null or any non-number is taken as OK.
		return code instanceof Number ? ((Number) code).intValue() : OK;
	}

	private void logDebug(String message) {
		// Logs under the tag given to enableDebugLogging, and only while logging is enabled.
		if(debugLog) Log.d(debugTag, message);
	}
}
