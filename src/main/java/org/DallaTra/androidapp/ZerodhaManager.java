/*
 * Holds one pending order in static fields, filled through the send setters, and writes it into a
 * local HTML page whose form posts the order as a one-item JSON basket along with the API key. It
 * also derives a SHA-256 checksum from a login request token, keeps the access token, server date
 * and two flags, and rewrites scrip names into month-based contract codes. Order history lives in
 * preferences under three keys: today's orders as JSON text, older orders as '$'-separated comma
 * records, and overflow moved into temp orders. cacheManager folds today's orders into the older
 * store when the date changes, and deleteFromCache trims that store once the shown list reaches
 * maxOrder. The position getters read one field either from today's JSON array or from the older
 * and temp records.
 */
package org.DallaTra.androidapp;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZerodhaManager {

	/**
	 * The pending order shared by the send setters, the argument-free getters and
	 * writeInZerodhaFile; every call overwrites the previous value, so one order is held at a time
	 * across the whole process.
	 */
	private static String  scrip        = "", transType = "", orderType = "", product  = "", variety    = "",
						   validity     = "", exchange = "", accessToken = "";
	private static int     qty, discQty;
	private static final String API_KEY = "YOUR_API_KEY";
	private static float   price, triggerPrice;
	private LayoutInflater mInflater    = null;
	private static Context ctx    = null;
	private static boolean isOtherActivity = false, alert = false;
	private static String serverDate;
	/**
	 * Thresholds for deleteFromCache: trimming starts when the list holds maxOrder entries, and
	 * minOrder is the total of today's plus kept older orders it aims for.
	 */
	private static final int minOrder = 60, maxOrder = 100;
	
	public static String getApiKey() {
		return API_KEY;
	}

	/**
	 * Wraps at most once: 13 becomes 1 and gives "JAN", 24 gives "DEC". Anything outside 1 to 24
	 * after that single subtraction, such as 0 or 25, matches no case and returns an empty string.
	 */
	public static String getServerMonth(int serverMonth) {

		String month = "";

		if (serverMonth > 12)
			serverMonth = serverMonth - 12;

		switch (serverMonth) {

		case 1:
			month = "JAN";

			break;
		case 2:
			month = "FEB";

			break;
		case 3:
			month = "MAR";

			break;
		case 4:
			month = "APR";

			break;
		case 5:
			month = "MAY";

			break;
		case 6:
			month = "JUN";

			break;
		case 7:
			month = "JUL";

			break;
		case 8:
			month = "AUG";

			break;
		case 9:
			month = "SEP";

			break;
		case 10:
			month = "OCT";

			break;
		case 11:
			month = "NOV";

			break;
		case 12:
			month = "DEC";

			break;
		}

		return month;

	}

	/**
	 * Splits on '-' and leaves names with two or fewer parts, or a second part of a length other
	 * than 4 or 7, unchanged. serverDate is expected as year-month-day digits separated by '-'.
	 */
	public static String getModifyScrip(String oldScrip, String serverDate) {

		String[] oldScripSplit = oldScrip.split("\\-");
		if (oldScripSplit.length > 2) {
			int lenghOfSecondWord = oldScripSplit[1].length(), date;
			String[] dateSplit = null;
			Calendar cal;
			Date lastThursdayFull;
			String serverMonth;
			switch (lenghOfSecondWord) {
			// A four-character second part is replaced by the resolved month name plus the last
			// two digits of that month's year, and the remaining parts are dropped.
			case 4:

				// Calendar months are zero-based, so passing the one-based month straight to
				// cal.set below lands on the first day of the following month.
				dateSplit = serverDate.split("\\-");
				int year = Integer.parseInt(dateSplit[0]);
				int month = Integer.parseInt(dateSplit[1]);
				date = Integer.parseInt(dateSplit[2]);
				cal = Calendar.getInstance();
				// first day of the following month, then back to the last Thursday of this month
				cal.set(year, month, 1);
				// Calendar.DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and stepping back ((day +
				// 1) % 7) + 1 days always lands on a Thursday. If the first of the next month is a
				// Monday (2), it steps back 4 days; if it is a Friday (6), 1; if it is a Thursday
				// (5), 7.
				cal.add(Calendar.DATE, -(((cal.get(Calendar.DAY_OF_WEEK) + 1) % 7) + 1));
				lastThursdayFull = cal.getTime();
				// Date.toString gives "weekday month day time zone year", so the third
				// space-separated token is the day of the month of that last Thursday.
				int lastThursday = Integer.parseInt(lastThursdayFull.toString().split(" ")[2]);
				// Once this month's last Thursday is already past the server day, the current
				// contract month is the next one; on the Thursday itself the month stays.
				if (lastThursday < date)
					month = month + 1;

				// 1M, 2M and anything else pick the current, next and month-after-next contract
				// month. A month past 12 is wrapped by getServerMonth, and the year follows it.
				if (oldScripSplit[2].equalsIgnoreCase("1M")) {
					serverMonth = getServerMonth(month);
				} else if (oldScripSplit[2].equalsIgnoreCase("2M")) {
					serverMonth = getServerMonth(++month);
				} else {
					serverMonth = getServerMonth(month += 2);
				}

				// Carries the year when month ran past 12: month 13 adds (13 - 1) / 12 = 1 year,
				// month 12 adds 0. substring(2, 4) then keeps the last two digits of a four-digit
				// year.
				String yearLastTwoWords = String.valueOf(year + (month - 1) / 12).substring(2, 4);

				oldScrip = oldScripSplit[0] + "-" + serverMonth + yearLastTwoWords;

				break;

			// A seven-character second part has its characters 2 to 4 moved ahead of characters 0
			// to 1 and its last two dropped, so "ABCDEFG" becomes "CDEAB".
			case 7:

				String tempStr = oldScripSplit[1];
				oldScripSplit[1] = tempStr.substring(2, 5);
				oldScripSplit[1] = oldScripSplit[1] + tempStr.substring(0, 2);

				// Rebuilds from exactly four parts, so this case expects the name to have at least
				// four '-' parts; any fifth part is dropped.
				oldScrip = oldScripSplit[0] + "-" + oldScripSplit[1] + "-" + oldScripSplit[2] + "-" + oldScripSplit[3];

				break;
			}

		}

		return oldScrip;
	}

	/**
	 * Concatenates the API key, the request token and a fixed secret in that order, hashes the
	 * bytes with SHA-256 and returns the 32-byte digest as 64 lowercase hex characters.
	 */
	@SuppressWarnings("all")
	public static String calculateSha(String requestToken) {

		String sha = API_KEY + requestToken + "YOUR_API_SECRET";
		StringBuffer sb = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(sha.getBytes());

			byte byteData[] = md.digest();

			sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 before formatting forces three hex digits, and substring(1) drops
				// the leading 1, so a byte of 0x0a is written as "0a" rather than "a".
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
		} catch (NoSuchAlgorithmException e) {
			Log.d("---ZM exception", "calculateSha(String requestToken) : " + e);
			Toast.makeText(ctx, "Error in fetching access token which is required to fetch orders", Toast.LENGTH_LONG)
					.show();
		}

		return sb.toString();

	}

	public static void setOtherActivity(boolean bool) {
		isOtherActivity = bool;
	}

	public static boolean isOtherActivity() {
		return isOtherActivity;
	}

	/**
	 * getModifyScrip receives the server date as an argument rather than reading this field, so
	 * callers pass it on themselves.
	 */
	public static void setServerDate(String serverDatee) {
		serverDate = serverDatee;
	}

	public static String getServerDate() {
		return serverDate;
	}

	/**
	 * Deletes any earlier page so each order starts from an empty file. The page is kept in the
	 * app's own files folder. Returns null when there is no such folder, and still returns the
	 * File when createNewFile fails.
	 */
	public static File createZerodhaFile() {

		File kite = null;
		File myRoot = MyApplication.getAppContext().getFilesDir();
		if (myRoot != null) {
			// mkdir creates only this last folder level; the files directory above it already
			// exists, since getFilesDir returned it.
			File myAppFolder = new File(myRoot.getAbsolutePath() + "/MyAppHtml");
			if (!myAppFolder.exists()) {
				myAppFolder.mkdir();
			}
			kite = new File(myRoot.getAbsolutePath() + "/MyAppHtml/Kite.html");
			if (kite.exists())
				kite.delete();
			try {
				kite.createNewFile();

			} catch (IOException e) {
				Toast.makeText(MyApplication.getAppContext(), "Storage space seems insufficient. Please remove unnecessary data.",
						Toast.LENGTH_LONG).show();
				Log.d("ZMException", "ZM : createZerodhaFile() : Exception :" + e);
			}
		}

		return kite;

	}

	public static String getRequestToken(String url) {

		String requestToken = url.substring(url.indexOf("request_token"));
		// 14 is the length of "request_token=", so the token is the text between that and the
		// next '&' or the end. The URL must contain "request_token", or substring throws.
		requestToken = requestToken.substring(14).split("&")[0];

		return requestToken;

	}

	public static void setAccessToken(String accessTkn) {
		accessToken = accessTkn;
	}

	public static String getAccessToken() {
		return accessToken;
	}
	
	/**
	 * Takes the order from the static fields, so every send setter must run before this; the file
	 * is normally the fresh one returned by createZerodhaFile.
	 */
	public static void writeInZerodhaFile(File kite) {
		
		String basket = "";
		try {
			JSONObject order = new JSONObject();
			order.put("tradingsymbol", String.valueOf(getScrip()));
			order.put("transaction_type", String.valueOf(getTransType()));
			order.put("order_type", String.valueOf(getOrderType()));
			order.put("product", String.valueOf(getProduct()));
			order.put("quantity", String.valueOf(getQty()));
			order.put("price", String.valueOf(getPrice()));
			order.put("trigger_price", String.valueOf(getTrigPrice()));
			order.put("validity", String.valueOf(getValidity()));
			order.put("disclosed_quantity", String.valueOf(getDiscQty()));
			order.put("variety", getVariety().toLowerCase());
			order.put("exchange", String.valueOf(getExchange()));
			// Numbers are sent as strings, and variety is lower-cased. If a put fails, basket
			// stays empty and the page is still written with an empty data field.
			basket = new JSONArray().put(order).toString();
		} catch (JSONException e) {
			Log.d("---ZM exception ", "writeInZerodhaFile(File kite)" + e);
		}

		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("<html>");
		stringBuilder.append("<head>");
		stringBuilder.append("<title>TRY_ZERODHA</title>");
		stringBuilder.append("</head>");
		stringBuilder.append("<body>");
		stringBuilder.append("<form method=\"post\" id=\"basket-form\" action=\"https://kite.trade/connect/basket\">");
		stringBuilder.append("<p>You are redirecting to KITE WEBSITE</p>");
		stringBuilder.append("<p>Please wait...</p>");
		stringBuilder.append("<input type=\"hidden\" name=\"api_key\" value=\"" + API_KEY + "\"/>");
		// HTML-encoding turns the JSON quotes into entities so they cannot end the value attribute
		// early; the browser decodes them again before the form is posted.
		stringBuilder.append("<input type=\"hidden\" id=\"basket\" name=\"data\" value=\"" + TextUtils.htmlEncode(basket) + "\"/>");
		stringBuilder.append("</form>");
		stringBuilder.append("<script>");
		// The script submits the form as soon as the page loads, so opening the file posts the
		// order without any user action.
		stringBuilder.append("document.getElementById(\"basket-form\").submit();");
		stringBuilder.append("</script>");
		stringBuilder.append("</body>");
		stringBuilder.append("</html>");

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(kite);
			// getBytes uses the platform default charset; any write or close failure lands in the
			// catch below and shows a toast rather than throwing.
			fileOutputStream.write(stringBuilder.toString().getBytes());
			fileOutputStream.close();
		} catch (Exception e) {
			Toast.makeText(MyApplication.getAppContext(), "External storage is not available\nPlease delete some storage from your mobile",
					Toast.LENGTH_LONG).show();
			Log.d("---ZM exception ", "writeInZerodhaFile(File kite)" + e);
		}

	}

	/**
	 * True only when the reported state equals MEDIA_MOUNTED; a mounted but read-only card, or any
	 * other state, gives false.
	 */
	public static boolean isExternalStorage() {

		String state = null;
		boolean isExternalStorage = false;

		try {

			state = Environment.getExternalStorageState();

			if (state != null && Environment.MEDIA_MOUNTED.equals(state)) {

				isExternalStorage = true;
			} else {

				isExternalStorage = false;
			}

		} catch (Exception e) {

			Toast.makeText(ctx, "External storage is not available\nPlease delete some storage from your mobile",
					Toast.LENGTH_LONG).show();
			Log.d("ZMException", "ZM : isExternalStorage() : Exception :" + e);

		}

		return isExternalStorage;

	}

	/**
	 * True only for a non-empty string that parses to a number above zero, so "0" and "" give
	 * false. Text that is not a number makes parseFloat throw NumberFormatException out of this
	 * method.
	 */
	public static boolean validateValue(String value) {

		Boolean isValidateValue = false;

		if (value != null && value.length() != 0) {

			if (Float.parseFloat(value) > 0) {

				isValidateValue = true;
			}
		}
		return isValidateValue;
	}

	/**
	 * A null NetworkInfo, as for a device with no such network, counts as not connected. The same
	 * holds for isWifiAvailable below.
	 */
	public static boolean isDataConnectionAvailable(NetworkInfo mobile) {

		boolean isMobileData = false;

		if (mobile != null) {

			isMobileData = mobile.isConnected();

		}

		return isMobileData;
	}

	public static boolean isWifiAvailable(NetworkInfo mWifi) {

		boolean isWifi = false;
		if (mWifi != null) {

			isWifi = mWifi.isConnected();

		}

		return isWifi;
	}

	/**
	 * Counts the '$'-separated older records, 0 when none are stored. This count is the boundary
	 * the position getters use between older and temp records.
	 */
	public static int countOldOrders() {
		int lenghOfOldOrders = 0;
		String[] wholeData = oldOrdersConfig();
		if (wholeData != null && wholeData.length > 0) {
			lenghOfOldOrders = wholeData.length;
		}
		return lenghOfOldOrders;
	}

	/**
	 * Counts the entries in today's "data" array, 0 when nothing is stored or it cannot be parsed.
	 */
	public static int countTodayOrders() {
		int lenghOfTodayOrders = 0;
		JSONArray jsonArray = jsonConfig();
		if (jsonArray != null && jsonArray.length() > 0) {
			lenghOfTodayOrders = jsonArray.length();
		}
		return lenghOfTodayOrders;
	}

	public static boolean isEmpty(String checkString) {
		return TextUtils.isEmpty(checkString);
	}

	/**
	 * Unlike the other numeric setters, an empty or non-numeric quantity is not defaulted to 0;
	 * Integer.valueOf throws NumberFormatException.
	 */
	public static void sendQty(String stringQty) {

		qty = Integer.valueOf(stringQty);
	}

	public static void sendDiscQty(String stringDiscQty) {

		boolean isDiscQtyEmpty = TextUtils.isEmpty(stringDiscQty);
		// An empty or null disclosed quantity becomes 0; the price setters below treat empty input
		// the same way.
		discQty = isDiscQtyEmpty ? 0 : Integer.valueOf(stringDiscQty);
	}

	public static void sendPrice(String stringPrice) {

		boolean isPriceEmpty = TextUtils.isEmpty(stringPrice);
		price = isPriceEmpty ? 0 : Float.valueOf(stringPrice);
	}

	public static void sendTrigPrice(String stringTrigPrice) {

		boolean isTrigPriceEmpty = TextUtils.isEmpty(stringTrigPrice);
		triggerPrice = isTrigPriceEmpty ? 0 : Float.valueOf(stringTrigPrice);
	}

	public static void sendScrip(String stringScrip) {

		scrip = stringScrip;
	}

	public static void sendTransType(String stringTransType) {

		transType = stringTransType;
	}

	public static void sendOrderType(String stringOrderType) {

		orderType = stringOrderType;
	}

	public static void sendValidity(String stringValidity) {

		validity = stringValidity;
	}

	public static void sendProduct(String stringProduct) {

		product = stringProduct;
	}

	public static void sendExchange(String stringExchange) {

		exchange = stringExchange;
	}

	public static void sendVariety(String stringVariety) {

		variety = stringVariety;
	}

	public static boolean isAlert() {
		return alert;
	};

	public static void setAlert(boolean bool) {
		alert = bool;
	};

	/**
	 * Runs the daily rollover. The first call stores the date, a call on the same date does
	 * nothing, and a new date moves today's orders into the older store and deletes today's key.
	 */
	public static void cacheManager(String todayDate) {

		String zerodhaDate = PreferencesManager.getPreferenceData("zerodhaDate");

		// length() is called on the stored value, so an unset key must come back as an empty
		// string rather than null.
		if (zerodhaDate.length() == 0) {
			zerodhaDate = todayDate;
			PreferencesManager.createPreference("zerodhaDate", zerodhaDate);
		} else {
			if (zerodhaDate.equals(todayDate)) {

			} else {
				zerodhaDate = todayDate;
				PreferencesManager.createPreference("zerodhaDate", zerodhaDate);

				// With older orders already stored, today's records are put in front of them;
				// otherwise today's records alone become the older store.
				String oldOrders = getOldOrders();
				if (oldOrders != null && oldOrders.length() > 0) {
					ordersManagement(oldOrders);
				} else {
					oldOrders = getRecord();
					PreferencesManager.deletePreference("today_orders");
					PreferencesManager.createPreference("all_orders_without_today", oldOrders);
				}
			}

		}

	}

	/**
	 * Today's orders are stored as a JSON object whose "data" field is the array of orders.
	 * Returns null when nothing is stored, the text does not parse, or "data" is missing or not an
	 * array.
	 */
	public static JSONArray jsonConfig() {
		JSONArray jsonArray = null;

		String jsonOrders = getTodayOrders();
		if (jsonOrders != null && jsonOrders.length() > 0) {
			try {

				JSONObject jsonRootObject = new JSONObject(jsonOrders);
				jsonArray = jsonRootObject.optJSONArray("data");

			} catch (JSONException e) {
				Log.d("ZMException", "ZM : jsonConfig() : Exception :" + e);
			}
		}
		return jsonArray;
	}

	/**
	 * Flattens today's orders into the older-store text format: 14 fields per order, each followed
	 * by a comma, and each order closed by '$'.
	 */
	public static String getRecord() {
		StringBuilder record = new StringBuilder();

		try {
			JSONArray jsonArray = jsonConfig();
			if (jsonArray != null && jsonArray.length() > 0) {
				// Walks the array from its last element to its first, so the last entry of "data"
				// is written first.
				for (int i = jsonArray.length() - 1; i >= 0; i--) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					String trading_symbol = jsonObject.optString("tradingsymbol").toString();
					String order_timestamp = jsonObject.optString("order_timestamp").toString();
					String transaction_type = jsonObject.optString("transaction_type").toString();
					String orderStatus = jsonObject.optString("status").toString();
					String orderQty = jsonObject.optString("quantity").toString();
					String exchangee = jsonObject.optString("exchange").toString();
					String orderType = jsonObject.optString("order_type").toString();
					String averagePrice = jsonObject.optString("average_price").toString();
					String price = jsonObject.optString("price").toString();
					String triggerPrice = jsonObject.optString("trigger_price").toString();
					String validity = jsonObject.optString("validity").toString();
					String orderId = jsonObject.optString("order_id").toString();
					String productt = jsonObject.optString("product").toString();
					String disclosedQty = jsonObject.optString("disclosed_quantity").toString();
					String varietyy = jsonObject.optString("variety").toString();

					record.append(trading_symbol + ",");
					record.append(order_timestamp + ",");
					record.append(transaction_type + ",");
					record.append(orderStatus + ",");
					record.append(orderQty + ",");
					record.append(exchangee + ",");
					record.append(orderType + ",");
					// Field 7 holds the limit price for LIMIT and SL orders and the average fill
					// price for every other type, so it means different things depending on field
					// 6.
					if (orderType.equalsIgnoreCase("limit") || orderType.equalsIgnoreCase("sl"))
						record.append(price + ",");
					else
						record.append(averagePrice + ",");
					record.append(triggerPrice + ",");
					record.append(validity + ",");
					record.append(orderId + ",");
					record.append(productt + ",");
					record.append(disclosedQty + ",");
					record.append(varietyy + ",");
					// Every record ends with ",$". Splitting on '$' leaves a trailing comma, which
					// split(",") drops as a trailing empty string, so each record yields exactly
					// the 14 fields; a comma inside a value would shift every later index.
					record.append("$");

				}

			}

		} catch (JSONException e) {
			Log.d("ZMException", "ZM : getRecord() : Exception :" + e);
		}
		return record.toString();
	}

	/**
	 * With false, position indexes today's JSON array directly, which must exist or getJSONArray
	 * is called on null. With true, positions run through the older records first and then the
	 * temp records.
	 */
	public static String getExchange(int position, boolean fetchFromTodayOrAll) {
		String symbol = null;

		if (!fetchFromTodayOrAll) {
			JSONArray jsonArray = jsonConfig();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				symbol = jsonObject.optString("exchange").toString();
			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getExchange() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			// Example: with 3 older records, position 2 reads older record 2 and position 4 reads
			// temp record 4 - 3 = 1.
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			symbol = separateData[5];
		}

		return symbol;
	}
	
	/**
	 * In stored records this reads field 7, the same field getPrice reads, so for LIMIT and SL
	 * orders it returns the limit price rather than an average.
	 */
	public static String getAvgPrice(int position, boolean fetchFromTodayOrAll) {
		String symbol = null;

		if (!fetchFromTodayOrAll) {
			JSONArray jsonArray = jsonConfig();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				symbol = jsonObject.optString("average_price").toString();
			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getAvgPrice() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			symbol = separateData[7];
		}

		return symbol;
	}

	/**
	 * Field 11 of a stored record is the product, as written by getRecord.
	 */
	public static String getProduct(int position, boolean fetchFromTodayOrAll) {
		String symbol = null;

		if (!fetchFromTodayOrAll) {
			JSONArray jsonArray = jsonConfig();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				symbol = jsonObject.optString("product").toString();
			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getProduct() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			symbol = separateData[11];
		}

		return symbol;
	}
	
	/**
	 * Field 3 of a stored record is the order status.
	 */
	public static String getStatus(int position, boolean fetchFromTodayOrAll) {
		String symbol = null;

		if (!fetchFromTodayOrAll) {
			JSONArray jsonArray = jsonConfig();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				symbol = jsonObject.optString("status").toString();
			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getStatus() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			symbol = separateData[3];
		}

		return symbol;
	}
	
	/**
	 * Field 10 of a stored record is the order id.
	 */
	public static String getOrderId(int position, boolean fetchFromTodayOrAll) {
		String symbol = null;

		if (!fetchFromTodayOrAll) {
			JSONArray jsonArray = jsonConfig();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				symbol = jsonObject.optString("order_id").toString();
			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getOrderId() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			symbol = separateData[10];
		}

		return symbol;
	}
	
	/**
	 * Field 7 of a stored record holds the limit price or the average price, chosen by order type
	 * when getRecord wrote it.
	 */
	public static String getPrice(int position, boolean fetchFromTodayOrAll) {
		String symbol = null;

		if (!fetchFromTodayOrAll) {
			JSONArray jsonArray = jsonConfig();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				symbol = jsonObject.optString("price").toString();
			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getPrice() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			symbol = separateData[7];
		}

		return symbol;
	}
	
	/**
	 * Field 9 of a stored record is the validity.
	 */
	public static String getValidity(int position, boolean fetchFromTodayOrAll) {
		String symbol = null;

		if (!fetchFromTodayOrAll) {
			JSONArray jsonArray = jsonConfig();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				symbol = jsonObject.optString("validity").toString();
			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getValidity() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			symbol = separateData[9];
		}

		return symbol;
	}
	
	/**
	 * Field 8 of a stored record is the trigger price.
	 */
	public static String getTrigPrice(int position, boolean fetchFromTodayOrAll) {
		String symbol = null;

		if (!fetchFromTodayOrAll) {
			JSONArray jsonArray = jsonConfig();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				symbol = jsonObject.optString("trigger_price").toString();
			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getTrigPrice() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			symbol = separateData[8];
		}

		return symbol;
	}
	
	/**
	 * Field 6 of a stored record is the order type.
	 */
	public static String getOrderType(int position, boolean fetchFromTodayOrAll) {
		String symbol = null;

		if (!fetchFromTodayOrAll) {
			JSONArray jsonArray = jsonConfig();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				symbol = jsonObject.optString("order_type").toString();
			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getOrderType() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			symbol = separateData[6];
		}

		return symbol;
	}
	
	/**
	 * Field 4 of a stored record is the quantity.
	 */
	public static String getQty(int position, boolean fetchFromTodayOrAll) {
		String symbol = null;

		if (!fetchFromTodayOrAll) {
			JSONArray jsonArray = jsonConfig();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				symbol = jsonObject.optString("quantity").toString();
			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getQty() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			symbol = separateData[4];
		}

		return symbol;
	}
	
	/**
	 * Field 12 of a stored record is the disclosed quantity.
	 */
	public static String getDiscQty(int position, boolean fetchFromTodayOrAll) {
		String symbol = null;

		if (!fetchFromTodayOrAll) {
			JSONArray jsonArray = jsonConfig();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				symbol = jsonObject.optString("disclosed_quantity").toString();
			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getDiscQty() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			symbol = separateData[12];
		}

		return symbol;
	}

	/**
	 * Field 13 of a stored record is the variety, the last field getRecord writes.
	 */
	public static String getVariety(int position, boolean fetchFromTodayOrAll) {
		String symbol = null;

		if (!fetchFromTodayOrAll) {
			JSONArray jsonArray = jsonConfig();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				symbol = jsonObject.optString("variety").toString();
			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getVariety() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			symbol = separateData[13];
		}

		return symbol;
	}

	/**
	 * Field 2 of a stored record is the transaction type.
	 */
	public static String getTransType(int position, boolean fetchFromTodayOrAll) {

		String trans = null;

		if (!fetchFromTodayOrAll) {
			JSONArray jsonArray = jsonConfig();
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				trans = jsonObject.optString("transaction_type").toString();

			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getTransType() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			trans = separateData[2];
		}

		return trans;
	}

	/**
	 * Field 1 of a stored record is the order timestamp.
	 */
	public static String getDate(int position, boolean fetchFromTodayOrAll) {
		String date = null;

		if (!fetchFromTodayOrAll) {
			JSONArray jsonArray = jsonConfig();

			try {
				JSONObject jsonObject = jsonArray.getJSONObject(position);
				date = jsonObject.optString("order_timestamp").toString();
			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getDate() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			date = separateData[1];
		}
		return date;
	}

	/**
	 * Field 0 of a stored record is the trading symbol.
	 */
	public static String getSymbol(int position, boolean fetchFromTodayOrAll) {

		String symbol = null;

		if (!fetchFromTodayOrAll) {

			JSONArray jsonArray = jsonConfig();
			try {

				JSONObject jsonObject = jsonArray.getJSONObject(position);
				symbol = jsonObject.optString("tradingsymbol").toString();
			} catch (JSONException e) {
				Log.d("ZMException", "ZM : getSymbol() : Exception :" + e);
			}
		} else {
			int countOldOrders = countOldOrders();
			String[] wholeData;
			if (position >= countOldOrders)
				wholeData = tempOrdersConfig();
			else
				wholeData = oldOrdersConfig();
			int pos = position >= countOldOrders ? position - countOldOrders : position;
			String wantedOrderToShow = wholeData[pos];
			String[] separateData = wantedOrderToShow.split("\\,");
			symbol = separateData[0];
		}

		return symbol;
	}

	public static String getScrip() {

		return scrip;
	}

	public static String getTransType() {

		return transType;
	}
	
	/**
	 * Builds the row list shown to the user: today's orders from the last array element to the
	 * first, followed by every older stored record, each reduced to symbol, date, a one-letter
	 * side, a short status and quantity. Temp records are not included.
	 */
	public static ArrayList<HashMap<String, String>> getParseOrders() {
		ArrayList<HashMap<String, String>> mylist = new ArrayList<>();
		try {
			JSONArray jsonArray = jsonConfig();
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = jsonArray.length() - 1; i >= 0; i--) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String tradingsymbol = jsonObject.optString("tradingsymbol").toString();
					String order_timestamp = jsonObject.optString("order_timestamp").toString();
					String transaction_type = jsonObject.optString("transaction_type").toString();
					String status = jsonObject.optString("status").toString();
					String quantity = jsonObject.optString("quantity").toString();
					HashMap<String, String> map = new HashMap<>();
					map.put("symbol", tradingsymbol);
					map.put("date", order_timestamp);
					// A three-character transaction type maps to "B"; any other length maps to
					// "S".
					if (transaction_type.length() == 3)
						map.put("transType", "B");
					else
						map.put("transType", "S");
					// "trigger pending" becomes "PEND"; any other status is cut to its first four
					// characters, so it must have at least four.
					map.put("status",
							(status.equalsIgnoreCase("trigger pending")) ? "PEND" : status.substring(0, 4));
					map.put("qty", quantity);
					mylist.add(map);
				}
			}
		} catch (JSONException e) {
			Log.d("ZMException", "ZM : getParseOrders() : Exception :" + e);
		}
		String oldData = getOldOrders();
		if (oldData != null && oldData.length() > 0) {

			String[] wholeData = oldData.split("\\$");
			String[] saparateData = new String[wholeData.length * 5];
			HashMap<String, String> map;
			for (int i = 0; i < wholeData.length; i++) {
				// Each split gives the 14 stored fields; only indices 0 to 4 are read.
				saparateData = wholeData[i].split("\\,");
				// reads the first five fields of each stored order once
				for (int j = 0; j < 5; j++, j++, j++, j++) {
					map = new HashMap<>();
					map.put("symbol", saparateData[j]);
					map.put("date", saparateData[++j]);

					if (saparateData[++j].length() == 3)
						map.put("transType", "B");
					else
						map.put("transType", "S");
					map.put("status", (saparateData[++j].equalsIgnoreCase("trigger pending")) ? "PEND"
							: saparateData[j].substring(0, 4));
					// After this ++j, j is 4; the loop update then adds four more to reach 8,
					// which ends the loop.
					map.put("qty", saparateData[++j]);
					mylist.add(map);
				}
			}
		}

		return mylist;

	}

	public static int getQty() {
		return qty;
	}

	public static float getPrice() {
		return price;
	}

	public static float getTrigPrice() {
		return triggerPrice;
	}

	public static String getOrderType() {
		return orderType;
	}

	public static String getValidity() {
		return validity;
	}

	public static String getProduct() {
		return product;
	}

	public static int getDiscQty() {
		return discQty;
	}

	public static String getExchange() {
		return exchange;
	}

	public static String getVariety() {
		return variety;
	}
	
	/**
	 * Splits the temp store on '$'; returns null rather than an empty array when nothing is
	 * stored, so callers must check before indexing.
	 */
	public static String[] tempOrdersConfig() {
		
		String[] wholeData = null;
		String tempOrder = getTempOrders();

		if (tempOrder != null && tempOrder.length() > 0) {

			wholeData = tempOrder.split("\\$");

		}
		return wholeData;
	}
	
	/**
	 * Same as tempOrdersConfig for the older store. A trailing '$' adds no empty element, since
	 * split drops trailing empty strings.
	 */
	public static String[] oldOrdersConfig() {
		
		String[] wholeData = null;
		String oldOrder = getOldOrders();

		if (oldOrder != null && oldOrder.length() > 0) {

			wholeData = oldOrder.split("\\$");

		}
		return wholeData;

	}
	
	/**
	 * Returns the text before the first comma; getLot below returns the text between the first and
	 * second commas.
	 */
	public static String getMapScrip(String map) {
		
		String mapScrip = null;
		mapScrip = map.split("\\,")[0];
		return mapScrip;
		
	}
	
	public static String getLot(String map) {
		
		String lot = null;
		lot = map.split("\\,")[1];
		return lot;
		
	}

	/**
	 * Returns the fourth piece when split on double quotes, which is the second quoted string: for
	 * {"name":"ABC"} the pieces are {, name, :, ABC, } and this gives ABC.
	 */
	public static String getMap(String scrip) {
		String symName = scrip.split("\\\"")[3];
		return symName;
	}

	/**
	 * These three getters return the raw preference text for the older, today and temp stores.
	 */
	public static String getOldOrders() {
		String oldData = PreferencesManager.getPreferenceData("all_orders_without_today");
		return oldData;
	}

	public static String getTodayOrders() {
		String data = PreferencesManager.getPreferenceData("today_orders");
		return data;
	}

	public static String getTempOrders() {
		String tempData = PreferencesManager.getPreferenceData("temp_orders");
		return tempData;
	}
	
	/**
	 * Puts the flattened today records in front of the existing older text, so the newest orders
	 * come first, then deletes today's key.
	 */
	public static void ordersManagement(String oldData) {

		String previousDay = getRecord();
		String s = previousDay+oldData;
		PreferencesManager.deletePreference("today_orders");
		PreferencesManager.createPreference("all_orders_without_today", s);

	}
	
	/**
	 * Returns true whenever listSize has reached maxOrder, whichever branch runs, and false
	 * without touching storage otherwise.
	 */
	public static Boolean deleteFromCache(int listSize) {
		
		Boolean isDelete = false;
		if(listSize >= maxOrder) {
			
			int todayOrders = countTodayOrders();
			// With minOrder or more orders today, this and the next branch both move the whole
			// older store into temp orders and delete the older key.
			if(maxOrder <= todayOrders) {
				
				String tempOrders = PreferencesManager.getPreferenceData("all_orders_without_today");
				PreferencesManager.createPreference("temp_orders", tempOrders);
				PreferencesManager.deletePreference("all_orders_without_today");
			
			} else if(minOrder <= todayOrders) {
				String tempOrders = PreferencesManager.getPreferenceData("all_orders_without_today");
				PreferencesManager.createPreference("temp_orders", tempOrders);
				PreferencesManager.deletePreference("all_orders_without_today");
			} else {
				
				// With fewer than minOrder orders today, the older store keeps just enough records
				// to bring the total to minOrder: 40 today keeps the first 60 - 40 = 20 older
				// records.
				int shouldOldOrders = listSize-todayOrders;
				String[] wholeData = oldOrdersConfig();
				shouldOldOrders = minOrder-todayOrders;
				String newOldOrder="";
				String tempOrders = "";
				// Assumes the older store holds at least shouldOldOrders records; the loop stops
				// only when i equals that count.
				for (int i = 0; i != shouldOldOrders; i++) {
					newOldOrder=newOldOrder+wholeData[i]+"$";
				}
				
				// Every older record past the kept ones goes to temp orders, still '$'-terminated,
				// so tempOrdersConfig and the position getters can split it the same way.
				for (int i = shouldOldOrders; i < wholeData.length; i++) {
					tempOrders=tempOrders+wholeData[i]+"$";
				}
				
				PreferencesManager.createPreference("all_orders_without_today", newOldOrder);
				PreferencesManager.createPreference("temp_orders", tempOrders);
				
			}
			
			isDelete = true;
		}
		
		return isDelete;
	}

}
