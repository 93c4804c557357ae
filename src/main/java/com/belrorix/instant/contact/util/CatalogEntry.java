/*
 * Holds the fixed list of store item identifiers; BillingTest reads the first entry's sku and
 * compares it with the item id in each checkout intent.
 */
package com.belrorix.instant.contact.util;

/**
 * An item the app sells through the store.
 */
public class CatalogEntry {

	/** The app's one paid item: saving to the gallery, sending by email and importing from contacts. */
	public static final CatalogEntry[] CATALOG = new CatalogEntry[] {
		new CatalogEntry("snap_instant_contact_pro")
	};

	public final String sku;

	public CatalogEntry(String sku) {
		this.sku = sku;
	}
}
