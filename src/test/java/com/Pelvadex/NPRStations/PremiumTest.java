/*
 * Checks premium state, as Preferences.loadSettings reports it, across billing, the upgrade menu
 * and the launch-count solicitation. MainMenuTest's helpers start the list screen without a fix,
 * click menu items and press dialog buttons. When TestSupport.installStore runs before start, the
 * store's inventory, which owns nothing, overrides a premium flag set earlier. The purchase flow
 * starts through an intent sender with request code 10001, and its result is fed back by calling
 * onActivityResult directly.
 */
package com.Pelvadex.NPRStations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Pelvadex.NPRStations.Preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Billing at start, the upgrade menu, the purchase check and the upgrade solicitation. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
	private static boolean premium() {
		// Reads the flag from stored settings on every call, so it reflects changes made after
		// start.
		return Preferences.loadSettings(TestSupport.app()).premium;
	}

	private static StationListActivity start() throws InterruptedException {
		return MainMenuTest.start(false);
	}

	/** Starts against the store, which owns nothing, and opens the purchase flow from the menu. */
	private static StationListActivity startPurchase() throws InterruptedException {
		TestSupport.installStore();
		// Premium is stored as true before start, so the assertion below shows that the store's
		// empty inventory resets it.
		Preferences.setPremium(TestSupport.app(), true);
		StationListActivity activity = start();
		assertFalse("the store's inventory decides", premium());
		MainMenuTest.menu(activity, R.id.upgrade);
		// Confirming the pre-purchase dialog launches the purchase through an intent sender.
		MainMenuTest.press(MainMenuTest.dialog(activity, DialogTag.PRE_PURCHASE_DIALOG), DialogInterface.BUTTON_POSITIVE);
		return activity;
	}

	@Test
	public void upgradeMenuStartsPurchaseFlow() throws Exception {
		StationListActivity activity = startPurchase();
		ShadowActivity.IntentSenderRequest purchase = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(10001, purchase.requestCode);
		assertTrue(MainMenuTest.hit(activity, "Purchase", "Started"));
	}

	@Test
	public void purchaseWithBadSignatureIsRefused() throws Exception {
		StationListActivity activity = startPurchase();
		// A result that reports success for the premium product but carries a signature that fails
		// verification: premium stays false and an Unsuccessful hit is recorded.
		Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"premium\",\"purchaseState\":0}")
				.putExtra("INAPP_DATA_SIGNATURE", "Ym9ndXM=");
		activity.onActivityResult(10001, Activity.RESULT_OK, result);
		assertFalse(premium());
		assertTrue(MainMenuTest.hit(activity, "Purchase", "Unsuccessful"));
	}

	@Test
	public void premiumUserIsAlreadyPremium() throws Exception {
		StationListActivity activity = start();
		// The menu keeps Upgrade when the user becomes premium after start; settings' return reloads it.
		Preferences.setPremium(TestSupport.app(), true);
		// Request code 0 with RESULT_OK is the settings return, which reloads the menu so that
		// Upgrade now answers with the already-premium toast.
		activity.onActivityResult(0, Activity.RESULT_OK, null);
		MainMenuTest.menu(activity, R.id.upgrade);
		assertEquals("You are already a premium user.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twentyFifthStartSolicitsUpgrade() throws Exception {
		// A stored count of 24 makes this start the 25th, which shows the solicitation with a
		// visible don't-show-again box and a "Learn more" button, and records a Solicit hit.
		PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putInt("launch_count", 24).commit();
		StationListActivity activity = start();
		AlertDialog solicitation = MainMenuTest.dialog(activity, DialogTag.PREMIUM_UPGRADE_NOTIFICATION);
		assertEquals("Enjoying the app? Upgrade to premium to remove the ads.", ((TextView) solicitation.findViewById(R.id.message)).getText().toString());
		CheckBox dontShowAgain = (CheckBox) solicitation.findViewById(R.id.dont_show_again);
		assertEquals(View.VISIBLE, dontShowAgain.getVisibility());
		assertEquals("Don't show again", dontShowAgain.getText().toString());
		assertEquals("Learn more", solicitation.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertTrue(MainMenuTest.hit(activity, "Purchase", "Solicit"));
	}
}
