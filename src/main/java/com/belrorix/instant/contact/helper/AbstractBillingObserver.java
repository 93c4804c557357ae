/*
 * Base observer tied to one activity. BillingController calls belongsTo to choose the single
 * observer that launches a checkout, and this class launches it from its own activity. It also
 * records the restore-complete callback and leaves the other callbacks to subclasses.
 */
package com.belrorix.instant.contact.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.IntentSender;
import android.util.Log;

import com.belrorix.instant.contact.IBillingObserver;

/**
 * An observer that belongs to an activity: it starts the store's checkout from that
 * activity and remembers whether the transactions have been restored.
 */
public abstract class AbstractBillingObserver implements IBillingObserver {

	protected Activity activity;
	private boolean transactionsRestored;

	public AbstractBillingObserver(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The comparison is by identity, so a context that merely wraps the same activity does not
	 * match.
	 */
	public boolean belongsTo(Context context) {
		return activity == context;
	}

	public boolean isTransactionsRestored() {
		return transactionsRestored;
	}

	public void onTransactionsRestored() {
		transactionsRestored = true;
	}

	public void onPurchaseIntent(String productIdentifier, PendingIntent pendingIntent) {
		try {
			// The intent is started with no fill-in intent and zero flags. A launch that fails is
			// only logged, and this method reports no response or state for it.
			activity.startIntentSender(pendingIntent.getIntentSender(), null, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			Log.e("Billing", "checkout for " + productIdentifier + " failed to start", e);
		}
	}
}
