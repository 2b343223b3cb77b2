/*
 * Runs an order-entry screen. onCreate reads a scrip, a close value and a mapping string from the
 * launching intent, builds the spinners and input fields, and passes each choice to ZerodhaManager
 * through its send methods. Placing an order checks the inputs, writes the collected values to a
 * file, hides the form and loads a local HTML page in the embedded WebView. The WebView client
 * watches page URLs for a request token and a trade status, then FetchAccessToken and FetchOrders
 * run one after the other, save the fetched orders as a preference and relaunch this activity.
 * Most state sits in static fields that each onCreate reassigns.
 */
package org.DallaTra.androidapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Also acts as the shared OnItemSelectedListener for all five spinners; onItemSelected tells them
 * apart by the parent view id.
 */
public class PlaceOrderActivity extends Activity implements AdapterView.OnItemSelectedListener {

	private static TextView tvScrip, tvClose, tvExchange, tvLot, tvInfo, tvMandatoryMsg;
	private static EditText etQty, etPrice, etTrigPrice, etDiscQty;
	/**
	 * mapScrip and mapLot are both taken out of separateMap, which ZerodhaManager.getMap builds
	 * from zMap; mapLot is later parsed as the lot size for F&O quantity checks.
	 */
	private static String separateMap, zMap, mapScrip, mapLot, scrip, closeValue;
	/**
	 * Holds the last body fetched by FetchOrders; it keeps its old value when a fetch throws,
	 * because doInBackground returns it either way.
	 */
	private static String ordersData = "";
	private static boolean isFO;
	private static NetworkInfo mWifi;
	private static NetworkInfo mobile;
	private static Spinner transTypeSpinner = null;
	private static Spinner orderTypeSpinner = null;
	private static Spinner productSpinner = null;
	private static Spinner validitySpinner = null;
	private static Spinner varietySpinner = null;
	private static LinearLayout limitLayout, sl_mLayout, discLayout, mainLayout, webLayout;
	private static WebView webview;
	private static String serverDate = "";
	private static Button btnPlaceOrder, btnOrderBook;
	private static String requestToken;
	private static String accessToken;
	private static ProgressDialog pd;
	private Context ctx = this;
	/**
	 * When false, onBackPressed ignores the system back key; onPageFinished clears it once a URL
	 * containing "basket" loads, unless the user arrived there via goBack.
	 */
	private static boolean backButtonAvailable;
	/**
	 * Filled by shouldOverrideUrlLoading from splitting a URL on "status="; index 1 holds the text
	 * after it, which FetchOrders reads to choose between the cancelled and placed toasts.
	 */
	private String[] statusOfTrade = new String[2];
	/**
	 * False while paused, stopped, destroyed or leaving through goBack; FetchOrders checks it to
	 * decide whether to relaunch the screen now or defer that to onResume.
	 */
	private boolean isActive = true;
	/**
	 * Set by FetchOrders when it finishes while the activity is not active, so onResume can do the
	 * relaunch and dismiss the progress dialog then.
	 */
	private boolean isStop = false;
	private static ImageView back, infoImg;
	private static String stringTransactionType, stringOrderType, stringProduct;
	private static String stringVariety, stringValidity, stringPrice, stringTrigPrice, stringDiscQty;
	/**
	 * Set to true only by goBack before it relaunches the screen, and reset to false when an order
	 * is submitted; while true, a "basket" page does not disable the back key.
	 */
	private static boolean backPress;
	
	@SuppressWarnings("deprecation")
	private void connectKitePage() {
		// Marking the other-activity flag first means that a relaunch from this flow, with a
		// non-empty server date, takes the order form path in onCreate even when no mapping extra
		// arrives.
		ZerodhaManager.setOtherActivity(true);
		webview.getSettings().setJavaScriptEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		// The page is read from the app's private files directory, so it must already exist under
		// MyAppHtml before an order is submitted.
		webview.loadUrl("file://"+getFilesDir()+"/MyAppHtml/Kite.html");
		
		webview.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Each page callback checks connectivity again, since the network can drop while
				// the user is still inside the embedded page.
				if(!ZerodhaManager.isWifiAvailable(mWifi) && !ZerodhaManager.isDataConnectionAvailable(mobile)) {
					showAlert();
				} else {
					// Once a "basket" page loads, the back key stays off until a new instance sets
					// backButtonAvailable to true again in onCreate.
					if(url != null && url.toLowerCase().indexOf("basket") > -1) {
						if(!backPress)
							backButtonAvailable = false;
					}
					if(url != null && url.toLowerCase().indexOf("india") > -1) {
						// The token is taken from a URL containing "india"; an empty result skips
						// the token exchange, and the progress dialog shown in onPageStarted stays
						// open.
						requestToken = ZerodhaManager.getRequestToken(url);
						if(requestToken.length() > 0) {
							// The checksum is computed from the request token and sent with it, so
							// FetchAccessToken gets both values in that order as its two
							// arguments.
							String checkSum = ZerodhaManager.calculateSha(requestToken);
							FetchAccessToken fetchaccesstoken = new FetchAccessToken();
							fetchaccesstoken.execute(requestToken, checkSum);
							// Clearing the token after handing it off means a later page finish
							// cannot reuse it unless a fresh one comes from the URL.
							requestToken = null;
						}
					}
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(!ZerodhaManager.isWifiAvailable(mWifi) && !ZerodhaManager.isDataConnectionAvailable(mobile)) {
					showAlert();
				} else if(url != null && url.toLowerCase().indexOf("india") > -1){
					// The progress dialog is non-cancelable and is closed only by the token or
					// order tasks or by onResume, so it covers the whole token exchange.
					pd = new ProgressDialog(PlaceOrderActivity.this);
					pd.setMessage("Please Wait...");
					pd.show();
					pd.setCancelable(false);	
				}
			}
			
			// Only a toast is shown; the WebView stays visible with the failed page and the form
			// stays hidden.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
					Toast toast = Toast.makeText(getBaseContext(),"Cannot place order now.  Please try again later...",Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
			}
			
			// Both buttons cancel the load and reopen the order form, so an SSL error never lets
			// the page go on.
			public void onReceivedSslError(WebView view,final SslErrorHandler handler, SslError error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage("This page is not secured. Please try again later...");
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int which) {
						handler.cancel();
						gotoPlaceOrder();
					}
				});
				builder.setNegativeButton("cancel",new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,int which) {
						handler.cancel();
						gotoPlaceOrder();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(!ZerodhaManager.isWifiAvailable(mWifi) && !ZerodhaManager.isDataConnectionAvailable(mobile)) {
					showAlert();
				} else {
					if(url != null && url.toLowerCase().indexOf("india") > -1) {
						// Splitting on "status=" gives a two-element array when the marker is
						// present; with no marker the array has one element, and FetchOrders then
						// shows the placed-order toast.
						statusOfTrade = url.split("status=");
					}
				}
				// The default result lets the WebView load the URL itself; this method only
				// inspects it.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}
	
	/**
	 * Leaves the screen by one of three routes once help is active: the alerts screen if an alert
	 * is pending, this form again if the other-activity flag is set, or the Investar screen
	 * otherwise; with help inactive it only dismisses the help window.
	 */
	public void goBack() {
		isActive = false;
		if(!AndroidHelper.getIsHelp())
		{
			AndroidHelper.dismissWindow();
		}
		else
		{
			if(ZerodhaManager.isAlert()) {
				ZerodhaManager.setAlert(false);
				Intent intent = new Intent(this,DisplayAlertsActivity.class);
				ctx.startActivity(intent);
			} else if(ZerodhaManager.isOtherActivity()) {
				backPress = true;
				gotoPlaceOrder();
			} else {
				 Intent intent = new Intent(this, Investar.class);
				 ctx.startActivity(intent);
			}
		}
	}
	
	/**
	 * Starts a new instance carrying the current static scrip, close and mapping, so the form
	 * reopens on the same scrip; any of them may be null if the previous launch had none.
	 */
	public void gotoPlaceOrder() {
		Intent intent = new Intent(this,PlaceOrderActivity.class);
		intent.putExtra("scrip", scrip);
		intent.putExtra("close", closeValue);
		intent.putExtra("zerodhaMapping", zMap);
		ctx.startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// With help inactive the back key toggles the help panel instead of leaving the screen.
		if(!AndroidHelper.getIsHelp())
		{
			AndroidHelper.flip();
		}
		else if(backButtonAvailable)
		{
			goBack();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_order);
		// Reset on every create, because goBack, onPause and onStop can leave it false from an
		// earlier instance.
		isActive = true;
		tvScrip = (TextView) findViewById(R.id.symbol);
		tvClose = (TextView) findViewById(R.id.close);
		tvExchange = (TextView) findViewById(R.id.exchange);
		tvLot = (TextView) findViewById(R.id.lot);
		tvInfo = (TextView) findViewById(R.id.info);
		tvMandatoryMsg = (TextView) findViewById(R.id.mandatoryMsg);
		etQty = (EditText) findViewById(R.id.editQty);
		etPrice = (EditText) findViewById(R.id.editPrice);
		etTrigPrice = (EditText) findViewById(R.id.editTrigPrice);
		etDiscQty = (EditText) findViewById(R.id.editDiscQty);
		limitLayout = (LinearLayout) findViewById(R.id.limitLinear);
		sl_mLayout = (LinearLayout) findViewById(R.id.sl_mLinear);
		discLayout = (LinearLayout) findViewById(R.id.DiscLinear);
		mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
		webLayout = (LinearLayout) findViewById(R.id.webLayout);
		webview = (WebView) findViewById(R.id.webView);
		btnPlaceOrder = (Button) findViewById(R.id.btnPlaceOrder);
		btnOrderBook = (Button) findViewById(R.id.btnOrderBook);
		back = (ImageView) findViewById(R.id.placeOrderBack);
		infoImg = (ImageView) findViewById(R.id.placeorderinfo);
		infoImg.setOnTouchListener(new InfoImgTouchListener());
		back.setOnTouchListener(new BackImgTouchListener(this));
		
		// Price, trigger and disclosed-quantity rows start hidden; the order-type and F&O choices
		// reveal them later.
		limitLayout.setVisibility(View.GONE);
		sl_mLayout.setVisibility(View.GONE);
		discLayout.setVisibility(View.GONE);
		webLayout.setVisibility(View.GONE);
		tvMandatoryMsg.setVisibility(View.GONE);
		// Every new instance turns the back key on again, undoing the block set on a "basket"
		// page.
		backButtonAvailable = true;
		
		Intent intent = getIntent();
		if (intent != null) {
			scrip = intent.getStringExtra("scrip");
			closeValue = intent.getStringExtra("close");
			zMap = intent.getStringExtra("zerodhaMapping");
		}
		
		// No extras at all marks the launch as a return from this flow; a scrip without a mapping
		// clears that flag, so the form path below then needs a mapping to open.
		if(zMap == null && scrip == null) {
			ZerodhaManager.setOtherActivity(true);
		} else if(zMap == null || zMap.length() == 0) {
			ZerodhaManager.setOtherActivity(false);
		}

		serverDate = ZerodhaManager.getServerDate();
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		// The form is built only with a non-empty server date and either a non-empty mapping or
		// the other-activity flag set; otherwise the else branch shows an alert whose wording
		// depends on whether a mapping arrived.
		if(((serverDate != null && serverDate.length() > 0) && (zMap != null && zMap.length() > 0)) || ((serverDate != null && serverDate.length() > 0) && ZerodhaManager.isOtherActivity())) {
			ZerodhaManager.setOtherActivity(false);
			// The server date is handed over once and then cleared from the static field.
			ZerodhaManager.cacheManager(serverDate);
			serverDate = null;
			if(zMap != null && zMap.length() > 0) {
				separateMap = ZerodhaManager.getMap(zMap);
				mapScrip = ZerodhaManager.getMapScrip(separateMap);
				mapLot = ZerodhaManager.getLot(separateMap);
			}
			
			if (scrip != null && scrip.length() > 0 && closeValue != null && closeValue.length() > 0) {
				tvScrip.setText(scrip);
				tvClose.setText("Close : " + closeValue);
				// Exchange and product lists depend on this: an F&O scrip gets NFO with NRML, the
				// rest get NSE with CNC.
				isFO = UserInfo.isFO(scrip);
				tvExchange.setText((isFO) ? "NFO" : "NSE");
				ZerodhaManager.sendExchange((isFO) ? "NFO" : "NSE");
				ZerodhaManager.sendScrip(mapScrip);
			} else {
				tvLot.setVisibility(View.GONE);
				tvInfo.setVisibility(View.GONE);
			}

			// When no scrip arrived isFO keeps the value from any earlier instance, since it is
			// static and assigned only in the branch above.
			if (!isFO) {
				discLayout.setVisibility(View.VISIBLE);
				tvLot.setVisibility(View.GONE);
			} else {
				tvLot.setText("Lot : " + mapLot);
				// For F&O the quantity is prefilled with one lot, so a default order passes the
				// lot-multiple check.
				etQty.setText((scrip != null) ? mapLot : "");
				ZerodhaManager.sendQty(mapLot);
			}
			
			transTypeSpinner=(Spinner)findViewById(R.id.transTypeSpinner);
			String transaction_items[]={"BUY", "SELL"};
			ArrayAdapter<String> adapter_transaction_type = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_dropdown_item,
					transaction_items);
			transTypeSpinner.setAdapter(adapter_transaction_type);
			transTypeSpinner.setOnItemSelectedListener(this);
			// Each spinner's initial choice is sent right away, since onItemSelected cannot be
			// relied on to fire before the user submits.
			stringTransactionType = transTypeSpinner.getSelectedItem().toString();
			ZerodhaManager.sendTransType(stringTransactionType);
			stringTransactionType = null;
			
			productSpinner=(Spinner)findViewById(R.id.productSpinner);
			// Product choices are MIS plus NRML for F&O, or MIS plus CNC otherwise.
			String product_items[]=new String[]{"MIS", (isFO) ? "NRML":"CNC"};
			ArrayAdapter<String> adapter_product = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_dropdown_item,
					product_items);
			productSpinner.setAdapter(adapter_product);
			productSpinner.setOnItemSelectedListener(this);
			stringProduct = productSpinner.getSelectedItem().toString();
			ZerodhaManager.sendProduct(stringProduct);
			stringProduct = null;
						
			orderTypeSpinner=(Spinner)findViewById(R.id.orderTypeSpinner);
			String order_items[]={"MARKET", "LIMIT", "SL", "SL-M"};
			ArrayAdapter<String> adapter_order = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_dropdown_item,
					order_items);
			orderTypeSpinner.setAdapter(adapter_order);
			orderTypeSpinner.setOnItemSelectedListener(this);
			stringOrderType = orderTypeSpinner.getSelectedItem().toString();
			ZerodhaManager.sendOrderType(stringOrderType);
			stringOrderType = null;
			
			varietySpinner=(Spinner)findViewById(R.id.varietySpinner);
			String variety_items[]=new String[]{"REGULAR", "AMO"};
			ArrayAdapter<String> adapter_variety = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_dropdown_item,
					variety_items);
			varietySpinner.setAdapter(adapter_variety);
			varietySpinner.setOnItemSelectedListener(this);
			stringVariety = varietySpinner.getSelectedItem().toString();
			ZerodhaManager.sendVariety(stringVariety);
			stringVariety = null;
			
			validitySpinner=(Spinner)findViewById(R.id.validitySpinner);
			String validity_items[]={"DAY", "IOC"};
			ArrayAdapter<String> adapter_validity = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_dropdown_item,
					validity_items);
			validitySpinner.setAdapter(adapter_validity);
			validitySpinner.setOnItemSelectedListener(this);
			stringValidity = validitySpinner.getSelectedItem().toString();
			ZerodhaManager.sendValidity(stringValidity);
			stringValidity = null;
			
			btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					String valueOfQty = etQty.getText().toString();
					String valueOfPrice = "";
					// Quantity checks run first; a bad price or trigger price also clears
					// isValidQty, so one flag gates submission, while the separate flags decide
					// which message to show.
					boolean isValidQty = ZerodhaManager.validateValue(valueOfQty);
					if (isValidQty && isFO) {
						int qtyValue = Integer.parseInt(valueOfQty);
						int lot = Integer.parseInt(mapLot);
						// The F&O quantity must be a whole multiple of the lot, at least one lot:
						// with lot 75, 150 passes, while 100 fails because 100 % 75 is 25.
						isValidQty = ((qtyValue >= lot) && (qtyValue%lot == 0)) ? true : false;
					}
					
					boolean isValidPrice = true;
					// Price is checked only while its row is visible, meaning LIMIT or SL was
					// chosen; otherwise it is left as the empty string.
					if(limitLayout.getVisibility() == View.VISIBLE) {
						valueOfPrice = etPrice.getText().toString(); 
						isValidPrice = ZerodhaManager.validateValue(valueOfPrice);
						if(!isValidPrice)
							isValidQty = false;
					}
					
					boolean isValidTrigPrice = true;
					String valueOfTrigPrice = "";
					if(sl_mLayout.getVisibility() == View.VISIBLE) {
						valueOfTrigPrice = etTrigPrice.getText().toString();
						isValidTrigPrice = ZerodhaManager.validateValue(valueOfTrigPrice);
						if(!isValidTrigPrice)
							isValidQty = false;
					}
					// The file is created before the checks are combined; a null file or no
					// external storage blocks submission and falls through to the storage message
					// when every value is valid.
					File kite = ZerodhaManager.createZerodhaFile();
					if (isValidQty && ZerodhaManager.isExternalStorage() && scrip != null && scrip.length() > 0 && kite != null) {
						ZerodhaManager.sendQty(valueOfQty);
						// Price, trigger price and disclosed quantity are read and sent even when
						// their rows are hidden; the order-type handler clears the fields that no
						// longer apply, so hidden ones are usually empty.
						stringPrice = etPrice.getText().toString();
						ZerodhaManager.sendPrice(stringPrice);
						stringPrice = null;
						
						stringTrigPrice = etTrigPrice.getText().toString();
						ZerodhaManager.sendTrigPrice(stringTrigPrice);
						stringTrigPrice = null;
						
						stringDiscQty = etDiscQty.getText().toString();
						ZerodhaManager.sendDiscQty(stringDiscQty);
						stringDiscQty = null;
						
						// The file is written before the connectivity check, so the order values
						// are already saved even when the alert stops the web flow.
						ZerodhaManager.writeInZerodhaFile(kite);
						if(!ZerodhaManager.isWifiAvailable(mWifi) && !ZerodhaManager.isDataConnectionAvailable(mobile)) {
							showAlert();
						} else {
							mainLayout.setVisibility(View.GONE);
							webLayout.setVisibility(View.VISIBLE);
							backPress = false;
							connectKitePage();
						}
					} else {
						String msg;
						if ((scrip != null && scrip.length() != 0)) {
							// Messages are chosen in priority order: both prices, price, trigger
							// price, quantity, then storage; e.g. LIMIT with an empty price gives
							// "Please enter Price..." whatever the quantity.
							if(!isValidPrice && !isValidTrigPrice) {
								msg = ((valueOfPrice.length() == 0) && (valueOfTrigPrice.length() == 0)) ? "Please enter Price & Trigger price..." : "Please enter Valid Price / Trigger Price...";
							} else if(!isValidPrice) {
								msg = (valueOfPrice.length() == 0) ? "Please enter Price..." : "Please enter Valid Price...";
							} else if(!isValidTrigPrice) {
								msg = (valueOfTrigPrice.length() == 0) ? "Please enter Trigger Price..." : "Please enter Valid Trigger Price...";
							} else if (!isValidQty) {
								tvMandatoryMsg.setVisibility(View.VISIBLE);
								// For F&O a non-empty invalid quantity always gets the
								// lot-multiple message, even when the text is not a number at all.
								msg = (valueOfQty.length() == 0) ? "Please enter quantity..." : (isFO) ? "Quantity should be in multiple of lot size ( "+ mapLot+ " )" : "Please enter Valid quantity...";
							} else
								msg = "Storage space seems insufficient. Please remove unnecessary data.";
						} else {
							msg = "Please Select any scrip...";
						}
						Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();	
					}
				}
			});
			
			btnOrderBook.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(PlaceOrderActivity.this,OrderBookActivity.class);
					// The order book is passed the same three extras so it can return to this
					// scrip.
					intent.putExtra("scrip", scrip);
					intent.putExtra("close", closeValue);
					intent.putExtra("zerodhaMapping", zMap);
					ctx.startActivity(intent);
				}
			});
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			// A non-empty mapping means the scrip can be traded and the failure came from the
			// server date, so a different title and message are shown.
			alertDialog.setTitle((zMap != null && zMap.length() != 0) ? "Error!" : "Alert!");
			String msg = (zMap != null && zMap.length() != 0) ? "Investar has encountered an issue.\nPlease try to place order later." : "Either you cannot place order for this scrip or server has encountered an issue.\nPlease try again later and also check internet connection.";
			alertDialog.setMessage(msg);
			alertDialog.setCancelable(false);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(PlaceOrderActivity.this, Investar.class);
					ctx.startActivity(intent);
				}
			});
			alertDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
	}
	
	public void onItemSelected(AdapterView<?> parent, final View view,
			int position, long id) {
		TextView transectionView;
		int lengthOfSpinnerItem, backGrndColor;
		 
		switch(parent.getId()) {
		
		case R.id.transTypeSpinner:
			// BUY has three letters and SELL four, so the label length alone picks the button
			// colour: one colour for BUY, another for SELL.
			transectionView = (TextView) view;
			if(transectionView.getText().length()==3) {
				backGrndColor = Color.parseColor("#5EFB6E");
			} else {
				backGrndColor = Color.parseColor("#FF0000");
			}
			btnPlaceOrder.setBackgroundColor(backGrndColor);
			// The value is read back from the spinner instead of the tapped view, so
			// ZerodhaManager always gets the current selection.
			stringTransactionType = transTypeSpinner.getSelectedItem().toString();
			ZerodhaManager.sendTransType(stringTransactionType);
			stringTransactionType = null;
			
		break;
		
		case R.id.productSpinner:
			stringProduct = productSpinner.getSelectedItem().toString();
			ZerodhaManager.sendProduct(stringProduct);
			stringProduct = null;
			
		break;
		
		case R.id.orderTypeSpinner:
			TextView tView  = (TextView) view;
			// The order type is told apart by the length of its label
			lengthOfSpinnerItem = tView.getText().length();
			switch(lengthOfSpinnerItem) {
				// MARKET hides both price rows and clears both fields, so no stale price or
				// trigger is sent.
				case 6:
			    	limitLayout.setVisibility(View.GONE);
			    	sl_mLayout.setVisibility(View.GONE);
			    	etPrice.setText("");
			    	etTrigPrice.setText("");
				break;
					
				// SL-M shows only the trigger row and clears the price.
				case 4:
					sl_mLayout.setVisibility(View.VISIBLE);
					limitLayout.setVisibility(View.GONE);
					etPrice.setText("");
				break;
				
				// LIMIT shows only the price row and clears the trigger price.
				case 5:
					limitLayout.setVisibility(View.VISIBLE);
					sl_mLayout.setVisibility(View.GONE);
					etTrigPrice.setText("");
				break;

				// SL shows both rows and keeps both values; any other length leaves the layout
				// unchanged.
				case 2:
					sl_mLayout.setVisibility(View.VISIBLE);
					limitLayout.setVisibility(View.VISIBLE);
				break;
			}
			stringOrderType = orderTypeSpinner.getSelectedItem().toString();
			ZerodhaManager.sendOrderType(stringOrderType);
			stringOrderType = null;
 		 
		break;
		
		case R.id.varietySpinner:
			stringVariety = varietySpinner.getSelectedItem().toString();
			ZerodhaManager.sendVariety(stringVariety);
			stringVariety = null;
		break;
		
		case R.id.validitySpinner:
			stringValidity = validitySpinner.getSelectedItem().toString();
			ZerodhaManager.sendValidity(stringValidity);
			stringValidity = null;
		break;
	}
}

	public void onNothingSelected(AdapterView<?> arg0) {	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		// Finishes a relaunch that FetchOrders could not do while the activity was not active.
		if(isStop)
		{
			Intent intent = new Intent(this, PlaceOrderActivity.class);
			ctx.startActivity(intent);
			pd.dismiss();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isActive = false;
	}
	
	/**
	 * Shown whenever neither Wi-Fi nor mobile data is available; OK sets the other-activity flag
	 * and reopens the form, so the rebuild can go through even without a mapping extra.
	 */
	public void showAlert() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Error!");
		alertDialog.setMessage("Please turn on your wifi or mobile data connection");
		alertDialog.setCancelable(false);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				ZerodhaManager.setOtherActivity(true);
				gotoPlaceOrder();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Second step after the token exchange: it fetches the day's orders with the access token,
	 * shows the outcome toast, saves a non-empty result as a preference and relaunches the form.
	 */
	public class FetchOrders extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			String access_token = urls[0];
			  
			// The API key and access token are sent as query parameters of a GET request.
			String URL="https://api.kite.trade/orders?api_key="+ZerodhaManager.getApiKey()+"&access_token="+access_token;
			try {
				ordersData=CustomHttpClient.executeHttpGet(URL);
			} catch (Exception e) {
				Log.d("Exception in POA : ","Exception in FetchOrder doInBackground..."+e);
			}
			return ordersData;
		}
		
		protected void onPostExecute(final String result) {
			  
			// The toast is posted to the main looper; it appears even when the fetch fails, and
			// its text depends only on the status taken from the URL.
			Handler handler=new Handler(getBaseContext().getMainLooper());
			handler.post( new Runnable(){
			    public void run(){
			    	// With a URL that carried status=cancelled&..., statusOfTrade[1] starts with
			    	// "cancelled&...", and splitting on "&" leaves "cancelled", which gives the
			    	// cancellation toast.
			    	if(statusOfTrade.length > 1 && statusOfTrade[1] != null && statusOfTrade[1].split("&")[0].equalsIgnoreCase("cancelled")) {
			    		 
			    		Toast.makeText(getBaseContext(),"Trade cancelled successfully...",Toast.LENGTH_LONG).show();	
			    	}else {
			    		Toast.makeText(getBaseContext(),"Order placed successfully...",Toast.LENGTH_LONG).show();	
			    	}
			    }
			});
			if(result!=null && result.length()>0){
				PreferencesManager.createPreference("today_orders", result);
				// Setting the flag before the relaunch lets onCreate build the form without intent
				// extras.
				ZerodhaManager.setOtherActivity(true);
				
				// While the screen is paused or stopped the relaunch is deferred through isStop to
				// onResume, and the progress dialog stays open until then.
				if(isActive) {
					Intent intent = new Intent(PlaceOrderActivity.this, PlaceOrderActivity.class);
					ctx.startActivity(intent);
					pd.dismiss();
				} else {
					isStop = true;
				}
			  }else{
				Log.d("Exception in POA : ","Exception in FetchOrder onPostExecute...");				
				pd.dismiss();
			}
		}
	}
	
	/**
	 * First step after the page hands over a request token: it posts the variety, API key, request
	 * token and checksum to the session endpoint, then starts FetchOrders with the token it finds.
	 */
	private class FetchAccessToken extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			String request_token = urls[0];
			String checksum = urls[1];
				  
			String accessTokenData = "";
			try {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The variety sent is whatever ZerodhaManager last got from the variety spinner.
				nameValuePairs.add(new BasicNameValuePair("variety", ZerodhaManager.getVariety()));
				nameValuePairs.add(new BasicNameValuePair("api_key", ZerodhaManager.getApiKey()));
				nameValuePairs.add(new BasicNameValuePair("request_token", request_token));
				nameValuePairs.add(new BasicNameValuePair("checksum", checksum));
				accessTokenData = CustomHttpClient.executeHttpPost(nameValuePairs, "https://api.kite.trade/session/token");
			} catch (Exception e) {
				Log.d("Exception in POA : ","Exception in FetchAccessToken..."+e);
			}
				 
			// Any exception is only logged, and the empty string is returned so onPostExecute sees
			// no token.
			return accessTokenData;
		}

		protected void onPostExecute(String result) {
			// The token is the 32 characters that follow the "access_token" key in the response
			int tokenIndex = (result != null) ? result.indexOf("access_token") : -1;
			// The length check keeps substring in range: with the key found at index 100 the token
			// is taken from 116 to 148, so the response must be at least 148 characters long.
			if (tokenIndex > -1 && result.length() >= tokenIndex + 16 + 32) {
				accessToken = result.substring(tokenIndex + 16, (tokenIndex + 16 + 32));
			}
			// accessToken is static and cleared after use, so it is null here unless a token was
			// just extracted; without one the progress dialog is closed and nothing else runs.
			if (accessToken != null) {
				ZerodhaManager.setAccessToken(accessToken);
				FetchOrders orders = new FetchOrders();
				orders.execute(accessToken);
				accessToken = null;
			} else {
				pd.dismiss();
			}
		}
	}
	
	private class BackImgTouchListener implements View.OnTouchListener {
		/**
		 * Replaces the activity's ctx field with the passed context; onCreate passes the activity
		 * itself.
		 */
		public BackImgTouchListener(Context context) {
			ctx = context;
		}

		public boolean onTouch(View view, MotionEvent event) {
			// Acting only on ACTION_UP runs goBack once per tap; returning true consumes the whole
			// gesture.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				goBack();
			}
			return true;
		}
	}

	private class InfoImgTouchListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP)
			{

				// When help is active the help window is filled with place-order texts and
				// animated in before the flip; otherwise flip alone toggles it.
				if(AndroidHelper.getIsHelp())
				{
					AndroidHelper.setHeaderText(UserInfo.getPlaceOrderHeaderText());
					AndroidHelper.setInfoText(UserInfo.getPlaceOrderHelpText());
					AndroidHelper.setContext(ctx);
					AndroidHelper.config();
					Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_topright_to_bottomleft);
					animation.setDuration(500);
					AndroidHelper.getMainLayout().startAnimation(animation);
				}
				AndroidHelper.flip();
			}
			return true;
		}

	}
}
