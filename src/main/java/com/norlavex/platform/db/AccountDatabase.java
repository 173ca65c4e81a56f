/*
 * Wraps one SQLite table of saved accounts. Every write goes through database(): between
 * beginUpdate and close it uses the open transaction, otherwise the writable database, where each
 * statement commits on its own. close ends such a group by committing it and then closes the
 * helper, so each beginUpdate must be paired with a close. Cursors returned by the query methods
 * are left open for the caller to close.
 */
package com.norlavex.platform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlavex.platform.model.AccountInfo;
import com.norlavex.support.utils.LogUtil;

/**
 * The accounts signed in on this device, one row each, newest last. The account, password and
 * bound mobile (extra_1) and mail (extra_2) are stored encoded; extra_3 holds the nickname and
 * extra_4 the channel extension. Every value goes into the SQL as a parameter.
 */
public class AccountDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "egls_agp_account.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "egls_account";

    /**
     * Holds the writable database with its open transaction between beginUpdate and close; null
     * otherwise.
     */
    private SQLiteDatabase updating = null;

    public AccountDatabase(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps _id growing, so ordering by _id descending gives the most recently
        // inserted row first.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, login_type TEXT, "
                + "user_account TEXT, egls_account TEXT, user_password TEXT, egls_uid TEXT, "
                + "channel_uid TEXT, egls_token TEXT, channel_token TEXT, "
                + "extra_1 TEXT, extra_2 TEXT, extra_3 TEXT, extra_4 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Every account, the most recent first.
     */
    public Cursor queryAccounts() {
        return getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC");
    }

    public Cursor queryLastAccount() {
        // The "1" limit returns at most one row, the newest; an empty table gives an empty cursor.
        return getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC", "1");
    }

    public boolean hasAccount() {
        Cursor cursor = queryLastAccount();
        try {
            // The cursor is closed in every case, including when getCount throws.
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    public Cursor query(String column, String value) {
        // Only the value is a parameter; column is written into the SQL, so it must be one of the
        // table's column names.
        return getReadableDatabase().query(TABLE, null, column + " = ?", new String[]{value}, null, null, "_id DESC");
    }

    /**
     * Nothing is changed when column is null (the account is not stored here).
     */
    public int update(ContentValues values, String column, String[] whereArgs) {
        if (column == null) {
            return 0;
        }
        // whereArgs must hold exactly one value, for the single placeholder; the number of rows
        // changed is returned.
        return database().update(TABLE, values, column + " = ?", whereArgs);
    }

    /**
     * Starts a group of changes that close() commits together.
     */
    public void beginUpdate() {
        // A second call while a group is open does nothing, so groups do not nest.
        if (updating == null) {
            updating = getWritableDatabase();
            updating.beginTransaction();
        }
    }

    public void deleteAccount(String eglsAccount) {
        deleteWhere("egls_account", eglsAccount);
    }

    public void deleteWhere(String column, String value) {
        // A null value becomes an empty string because a null selection argument cannot be bound;
        // rows whose column is NULL are then not matched.
        database().delete(TABLE, column + " = ?", new String[]{value == null ? "" : value});
    }

    public void insertAccount(AccountInfo accountInfo) {
        ContentValues values = new ContentValues();
        values.put("account_type", accountInfo.getAccountType());
        values.put("login_type", accountInfo.getLoginType());
        values.put("user_account", accountInfo.getUserAccount());
        values.put("egls_account", accountInfo.getEglsAccount());
        values.put("user_password", accountInfo.getUserPassword());
        values.put("egls_uid", accountInfo.getEglsUid());
        values.put("channel_uid", accountInfo.getChannelUid());
        values.put("egls_token", accountInfo.getEglsToken());
        values.put("channel_token", accountInfo.getChannelToken());
        values.put("extra_1", accountInfo.getBindMobile());
        values.put("extra_2", accountInfo.getBindMail());
        values.put("extra_3", accountInfo.getNickname());
        values.put("extra_4", accountInfo.getChannelExt());
        // When beginUpdate was called, this runs inside the open group, so it is committed only by
        // close.
        database().insert(TABLE, null, values);
        LogUtil.debug("AccountDatabase -> insertAccount():accountType = " + accountInfo.getAccountType());
    }

    /**
     * Commits the changes begun with beginUpdate, then closes the database.
     */
    @Override
    public synchronized void close() {
        if (updating != null) {
            // Marking the transaction successful makes endTransaction commit every change since
            // beginUpdate; the transaction ends before super.close closes the connection.
            updating.setTransactionSuccessful();
            updating.endTransaction();
            updating = null;
        }
        super.close();
    }

    private SQLiteDatabase database() {
        return updating != null ? updating : getWritableDatabase();
    }
}
