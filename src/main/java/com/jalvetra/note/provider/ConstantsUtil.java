/*
 * Holds the names, URIs, match codes, sort order and selections shared by the notes provider and
 * the exporters, and builds the ContentValues that callers pass to insert and update. Every
 * builder writes into the one static folder_Values object, so a returned instance is only good
 * until the next builder call, which clears it. getDate and getTime turn the current moment into
 * the text stored in the date and time columns. The text export also uses them for its file name
 * and header.
 */
package com.jalvetra.note.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;

public class ConstantsUtil {

    public static final int         DB_VERSION          = 1;
    public static final String      DB_NAME             = "Notes";
    public static final String      TABLE_NAME          = "items";

    // 定义UriMatcher类使用的常量
    public static final int         CODE_ALL_DATA       = 1;
    public static final int         CODE_SPECIFIC_DATA  = 2;
    public static final String      PATH                = "provider";
    public static final String      SCHEME              = "content://";
    public static final String      AUTHORITY           = "com.jalvetra.note.notes";
    
    /**
     * MIME types returned by NoteProvider.getType: the dir type for the whole-table URI and the
     * item type for a single-row URI.
     */
    public static final String      CONTENT_ALL_TYPE    = "vnd.android.cursor.dir/android.provider.notes";
    public static final String      CONTENT_SPECIFIC_TYPE = "vnd.android.cursor.item/android.provider.notes";
    

    /**
     * Column names: the keys of the table built by NoteProvider.deleteAndCreateItems, of the
     * ContentValues builders below and of the exporters' cursor reads, so renaming one affects all
     * of them together.
     */
    public static final String      ID                  = "_id";
    public static final String      CONTENT             = "content";
    public static final String      UPDATE_DATE         = "cdate";
    public static final String      UPDATE_TIME         = "ctime";
    public static final String      ALARM_TIME          = "atime";
    public static final String      BG_COLOR            = "gbcolor";
    public static final String      SIZE                = "size";
    public static final String      LIST_MODE           = "listMode";
    public static final String      APPWIDGETID         = "mAppWidgetId";
    public static final String      WIDGET_TYPE         = "widgetType";
    /**
     * Holds the text "yes" for folder rows and "no" for notes, as the selections below and the
     * export queries compare it.
     */
    public static final String      IS_FOLDER           = "isfolder";
    /**
     * Holds the _id of the containing folder as text, or "-1" for an item at the top level.
     */
    public static final String      PARENT_FOLDER       = "parentfile"; 
    /**
     * Projection of every column in table order, passed by the exporters to each query; it is a
     * plain mutable array, so changing its contents changes every later query that uses it.
     */
    public static String[]          all                 = new String[] { ID, CONTENT, UPDATE_DATE, UPDATE_TIME,ALARM_TIME,BG_COLOR, SIZE,LIST_MODE, APPWIDGETID, WIDGET_TYPE, IS_FOLDER, PARENT_FOLDER };
    /**
     * Shared instance behind every builder below; the first three builders replace it with a fresh
     * object, while the rest clear and refill the same one.
     */
    public static ContentValues     folder_Values       = new ContentValues();

    public static final Uri         CONTENT_URIS        = Uri.parse(SCHEME + AUTHORITY + "/" + PATH);
    /**
     * NoteProvider.insert appends the new row id to this URI to form the URI it returns and
     * notifies.
     */
    public static final Uri         CONTENT_URI         = Uri.parse(SCHEME + AUTHORITY + "/" + PATH + "#");

    /**
     * Folders come first because "yes" sorts after "no" and the order is descending; then the
     * newest date, then the newest time. The stored "yy-MM-dd" and "HH:mm:ss" strings compare as
     * text in the same order as the moments they show, e.g. "24-03-05" comes before "24-02-28".
     */
    public static final String      ORDER_BY            = "isfolder  desc , cdate desc , ctime desc"; 

    /**
     * Top-level listing: every folder plus every item whose parent is "-1".
     */
    public static final String      selection           = "isfolder = 'yes' or parentfile = '-1'";
    /**
     * Only notes lying at the top level, outside any folder; OutTxt uses it for its root section.
     */
    public static final String      rootSelection       = "isfolder = 'no' and parentfile = '-1'";                 

    
    /**
     * Builds values with the widget type left out, so an update through them keeps the stored
     * widget type. The date and time columns always get the current moment from getDate and
     * getTime.
     */
    public static ContentValues getValues(String content, String cdate, String ctime, Long alarm, String gbcolor, String size,
            String listMode, String appWidgetId,String folder,String parentFolder) {

        // Clearing before replacing empties the object handed out by the previous call, so callers
        // must not keep it across calls.
        folder_Values.clear();
        folder_Values = new ContentValues();

        folder_Values.put(CONTENT, content);
        folder_Values.put(UPDATE_DATE, getDate());
        folder_Values.put(UPDATE_TIME, getTime());
        folder_Values.put(ALARM_TIME, alarm);
        folder_Values.put(BG_COLOR, gbcolor);
        folder_Values.put(LIST_MODE, listMode);
        folder_Values.put(IS_FOLDER, folder);
        folder_Values.put(APPWIDGETID, appWidgetId);
        folder_Values.put(PARENT_FOLDER, parentFolder);
        folder_Values.put(SIZE, size);
        return folder_Values;
    }

    /**
     * Same as the builder above, but it also writes the widget type column.
     */
    public static ContentValues getValues(String content, String cdate, String ctime, Long alarm, String gbcolor, String size,
            String listMode, String appWidgetId, String widgetType,String folder,String parentFolder) {

        folder_Values.clear();
        folder_Values = new ContentValues();

        folder_Values.put(CONTENT, content);
        folder_Values.put(UPDATE_DATE, getDate());
        folder_Values.put(UPDATE_TIME, getTime());
        folder_Values.put(ALARM_TIME, alarm);
        folder_Values.put(BG_COLOR, gbcolor);
        folder_Values.put(LIST_MODE, listMode);
        folder_Values.put(IS_FOLDER, folder);
        folder_Values.put(APPWIDGETID, appWidgetId);
        folder_Values.put(WIDGET_TYPE, widgetType);
        folder_Values.put(PARENT_FOLDER, parentFolder);
        folder_Values.put(SIZE, size);
        return folder_Values;
    }
    
    /**
     * Builds values for writing back a saved row. Unlike the other builders, it keeps the given
     * _id and the given date and time strings, so the row returns with its old identity and
     * timestamps.
     */
    public static ContentValues getValuesRestore(int id, String content, String cdate, String ctime, Long alarm, String gbcolor, String size,
            String listMode, String appWidgetId, String widgetType,String folder,String parentFolder) {

        folder_Values.clear();
        folder_Values = new ContentValues();

        folder_Values.put(ID, id);
        folder_Values.put(CONTENT, content);
        folder_Values.put(UPDATE_DATE, cdate);
        folder_Values.put(UPDATE_TIME, ctime);
        folder_Values.put(ALARM_TIME, alarm);
        folder_Values.put(BG_COLOR, gbcolor);
        folder_Values.put(LIST_MODE, listMode);
        folder_Values.put(IS_FOLDER, folder);
        folder_Values.put(APPWIDGETID, appWidgetId);
        folder_Values.put(WIDGET_TYPE, widgetType);
        folder_Values.put(PARENT_FOLDER, parentFolder);
        folder_Values.put(SIZE, size);
        return folder_Values;
    }

    /**
     * Leaves out list mode, the folder flag and the parent, so an update through these values
     * leaves a note's place in the folder tree unchanged. It reuses folder_Values without making a
     * new object.
     */
    public static ContentValues getValues(String content, String cdate, String ctime, Long alarm, String gbcolor, String size, String appWidgetId, String widgetType) {
        folder_Values.clear();
        folder_Values.put(CONTENT, content);
        folder_Values.put(UPDATE_DATE, getDate());
        folder_Values.put(UPDATE_TIME, getTime());
        folder_Values.put(ALARM_TIME, alarm);
        folder_Values.put(BG_COLOR, gbcolor);
        folder_Values.put(APPWIDGETID, appWidgetId);
        folder_Values.put(WIDGET_TYPE, widgetType);
        folder_Values.put(SIZE, size);
        return folder_Values;
    }

    /**
     * Writes no date or time, so an update keeps the stored timestamps and the item's position
     * under ORDER_BY.
     */
    public static ContentValues getValues_noTime(String content, Long alarm, String gbcolor, String size, String listMode,
            String appWidgetId,String folder,String parentFolder) {
        folder_Values.clear();
        folder_Values.put(CONTENT, content);
        folder_Values.put(ALARM_TIME, alarm);
        folder_Values.put(BG_COLOR, gbcolor);
        folder_Values.put(LIST_MODE, listMode);
        folder_Values.put(IS_FOLDER, folder);
        folder_Values.put(APPWIDGETID, appWidgetId);
        folder_Values.put(PARENT_FOLDER, parentFolder);
        folder_Values.put(SIZE, size);
        return folder_Values;
    }

    /**
     * Values for changing only the widget type of the matched rows.
     */
    public static ContentValues getValues(String widgetType) {
        folder_Values.clear();
        folder_Values.put(WIDGET_TYPE, widgetType);
        return folder_Values;
    }
    
    /**
     * Values for changing only the parent folder, e.g. "-1" to move an item to the top level.
     */
    public static ContentValues getValues_noTime(String parentFolder) {
        folder_Values.clear();
        folder_Values.put(PARENT_FOLDER, parentFolder);
        return folder_Values;
    }

    public static String getDate() {
        Calendar c = Calendar.getInstance();
        int theYear = c.get(Calendar.YEAR);
        // Calendar.MONTH and the Date constructor both count months from 0, so the value passes
        // straight through.
        int theMonth = c.get(Calendar.MONTH);// java月跟系统月少1
        int theDay = c.get(Calendar.DATE);
        // The deprecated constructor adds 1900 to the year, so 2024 becomes 3924 and prints as
        // "3924-03-05"; dropping the first two characters leaves "24-03-05".
        return new Date(theYear, theMonth, theDay).toString().substring(2);
    }

    public static String getTime() {
        Calendar c = Calendar.getInstance();
        int theHour = c.get(Calendar.HOUR_OF_DAY);
        int theMinute = c.get(Calendar.MINUTE);
        int theSecond = c.get(Calendar.SECOND);
        // Gives a zero-padded 24-hour time, e.g. 9:05:07 becomes "09:05:07".
        return new Time(theHour, theMinute, theSecond).toString();
    }

    /**
     * Creates /sdcard/notes and any missing parents when nothing exists at that path; both
     * exporters call it before creating their files.
     */
    public static void creatFolder() {
        String path = "/sdcard/notes";
        File file = new File(path);
        if (!file.exists() && !file.isDirectory()) {
            file.mkdirs();
        }
    }

    /**
     * Closes the cursor only if there is one and it is still open, so it can be called on null or
     * called twice.
     */
    public static void doCloseCursor(Cursor cursor) {
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

    }

}
