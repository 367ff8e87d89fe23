/*
 * Stand-in for the in-app billing helper's IabResult (an outside service that is not rebuilt
 * here): whether a billing call succeeded.
 */
package com.brinonex.puzzle.seasons.util;

public class IabResult {

	private final boolean success;

	IabResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}
}
