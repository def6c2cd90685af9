/*
 * Keeps one process-wide SQLite helper for the accounts table. getIntence builds it on the
 * application context, so the singleton holds no Activity, and opens a writable database at once,
 * which makes onCreate create the table on the first call rather than on the first query.
 */
package com.ixnevio.gamecenter.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database of the accounts used on this device, "ixnevio_sdk.db"; getIntence opens it,
 * creating it on first use.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static DatabaseManager intence;

    private DatabaseManager(Context context) {
        super(context, "ixnevio_sdk.db", null, 1);
    }

    public static synchronized DatabaseManager getIntence(Context context) {
        if (intence == null) {
            intence = new DatabaseManager(context.getApplicationContext());
            intence.getWritableDatabase();
        }
        return intence;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // account is the primary key, so inserting a second row with the same account fails unless
        // the caller replaces the row.
        db.execSQL("CREATE TABLE accounts (account TEXT PRIMARY KEY, user_id TEXT, login_type TEXT, login_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
