/*
 * Starts an in-app purchase through BillingService and keeps its outcome in shared preferences.
 * The constructor stores the activity in the static ctx. setHandler must come before inapp, which
 * hands the handler to the observer, registers the observer with ResponseHandler, checks billing
 * support and requests the purchase. The observer's callbacks restore earlier transactions once,
 * until a successful restore sets DB_INITIALIZED. They also record a completed purchase and set
 * isPurchased, which showMsg's OK button reads to decide whether to open the login.
 */
package org.DallaTra.androidapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import org.DallaTra.androidapp.BillingService.RequestPurchase;
import org.DallaTra.androidapp.BillingService.RestoreTransactions;
import org.DallaTra.androidapp.Consts.PurchaseState;
import org.DallaTra.androidapp.Consts.ResponseCode;

class InAppPayment {
	private static final String myLog = "log";
	private static final String inapplog = "inapplog";
	private static final String purchaseInfo = "purchase_info_pref"; 
	private static final String DB_INITIALIZED = "db_initialized";
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private PurchaseDatabase mPurchaseDatabase;
	private BillingService mBillingService;
	private InvestarPurchaseObserver mInvestarPurchaseObserver;
	private static Context ctx;
	private static boolean isPurchased = false;
	private static String hasPaymentNotifiedToInvestarServer = "hasPaymentNotified";
	
	private static Handler handler;

	/**
	 * Anything that is not an Investar is cast to MyGroupActivity, so other types throw
	 * ClassCastException.
	 */
	public InAppPayment(Object con) {
		if(con instanceof Investar) {
			ctx = (Investar) con;
		}else {
			ctx = (MyGroupActivity) con;
		}
	}
	
	/**
	 * Needs mBillingService, so it only works after inapp. It repeats on every billing-supported
	 * callback until the restore response stores DB_INITIALIZED.
	 */
	private void restoreDatabase() {
	    SharedPreferences prefs = Investar.getPreference(); 
	    boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
	        if (!initialized) {
	            mBillingService.restoreTransactions();
	            Toast.makeText(ctx, ("Restoring transactions..."), Toast.LENGTH_LONG).show();
	        }
	    }
	
	public static void setHandler(Handler h) {
		handler = h;
	}

	/**
	 * If either server flag is set, OK clears the flags and ends the app flow. Otherwise, after a
	 * purchase, it shows the login only when a current item exists, the user is not registered and
	 * the server was not yet notified. isPurchased stays true when login is not shown, so a later
	 * dialog tries again.
	 */
	public static void showMsg(String msg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("OK",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				if(Server.isGPRSSettingsImproper() || Server.isServerDown()) {
					if(Server.isGPRSSettingsImproper()) {
						Server.setGPRSSettings(false);
					}

					if(Server.isServerDown()) {
						Server.setServerDown(false);
					}

					DallaTra.setIsRegistrationActivity(false);
					Section2View.getChartView().enableBitmap();
					UserInfo.setAppExit(true);
					Investar.stopTimer();
				}else {
					if(isPurchased) {
						boolean isPN = PreferencesManager.getBooleanPreferenceData(hasPaymentNotifiedToInvestarServer);
						DallaTra.setIsRegistrationActivity(false);
						if((DallaTra.getCurrentItem().length() > 0) && 
							!DallaTra.isRegistered() && 
							!isPN && 
							!DallaTra.getIsRegistrationActivity()) {
							Investar.showLogin();
							isPurchased = false;
						}
					}
				}
			}
		});
		alertbox.show();
	}

	/**
	 * Keeps a colon-joined list: "" becomes "a", then "a:b"; a repeated product is appended again.
	 */
	public void addProduct(String product) {
		String products = PreferencesManager.getPreferenceData("products");
		if(products.equals("")) {
			products = product;
		} else {
			products = products + ":" + product;
		}
		PreferencesManager.createPreference("products", products);
	}

	public void inapp() {
		mInvestarPurchaseObserver = new InvestarPurchaseObserver(handler);
		mBillingService = new BillingService();
		mBillingService.setContext(ctx);
        mPurchaseDatabase = new PurchaseDatabase(ctx);
		ResponseHandler.register(mInvestarPurchaseObserver);

		// When billing is supported, a purchase is requested straight away and its return value is
		// ignored.
		if(!mBillingService.checkBillingSupported()) {
			showDialog("Billing Not supported. Please check you android market version.");
		}else {
			if(!mBillingService.requestPurchase("android.test.purchased", "")) {
			}
		}
	}

	public void showDialog(String msg) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);
		alertbox.setMessage(msg);
		alertbox.setNeutralButton("OK",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {			
			}
		});
		alertbox.show();
	}

	private class InvestarPurchaseObserver extends PurchaseObserver {
		public InvestarPurchaseObserver(Handler handler) {
			super(
					ctx instanceof Investar ? (Investar) ctx : (MyGroupActivity) ctx, handler);
		}

		public void addProduct(String product) {
			String products = PreferencesManager.getPreferenceData("products");
			if(products.equals("")) {
				products = product;
			} else {
				products = products + ":" + product;
			}
			PreferencesManager.createPreference("products", products);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			if(supported) {
		          restoreDatabase();
			}else {
				showDialog("Billing not supported");
			}
		}

		@Override
		public void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			// Stored as "itemId,quantity,purchaseTime,state" under the item id.
			String purchaseDetails = itemId + "," + quantity + "," + purchaseTime + "," + purchaseState;

			if (purchaseState == PurchaseState.PURCHASED) {
				Log.i(inapplog, "Investar: onPurchaseStateChange(): Item purchased");
				PreferencesManager.createPreference(itemId, purchaseDetails); // where itemId is originally stored product ID
				// Reset to false so showMsg's login check treats this purchase as not yet reported
				// to the server.
				PreferencesManager.createBooleanPreference(hasPaymentNotifiedToInvestarServer, false);
	            addProduct(itemId);
				showMsg("Payment successful!! But you need to Register & Login to activate Watchlist addon.");
				// The dialog does not block, so this flag is set before the user can press OK.
				isPurchased = true;
			} else if (purchaseState == PurchaseState.CANCELED) {
			} else if (purchaseState == PurchaseState.REFUNDED) {
			}
		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode) {
			if(responseCode == ResponseCode.RESULT_OK || responseCode == ResponseCode.RESULT_USER_CANCELED) {
			}
		}

	    @Override
	    public void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode response) {
	        // Only RESULT_OK marks the restore done; any other response leaves the flag unset, so
	        // the restore runs again.
	        if (response == ResponseCode.RESULT_OK) {
	            SharedPreferences prefs = Investar.getPreference();
	            SharedPreferences.Editor edit = prefs.edit();
	            edit.putBoolean(DB_INITIALIZED, true);
	            edit.commit();
	        }
	    }
	}
}
