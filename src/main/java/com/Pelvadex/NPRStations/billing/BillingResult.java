/*
 * Immutable pair of a billing response code and a message, where success means exactly code 0.
 */
package com.Pelvadex.NPRStations.billing;

/**
 * Outcome of a billing call: the store's response code (0 is OK, 7 is "already owned") and a message.
 */
public class BillingResult {
	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// For example, "Billing not set up (response 3)".
		return message + " (response " + response + ")";
	}
}
