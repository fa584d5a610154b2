/*
 * Records and looks up coupon activation dates per item id in a separate SQLite database,
 * "coupon". It holds one table, created when the database is first made, with an integer key, a
 * date and an item id. setActivationDate adds a row, and getActivationDate returns the date of the
 * first row found for an item, or null. Dates are stored and returned as whatever string the
 * caller passes.
 */
package com.galviza.android.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CouponBookDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "coupon";
    public static final int DATABASE_VERSION = 1;

    /**
     * The date and item_id columns have no declared type, so SQLite keeps each value with the type
     * it is bound with, which here is text.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + CouponActivation.TABLE_NAME + " (" +
                    CouponActivation._ID + " INTEGER PRIMARY KEY," +
                    CouponActivation.COLUMN_NAME_DATE + "," +
                    CouponActivation.COLUMN_NAME_ITEM_ID + ")";

    private final Context mContext;

    public CouponBookDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Closes the cursor on both paths. With several rows for one item it returns whichever row the
     * query yields first, since the query has no ORDER BY.
     */
    public String getActivationDate(String itemId) {
        Cursor cursor = this.selectActivation(itemId);

        if (cursor.moveToFirst()) {
            final String result =
                    cursor.getString(cursor.getColumnIndex(CouponActivation.COLUMN_NAME_DATE));

            cursor.close();

            return result;
        }

        cursor.close();

        return null;
    }

    protected Context getContext() {
        return mContext;
    }

    /**
     * Each call adds a new row and does not replace an earlier activation for the same item.
     */
    protected void insertActivation(String itemId, String date) {
        // Gets the data repository in write mode
        SQLiteDatabase db = this.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(CouponActivation.COLUMN_NAME_ITEM_ID, itemId);
        values.put(CouponActivation.COLUMN_NAME_DATE, date);

        db.insert(CouponActivation.TABLE_NAME, null, values);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The item id is bound as an argument rather than joined into the SQL text; the caller closes
     * the returned cursor.
     */
    protected Cursor selectActivation(String itemId) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " +
                CouponActivation.TABLE_NAME +
                " WHERE " + CouponActivation.COLUMN_NAME_ITEM_ID + " = ?";

        return db.rawQuery(selectQuery, new String[]{itemId});
    }

    /**
     * Public entry point that delegates to the protected insert, so a subclass can override
     * insertActivation to change how rows are written.
     */
    public void setActivationDate(String itemId, String date) {
        this.insertActivation(itemId, date);
    }

    // Inner class that defines the table contents
    private static abstract class CouponActivation implements BaseColumns {
        public static final String TABLE_NAME = "coupon_activation";
        public static final String COLUMN_NAME_ITEM_ID = "item_id";
        public static final String COLUMN_NAME_DATE = "date";
    }
}
