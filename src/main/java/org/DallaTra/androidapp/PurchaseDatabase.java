/*
 * Stores one row per store order in a SQLite table keyed by the order id, and counts how many
 * orders of a product are currently in the purchased state. The database opens writable in the
 * constructor and stays open until close() is called.
 */
package org.DallaTra.androidapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.DallaTra.androidapp.Consts.PurchaseState;

/**
 * Keeps the store's orders (one row each, with the latest state) on the device.
 */
public class PurchaseDatabase {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "history";

	private final DatabaseHelper mDatabaseHelper;
	private final SQLiteDatabase mDb;

	public PurchaseDatabase(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		// Opening the database here creates the table on first use through
		// DatabaseHelper.onCreate.
		mDb = mDatabaseHelper.getWritableDatabase();
	}

	public void close() {
		mDatabaseHelper.close();
	}

	/**
	 * Records an order's state and returns how many of the product are purchased.
	 */
	public synchronized int updatePurchase(String orderId, String productId, PurchaseState state,
			long purchaseTime, String developerPayload) {
		ContentValues values = new ContentValues();
		values.put("_id", orderId);
		values.put("productId", productId);
		values.put("state", state.name());
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		// replace overwrites any row with the same order id, so each order keeps only its latest
		// state.
		mDb.replace(TABLE, null, values);

		// Only rows whose state is PURCHASED are counted. For example, two orders for one product,
		// one of them later stored with another state, give 1.
		Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE productId = ? AND state = ?",
				new String[] { productId, PurchaseState.PURCHASED.name() });
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			// The cursor is closed even when reading the count throws.
			c.close();
		}
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY, productId TEXT, state TEXT, "
					+ "purchaseTime INTEGER, developerPayload TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
