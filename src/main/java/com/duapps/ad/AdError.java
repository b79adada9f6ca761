package com.duapps.ad;

/**
 * Errors that an ad load reports, each with its message.
 */
public enum AdError {
	NETWORK_ERROR("Network Error"),
	INTERNAL_ERROR("Internal Error"),
	NO_FILL_ERROR("No Fill");

	private final String errorMessage;

	AdError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
