package com.almebex.app.lib.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * The signed-in customer kept in the SQLite database the caller names. The embedding app's login
 * writes the one row of the user table; the screens only read it.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    /**
     * Raising the version runs onUpgrade, which drops the table and the signed-in row with it.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TABLE_USER = "user";

    public SQLiteHandler(Context context, String dbName) {
        super(context, dbName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (id INTEGER PRIMARY KEY, customerId TEXT, customerEmail TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        onCreate(db);
    }

    /**
     * The first user row, each column under its own name; empty when nobody is signed in.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        SQLiteDatabase db = getReadableDatabase();
        // Rows are ordered by id with a limit of "1", so only the lowest-id row is read.
        Cursor cursor = db.query(TABLE_USER, null, null, null, null, null, "id", "1");
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // The keys are the column names id, customerId and customerEmail, and every value
                // is read as text.
                user.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        cursor.close();
        // The database is closed on each call, so no caller holds an open handle.
        db.close();
        return user;
    }
}
