/*
 * Opens the notes database named by ConstantsUtil at DB_VERSION; SQLiteOpenHelper runs onCreate on
 * the first open of a new file, and onUpgrade only when the version number rises.
 */
package com.jalvetra.note.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvetra.note.provider.ConstantsUtil;

/**
 * Opens the notes database and creates the items table, with the same columns that
 * NoteProvider.deleteAndCreateItems rebuilds on a restore.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

    public DBOpenHelper(Context context) {
        super(context, ConstantsUtil.DB_NAME, null, ConstantsUtil.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is an autoincrement primary key, so SQLite never reuses the id of a deleted row;
        // the other columns take text, date, time or varchar affinity. IF NOT EXISTS lets the
        // statement run over an existing table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + ConstantsUtil.TABLE_NAME + " ( " + ConstantsUtil.ID
                + " integer primary key autoincrement , " + ConstantsUtil.CONTENT + " text , "
                + ConstantsUtil.UPDATE_DATE + " date , " + ConstantsUtil.UPDATE_TIME + " time , "
                + ConstantsUtil.ALARM_TIME + " time , " + ConstantsUtil.BG_COLOR + " varchar , "
                + ConstantsUtil.SIZE + " varchar , " + ConstantsUtil.LIST_MODE + " varchar , "
                + ConstantsUtil.APPWIDGETID + " varchar , " + ConstantsUtil.WIDGET_TYPE + " varchar , "
                + ConstantsUtil.IS_FOLDER + " varchar , " + ConstantsUtil.PARENT_FOLDER + " varchar )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // DB_VERSION 1 is the only schema so far.
    }
}
