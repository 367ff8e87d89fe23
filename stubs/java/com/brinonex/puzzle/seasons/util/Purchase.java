/*
 * Stand-in for the in-app billing helper's Purchase (an outside service that is not rebuilt
 * here): the product that was bought.
 */
package com.brinonex.puzzle.seasons.util;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
