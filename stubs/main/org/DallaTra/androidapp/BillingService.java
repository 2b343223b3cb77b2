/*
 * STAND-IN, not the product: the app store's billing service (Android Market in-app billing v2),
 * which no longer exists and cannot be reached from here. It answers that billing is supported
 * and that every purchase is CANCELED: nothing is paid, so nothing is stored or unlocked. Only a
 * test's own call to answerNextPurchasePurchased() makes the next purchase answer PURCHASED.
 * Answers go through ResponseHandler, as the store's would.
 */
package org.DallaTra.androidapp;

import android.content.Context;

import org.DallaTra.androidapp.Consts.PurchaseState;
import org.DallaTra.androidapp.Consts.ResponseCode;

public class BillingService {
	private static boolean sNextPurchased = false;
	private static int sOrders = 0;
	private Context mContext;

	/** Test hook: the next purchase request is answered PURCHASED (once). */
	public static void answerNextPurchasePurchased() {
		sNextPurchased = true;
	}

	class RequestPurchase {
		final String mProductId;
		final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public boolean checkBillingSupported() {
		// Answers synchronously, in the caller's thread; the store answered later, through a
		// broadcast.
		ResponseHandler.checkBillingSupportedResponse(true);
		return true;
	}

	public boolean requestPurchase(String productId, String developerPayload) {
		boolean purchased = sNextPurchased;
		sNextPurchased = false;
		RequestPurchase request = new RequestPurchase(productId, developerPayload);
		// Same here: ResponseHandler hears both answers before this returns, while the store sent
		// the purchase state later.
		ResponseHandler.responseCodeReceived(request,
				purchased ? ResponseCode.RESULT_OK : ResponseCode.RESULT_USER_CANCELED);
		ResponseHandler.purchaseResponse(mContext, purchased ? PurchaseState.PURCHASED : PurchaseState.CANCELED,
				productId, "order." + (++sOrders) + "." + System.currentTimeMillis(), System.currentTimeMillis(),
				developerPayload);
		return true;
	}

	public boolean restoreTransactions() {
		ResponseHandler.responseCodeReceived(new RestoreTransactions(), ResponseCode.RESULT_OK);
		return true;
	}
}
