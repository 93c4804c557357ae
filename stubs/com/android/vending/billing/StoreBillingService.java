/*
 * Stand-in for the phone's app store and its billing service, which can't be had here.
 * It says billing is supported, owns nothing for the user, and answers a purchase request as
 * not bought (the user leaves the checkout without paying). Only a test's own call can make it
 * sell the item (setSelling), refund it (refund) or say billing is unsupported
 * (setBillingSupported); reset puts it back as it starts.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StoreBillingService {

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";
	public static final String CHECKOUT = "com.android.vending.billing.CHECKOUT";

	// Keys of a purchase request's answer.
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String PURCHASE_STATE = "PURCHASE_STATE";

	// Response codes.
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;

	// Purchase states.
	public static final int PURCHASED = 0;
	public static final int REFUNDED = 2;

	private static boolean billingSupported = true;
	private static boolean selling;
	private static final Map<String, Integer> owned = new LinkedHashMap<String, Integer>();

	public static synchronized boolean isBillingSupported(String itemType) {
		// The item type is ignored, so subscriptions count as supported whenever billing is; the
		// store answers for each type separately.
		return billingSupported;
	}

	/** The state of each item the user has bought, as a restore of transactions reports it. */
	public static synchronized Map<String, Integer> restoreTransactions() {
		return new LinkedHashMap<String, Integer>(owned);
	}

	/**
	 * Answers a purchase request with the response code and the checkout's PendingIntent; when
	 * the checkout ends in a purchase, also with the item's new state.
	 */
	public static synchronized Bundle requestPurchase(Context context, String itemId, String developerPayload) {
		Bundle response = new Bundle();
		if (!billingSupported) {
			response.putInt(RESPONSE_CODE, RESULT_BILLING_UNAVAILABLE);
			return response;
		}
		Intent checkout = new Intent(CHECKOUT).putExtra("ITEM_ID", itemId).putExtra("DEVELOPER_PAYLOAD", developerPayload);
		response.putParcelable(PURCHASE_INTENT, PendingIntent.getActivity(context, 0, checkout, PendingIntent.FLAG_IMMUTABLE));
		// The purchase is recorded during the request itself, whereas the store records it only
		// after the user completes the checkout that the PendingIntent opens.
		if (selling) {
			owned.put(itemId, PURCHASED);
			response.putInt(PURCHASE_STATE, PURCHASED);
		}
		response.putInt(RESPONSE_CODE, selling ? RESULT_OK : RESULT_USER_CANCELED);
		return response;
	}

	public static synchronized void setBillingSupported(boolean supported) {
		billingSupported = supported;
	}

	public static synchronized void setSelling(boolean sell) {
		selling = sell;
	}

	public static synchronized void refund(String itemId) {
		if (owned.containsKey(itemId)) {
			owned.put(itemId, REFUNDED);
		}
	}

	public static synchronized void reset() {
		billingSupported = true;
		selling = false;
		owned.clear();
	}
}
