package com.norlavex.support.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens a payment database for EglsDBManager. One file holds the tables of several channels, so
 * the table asked for is created, if missing, on every open and not only when the file is new.
 * egls_order_id is unique, so a replace updates the order's row.
 */
public class EglsDBHelper extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;

    private final String tableName;

    public EglsDBHelper(Context context, String dbName, String tableName) {
        super(context, dbName, null, DB_VERSION);
        this.tableName = tableName;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table is made in onOpen, which also runs for a new file.
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " ("
                + "app_id TEXT, cp_order_id TEXT, egls_order_id TEXT UNIQUE, channel_order_id TEXT, "
                + "purchase_cost TEXT, purchase_product TEXT, purchase_signature TEXT, purchase_token TEXT, "
                + "purhase_time TEXT, purchase_data TEXT, "
                + "extra_1 TEXT, extra_2 TEXT, extra_3 TEXT, extra_4 TEXT, extra_5 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // One version so far.
    }
}
