/*
 * Maps the store's integer purchase states to named values by their declaration position.
 */
package com.belrorix.instant.contact.model;

/**
 * A purchase as the store reports it.
 */
public class Transaction {

	/**
	 * The state of a purchased item, in the order of the store's numbers for them.
	 */
	public enum PurchaseState {
		PURCHASED, CANCELLED, REFUNDED;

		/**
		 * 0 is PURCHASED, 1 is CANCELLED and 2 is REFUNDED; any other number throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static PurchaseState valueOf(int index) {
			return values()[index];
		}
	}
}
