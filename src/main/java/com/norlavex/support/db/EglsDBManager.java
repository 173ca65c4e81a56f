/*
 * Wraps one table of one SQLite database. The constructor opens a writable database through
 * EglsDBHelper and keeps the table name, and every method then works on that table. Insert,
 * replace and both deletes each run in their own transaction, so an exception inside one ends it
 * without committing. Selects return a Cursor that the caller owns and must close. closeDB belongs
 * last, since every other method uses the same handle.
 */
package com.norlavex.support.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作类
 *
 */
public class EglsDBManager {

    private EglsDBHelper mEglsDBHelper;
    private SQLiteDatabase db;

    private String tableName = null;

    public EglsDBManager(Context context, String dbName, String tableName) {
        mEglsDBHelper = new EglsDBHelper(context, dbName, tableName);
        // Opens or creates the database now, so open errors surface in the constructor rather than
        // in later calls.
        db = mEglsDBHelper.getWritableDatabase();
        this.tableName = tableName;
    }

    /**
     * 插入表
     *
     * @param nullColumnHack
     * @param values
     */
    public void tableInsert(String nullColumnHack, ContentValues values) {
        if (db != null) {
            db.beginTransaction();
            try {
                db.insert(tableName, nullColumnHack, values);
                // Reached only if the insert does not throw; endTransaction in finally then
                // commits, or rolls back when the transaction was never marked successful.
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 替换表
     *
     * @param nullColumnHack
     * @param initialValues
     */
    public void tableReplace(String nullColumnHack, ContentValues initialValues) {
        if (db != null) {
            db.beginTransaction();
            try {
                // Replace removes any row that clashes on a unique key and then inserts the new
                // values, all inside this transaction.
                db.replace(tableName, nullColumnHack, initialValues);
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 删除表
     *
     * @param whereClause
     * @param whereArgs
     */
    public void tableDelete(String whereClause, String[] whereArgs) {
        if (db != null) {
            db.beginTransaction();
            try {
                db.delete(tableName, whereClause, whereArgs);
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 删除表
     *
     * @param fieldName
     * @param fieldValue
     */
    public void tableDelete(String fieldName, String fieldValue) {
        if (db != null) {
            db.beginTransaction();
            try {
                // The value is bound as an argument, so fieldName "uid" with value "42" deletes
                // the rows where uid equals "42".
                db.delete(tableName, fieldName + "=?", new String[]{fieldValue});
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 查询表所有信息
     *
     * @return
     */
    public Cursor tableSelectAll() {
        return db.rawQuery("SELECT * FROM "
                + tableName, null);
    }

    /**
     * 查询表指定信息
     *
     * @param selection
     * @param selectionArgs
     * @return
     */
    public Cursor tableSelect(String selection,
                              String[] selectionArgs) {
        // A null column list returns every column, and a null selection matches every row.
        return db.query(tableName, null,
                selection, selectionArgs, null, null, null);
    }

    /**
     * 查询表指定信息
     *
     * @param fieldName
     * @param fieldValue
     * @return
     */
    public Cursor tableSelect(String fieldName, String fieldValue) {
        return db.query(tableName, null,
                fieldName + "=?", new String[]{fieldValue}, null, null, null);
    }

    /**
     * 清空表数据
     */
    public void tableClear() {
        // Runs outside any transaction, unlike the delete methods; it removes every row but keeps
        // the table.
        db.execSQL("delete from " + tableName);
    }


    public void closeDB() {
        if (db != null) {
            db.close();
        }
    }
}
