/*
 * Wraps the store's billing service in static calls and passes every result to all registered
 * observers. Observers sit in one process-wide copy-on-write set, so a callback may register or
 * unregister while a broadcast runs, and the loop keeps iterating the set as it was when it began.
 * A purchase request gives its checkout only to the observer bound to the asking context, then
 * sends the response code to every observer, and then sends any purchase state the response
 * carries. A restore reports each stored item's state before it signals that the restore is
 * complete.
 */
package com.belrorix.instant.contact;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.StoreBillingService;
import com.belrorix.instant.contact.helper.AbstractBillingObserver;
import com.belrorix.instant.contact.model.Transaction;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Asks the store's billing service and hands every answer to each registered observer.
 */
public class BillingController {

	/**
	 * Copy-on-write semantics: adding the same observer twice keeps one entry, and iteration never
	 * throws ConcurrentModificationException even when a callback unregisters itself.
	 */
	private static final Set<IBillingObserver> observers = new CopyOnWriteArraySet<IBillingObserver>();

	public static void registerObserver(IBillingObserver observer) {
		observers.add(observer);
	}

	public static void unregisterObserver(IBillingObserver observer) {
		observers.remove(observer);
	}

	public static void checkBillingSupported(Context context) {
		boolean supported = StoreBillingService.isBillingSupported(StoreBillingService.ITEM_TYPE_INAPP);
		for (IBillingObserver o : observers) {
			o.onBillingChecked(supported);
		}
	}

	public static void checkSubscriptionSupported(Context context) {
		boolean supported = StoreBillingService.isBillingSupported(StoreBillingService.ITEM_TYPE_SUBS);
		for (IBillingObserver o : observers) {
			o.onSubscriptionChecked(supported);
		}
	}

	/**
	 * Reports the state of every item the store holds for this user, then that the restore is done.
	 */
	public static void restoreTransactions(Context context) {
		// Restored items go through the same state broadcast as a live purchase, and all of them
		// come before onTransactionsRestored, so observers already hold every state when they are
		// told the restore is done.
		for (Map.Entry<String, Integer> item : StoreBillingService.restoreTransactions().entrySet()) {
			onPurchaseStateChanged(item.getKey(), item.getValue());
		}
		for (IBillingObserver o : observers) {
			o.onTransactionsRestored();
		}
	}

	/**
	 * Asks the store to sell the item: its checkout is handed to the observers, then the store's
	 * answer, then the item's new state where the checkout changed it.
	 */
	public static void requestPurchase(Context context, String itemId, boolean confirm, String developerPayload) {
		Bundle response = StoreBillingService.requestPurchase(context, itemId, developerPayload);
		PendingIntent checkout = response.getParcelable(StoreBillingService.PURCHASE_INTENT);
		// The response code is mapped by position: 0 becomes RESULT_OK, 1 becomes
		// RESULT_USER_CANCELED.
		BillingRequest.ResponseCode code = BillingRequest.ResponseCode.valueOf(response.getInt(StoreBillingService.RESPONSE_CODE));
		// Each observer receives its checkout, when it gets one, before its response code, and the
		// purchase state below reaches observers only after all of them have the code.
		for (IBillingObserver o : observers) {
			// The checkout starts once, from the screen that asked for it.
			if (checkout != null && o instanceof AbstractBillingObserver && ((AbstractBillingObserver) o).belongsTo(context)) {
				o.onPurchaseIntent(itemId, checkout);
			}
			o.onRequestPurchaseResponse(itemId, code);
		}
		// A response without a state key causes no state broadcast at all.
		if (response.containsKey(StoreBillingService.PURCHASE_STATE)) {
			onPurchaseStateChanged(itemId, response.getInt(StoreBillingService.PURCHASE_STATE));
		}
	}

	/**
	 * The int is converted once for each observer, for example 0 to PURCHASED and 2 to REFUNDED.
	 */
	private static void onPurchaseStateChanged(String itemId, int state) {
		for (IBillingObserver o : observers) {
			o.onPurchaseStateChanged(itemId, Transaction.PurchaseState.valueOf(state));
		}
	}
}
