/*
 * Shows the post-purchase dialog, with a title, a message and an OK button, on the purchasing
 * activity under the POST_PURCHASE_DIALOG tag. PurchaseFinishedListener posts it to a Handler, so
 * it runs after the purchase callback has returned.
 */
package com.Pelvadex.NPRStations;

import com.Pelvadex.NPRStations.dialogs.SimpleDialogBuilder;

class PostPurchaseRunnable implements Runnable {
    final PurchaseFinishedListener owner;

    PostPurchaseRunnable(PurchaseFinishedListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        SimpleDialogBuilder builder = new SimpleDialogBuilder(owner.activity.getApplicationContext());
        builder.setTitle(R.string.premium_upgrade).setMessage(R.string.post_purchase).setPositiveText(android.R.string.ok).build().show(owner.activity.getFragmentManager(), DialogTag.POST_PURCHASE_DIALOG.name());
    }
}
