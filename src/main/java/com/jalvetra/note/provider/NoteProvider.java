/*
 * Serves the items table as a content provider: a static UriMatcher sends the bare provider URI to
 * whole-table operations and provider/<number> to a single row. Each operation opens the database
 * through DBOpenHelper and stores the handle in the static database field. deleteAndCreateItems
 * also uses that field, so it needs some provider operation to have run first in the process.
 * Delete, insert and update notify the content resolver of the URI they touched so observers can
 * refresh; query does not.
 */
package com.jalvetra.note.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.jalvetra.note.database.DBOpenHelper;

import java.util.Arrays;

public class NoteProvider extends ContentProvider {
    private static final UriMatcher uriMatcher;
    private static SQLiteDatabase database;
    private Context mContext;
    private DBOpenHelper helper;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);// 初始
        uriMatcher.addURI(ConstantsUtil.AUTHORITY, ConstantsUtil.PATH, ConstantsUtil.CODE_ALL_DATA); // 所有的数据
        // A "#" segment matches digits only, so provider/42 gives CODE_SPECIFIC_DATA with path
        // segments ["provider", "42"], which is why the row id is read at index 1.
        uriMatcher.addURI(ConstantsUtil.AUTHORITY, ConstantsUtil.PATH + "/#", ConstantsUtil.CODE_SPECIFIC_DATA); // 指定的数据
    }

    @Override
    public boolean onCreate() {

        // Only the helper is made here; each operation opens the database when it runs.
        mContext = getContext();
        helper = new DBOpenHelper(mContext);
        return true;
    }

    public String getType(Uri uri) {
        String str = null;
        /* 根据Uri返回不同的常量 */
        switch (uriMatcher.match(uri)) {
            case ConstantsUtil.CODE_ALL_DATA:
                str = ConstantsUtil.CONTENT_ALL_TYPE;
                break;
            case ConstantsUtil.CODE_SPECIFIC_DATA:
                str = ConstantsUtil.CONTENT_SPECIFIC_TYPE;
                break;
            default:
                // Any other URI, such as a different path, is rejected here, just as in delete and
                // query.
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        return str;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        database = helper.getWritableDatabase();
        int deleteCount = 0;
        switch (uriMatcher.match(uri)) {
            case ConstantsUtil.CODE_ALL_DATA:
                // 删除操作
                deleteCount = database.delete(ConstantsUtil.TABLE_NAME, selection, selectionArgs);
                break;
            case ConstantsUtil.CODE_SPECIFIC_DATA:
                String rowId = uri.getPathSegments().get(1);
                // The row id and the caller's selection are joined: provider/7 with
                // "isfolder='no'" gives "_id=7 AND(isfolder='no')", and with no selection just
                // "_id=7". The selectionArgs fill only the caller's placeholders.
                StringBuilder whereClause = new StringBuilder(ConstantsUtil.ID + "=" + rowId + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : ""));
                deleteCount = database.delete(ConstantsUtil.TABLE_NAME, whereClause.toString(), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        // Fires even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return deleteCount;
    }

    /**
     * Inserts for any URI without matching it, and returns CONTENT_URI with the new row id
     * appended.
     */
    public Uri insert(Uri uri, ContentValues values) {
        database = helper.getWritableDatabase();
        // 插入数据
        long rowId = database.insert(ConstantsUtil.TABLE_NAME, "", values);
        Uri insertUri = ContentUris.withAppendedId(ConstantsUtil.CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(insertUri, null);
        return insertUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // A readable handle is enough here. The returned cursor stays open, and the caller closes
        // it, as OutTxt and OutXml do.
        database = helper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case ConstantsUtil.CODE_ALL_DATA:
                cursor = database.query(ConstantsUtil.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case ConstantsUtil.CODE_SPECIFIC_DATA:
                String rowId = uri.getPathSegments().get(1);
                StringBuilder whereClause = new StringBuilder(ConstantsUtil.ID + "=" + rowId + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : ""));
                cursor = database.query(ConstantsUtil.TABLE_NAME, projection, whereClause.toString(), selectionArgs, null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI" + uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        database = helper.getWritableDatabase();
        int updateCount = 0;
        // A row URI narrows the update to its row, as in delete and query.
        if (uriMatcher.match(uri) == ConstantsUtil.CODE_SPECIFIC_DATA) {
            // The id placeholder goes last so the appended argument lines up with it. For example,
            // provider/5 with "isfolder=?" and ["no"] becomes "(isfolder=?) AND _id=?" with ["no",
            // "5"]; with no selection it is "_id=?" with ["5"].
            selection = (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "") + ConstantsUtil.ID + "=?";
            // Arrays.copyOf makes a new, longer array, leaving the caller's array unchanged.
            selectionArgs = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
            selectionArgs[selectionArgs.length - 1] = uri.getPathSegments().get(1);
        }

        // For the whole-table URI, and for any URI that matches neither code, the caller's
        // selection is used as passed.
        updateCount = database.update(ConstantsUtil.TABLE_NAME, values, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);
        return updateCount;
    }

    /**
     * Drops the items table and recreates it empty with the columns named in ConstantsUtil, so
     * every row is lost; it runs on the static database handle.
     */
    public static void deleteAndCreateItems(Context context) {
        String drop = " DROP TABLE IF EXISTS " + ConstantsUtil.TABLE_NAME + ";";
        String create = " CREATE TABLE IF NOT EXISTS " + ConstantsUtil.TABLE_NAME + " ( " + ConstantsUtil.ID
                + " integer primary key autoincrement , " + ConstantsUtil.CONTENT + " text , "
                + ConstantsUtil.UPDATE_DATE + " date , " + ConstantsUtil.UPDATE_TIME + " time , " + ConstantsUtil.ALARM_TIME
                + " time , " + ConstantsUtil.BG_COLOR + " varchar , " + ConstantsUtil.SIZE + " varchar ," + ConstantsUtil.LIST_MODE
                + " varchar, " + ConstantsUtil.APPWIDGETID + " varchar, " + ConstantsUtil.WIDGET_TYPE + " varchar, " + ConstantsUtil.IS_FOLDER
                + " varchar , " + ConstantsUtil.PARENT_FOLDER + " varchar );";
        // Dropping first means the IF NOT EXISTS create always builds a fresh table.
        database.execSQL(drop);
        database.execSQL(create);

    }

}
