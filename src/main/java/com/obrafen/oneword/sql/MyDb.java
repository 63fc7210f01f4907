/*
 * Opens the app's SQLite file "oneWord.db" at version 1 and creates the single word table when the
 * file is first made. DataSource and Sql_Word both obtain it through getInstance, so they share
 * one helper.
 */
package com.obrafen.oneword.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDb extends SQLiteOpenHelper {
    private static MyDb mInstance = null;
    public MyDb(Context c) {
        super(c, "oneWord.db", null, 1);
    }
    /**
     * Synchronized so that concurrent first calls build only one helper. The first caller's
     * application context is the one kept, so no activity is held.
     */
    public static synchronized MyDb getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new MyDb(context.getApplicationContext());
        }
        return mInstance;
    }
    /**
     * Column names come from SqlVolue. _id is filled by SQLite, and like, collect and style are
     * integers that the delete and update queries in Sql_Word compare.
     */
    private static final String create = "Create Table " + SqlVolue.Table_Name + "(" +
            SqlVolue.ID + " " + "integer primary key autoincrement," +
            SqlVolue.ObjectID + " text," +
            SqlVolue.Style + " integer," +
            SqlVolue.Word + " text," +
            SqlVolue.Author + " text," +
            SqlVolue.Like + " integer," +
            SqlVolue.Collect + " integer," +
            SqlVolue.UpdateAt + " text," +
            SqlVolue.WriterObjectId + " text," +
            SqlVolue.WriterName + " text)";
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(create);
    }

    /**
     * Runs only when the version passed to the constructor exceeds the version stored in the file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
