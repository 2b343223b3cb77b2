/*
 * Enums for the billing service's reply codes and reported purchase states, shared as constants.
 */
package org.DallaTra.androidapp;

/**
 * The answers of the app store's billing service.
 */
public class Consts {

	/** The store's answer to a request. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED
	}

	/** The state of a purchase as the store reports it. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED
	}
}
