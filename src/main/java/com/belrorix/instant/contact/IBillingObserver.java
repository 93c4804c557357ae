package com.belrorix.instant.contact;

import android.app.PendingIntent;

import com.belrorix.instant.contact.model.Transaction;

/**
 * Interface for the observer object that receives callbacks when the state
 * of billing changes, such as support for in-app billing either exists or does
 * not exist. Purchase state changes also call the
 * {@link #onPurchaseStateChanged(String, Transaction.PurchaseState)} method.
 */
public interface IBillingObserver {
	
	/**
     * Called when the in-app billing supported state is checked.
     *
     * @param supported true if in-app billing is supported; false otherwise
     */
    public void onBillingChecked(boolean supported);
    
    /**
     * Called when the subscriptions supported state is checked.
     *
     * @param supported true if subscription is supported; false otherwise
     */
    public void onSubscriptionChecked(boolean supported);
	
	/**
	 * Called when the purchase state changes for the item with the given id.
	 */
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);
	
	/**
	 * Called when previously made transactions have been restored.
	 */
	public void onTransactionsRestored();

	/**
	 * Called when a billing request for an item is answered.
	 * 
	 * @param itemId the id of the requested item
	 * @param responseCode describes the response to the billing request 
	 */
	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode responseCode);
	
	/**
	 * Called with the pending intent that launches the purchase flow for
	 * the given product.
	 */
	 public void onPurchaseIntent(String productIdentifier, PendingIntent pendingIntent);
	 
	 
}
