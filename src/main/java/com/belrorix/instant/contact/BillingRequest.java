/*
 * Maps the store's integer response codes to named values by their declaration position.
 */
package com.belrorix.instant.contact;

/**
 * A request to the store's billing service.
 */
public class BillingRequest {

	/**
	 * The store's answers to a request, in the order of the store's response codes.
	 */
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/**
		 * The number indexes the declaration order, so 0 is RESULT_OK and 6 is RESULT_ERROR; a
		 * negative number or one above 6 throws ArrayIndexOutOfBoundsException.
		 */
		public static ResponseCode valueOf(int response) {
			return values()[response];
		}
	}
}
