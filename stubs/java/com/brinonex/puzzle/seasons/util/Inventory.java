/*
 * Stand-in for the in-app billing helper's Inventory (an outside service that is not rebuilt
 * here): the products the user owns.
 */
package com.brinonex.puzzle.seasons.util;

import java.util.Set;

public class Inventory {

	private final Set<String> owned;

	Inventory(Set<String> owned) {
		this.owned = owned;
	}

	public boolean hasPurchase(String sku) {
		return owned.contains(sku);
	}
}
