/*
 * Static relay from the billing service to the single registered PurchaseObserver. Every method is
 * synchronized on the class, so a register() call cannot interleave with a dispatch. Answers that
 * arrive while no observer is registered are dropped, except that purchase states are still
 * written to the database.
 */
package org.DallaTra.androidapp;

import android.content.Context;

import org.DallaTra.androidapp.BillingService.RequestPurchase;
import org.DallaTra.androidapp.BillingService.RestoreTransactions;
import org.DallaTra.androidapp.Consts.PurchaseState;
import org.DallaTra.androidapp.Consts.ResponseCode;

/**
 * Hands the billing service's answers to the registered observer. A purchase-state answer is
 * first recorded in the purchase database, which gives the quantity owned.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	/**
	 * A later call replaces the earlier observer; only one observer receives answers.
	 */
	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	public static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	public static synchronized void responseCodeReceived(RestoreTransactions request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}

	public static synchronized void purchaseResponse(Context context, PurchaseState purchaseState,
			String productId, String orderId, long purchaseTime, String developerPayload) {
		// The database is opened per answer and closed before the observer is called, so the
		// observer is told of a state already stored.
		PurchaseDatabase db = new PurchaseDatabase(context);
		// The quantity reported is whatever updatePurchase returns after recording this order.
		int quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		db.close();
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime,
					developerPayload);
		}
	}
}
