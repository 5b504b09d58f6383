/*
 * Writes every stored row into /sdcard/notes/notes.xml, replacing any earlier export, as a records
 * element with one record per row. Each record's child elements follow the column order of
 * ConstantsUtil.all. writeXml queries all rows, and only when external storage is mounted and the
 * cursor has rows does it create the folder and file and hand the writer and cursor to writeNote.
 * writeNote streams the rows through an XmlSerializer and closes the writer, while the finally
 * block in writeXml closes the cursor on every path. The method returns true only when a file was
 * written.
 */
package com.jalvetra.note.txtandxml;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Xml;

import com.jalvetra.note.provider.ConstantsUtil;

import java.io.File;
import java.io.FileWriter;

import org.xmlpull.v1.XmlSerializer;

public class OutXml {

    private Context context;
    private FileWriter nwriter;
    /**
     * This cursor is held only for the length of one writeXml call, and the finally block closes
     * it.
     */
    private Cursor mCursor;
    private ContentResolver contentResolver;

    public OutXml(Context context) {
        super();
        this.context = context;
        contentResolver = context.getContentResolver();
    }

    public boolean writeXml() throws Exception {
        mCursor = contentResolver.query(ConstantsUtil.CONTENT_URIS, ConstantsUtil.all, null, null,
                ConstantsUtil.ORDER_BY);
        try {
            if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)
                    && mCursor.getCount() != 0) {
                ConstantsUtil.creatFolder();
                // The name is fixed, so each export overwrites the previous one.
                String path = "/sdcard/notes/notes.xml";
                File file = new File(path);
                if (!file.exists()) {
                    file.createNewFile();
                }
                nwriter = new FileWriter(file, false);

                // writeNote returns false only for an empty cursor, which the check above already
                // rules out.
                if (writeNote(nwriter, mCursor)) {
                    return true;
                }
            }
            return false;
        } finally {
            mCursor.close();
        }

    }

    private boolean writeNote(FileWriter nwriter, Cursor cursor) throws Exception {
        int count = cursor.getCount();
        if (count > 0) {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(nwriter);
            // Rewinds to the first row whatever the cursor's position; moveToNext then advances
            // once per pass.
            cursor.moveToFirst();

            // Declares UTF-8 encoding and standalone in the XML prolog before the root records
            // element opens.
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag(null, "records");

            for (int i = 0; i < count; i++) {
                int id = cursor.getInt(cursor.getColumnIndex(ConstantsUtil.ID));
                String content = cursor.getString(cursor.getColumnIndex(ConstantsUtil.CONTENT));
                String cdate = cursor.getString(cursor.getColumnIndex(ConstantsUtil.UPDATE_DATE));
                String ctime = cursor.getString(cursor.getColumnIndex(ConstantsUtil.UPDATE_TIME));
                // The long alarm value is turned into decimal text, so atime is never null and its
                // element always gets text.
                String atime = cursor.getLong(cursor.getColumnIndex(ConstantsUtil.ALARM_TIME)) + "";
                String bgcolor = cursor.getString(cursor.getColumnIndex(ConstantsUtil.BG_COLOR));
                String size = cursor.getString(cursor.getColumnIndex(ConstantsUtil.SIZE));
                String listMode = cursor.getString(cursor.getColumnIndex(ConstantsUtil.LIST_MODE));
                String appWidgetId = cursor.getString(cursor.getColumnIndex(ConstantsUtil.APPWIDGETID));
                String mWidgetType = cursor.getString(cursor.getColumnIndex(ConstantsUtil.WIDGET_TYPE));
                String isfolder = cursor.getString(cursor.getColumnIndex(ConstantsUtil.IS_FOLDER));
                String parentfolder = cursor.getString(cursor.getColumnIndex(ConstantsUtil.PARENT_FOLDER));

                // Element names are fixed strings that a reader must match exactly; for example,
                // "listmode" is all lower case, while "appWidgetId" and "mWidgetType" keep their
                // capitals.
                xmlSerializer.startTag(null, "record");

                xmlSerializer.startTag(null, "id");
                xmlSerializer.text(String.valueOf(id));
                xmlSerializer.endTag(null, "id");

                xmlSerializer.startTag(null, "content");
                xmlSerializer.text(content);
                xmlSerializer.endTag(null, "content");

                xmlSerializer.startTag(null, "cdate");
                xmlSerializer.text(cdate);
                xmlSerializer.endTag(null, "cdate");

                xmlSerializer.startTag(null, "ctime");
                xmlSerializer.text(ctime);
                xmlSerializer.endTag(null, "ctime");

                xmlSerializer.startTag(null, "atime");

                // A null value leaves its element empty, but the element is still written.
                if (isNotNull(atime)) {
                    xmlSerializer.text(atime);
                }

                xmlSerializer.endTag(null, "atime");

                xmlSerializer.startTag(null, "bgcolor");

                if (isNotNull(bgcolor)) {
                    xmlSerializer.text(bgcolor);
                }
                xmlSerializer.endTag(null, "bgcolor");

                xmlSerializer.startTag(null, "size");
                if (isNotNull(size)) {
                    xmlSerializer.text(size);
                }
                xmlSerializer.endTag(null, "size");

                xmlSerializer.startTag(null, "listmode");
                if (isNotNull(listMode)) {
                    xmlSerializer.text(listMode);
                }
                xmlSerializer.endTag(null, "listmode");

                xmlSerializer.startTag(null, "appWidgetId");
                if (isNotNull(appWidgetId)) {
                    xmlSerializer.text(appWidgetId);
                }
                xmlSerializer.endTag(null, "appWidgetId");

                xmlSerializer.startTag(null, "mWidgetType");
                if (isNotNull(mWidgetType)) {
                    xmlSerializer.text(mWidgetType);
                }
                xmlSerializer.endTag(null, "mWidgetType");

                xmlSerializer.startTag(null, "isfolder");
                if (isNotNull(isfolder)) {
                    xmlSerializer.text(isfolder);
                }
                xmlSerializer.endTag(null, "isfolder");

                xmlSerializer.startTag(null, "parentfolder");
                if (isNotNull(parentfolder)) {
                    xmlSerializer.text(parentfolder);
                }
                xmlSerializer.endTag(null, "parentfolder");

                xmlSerializer.endTag(null, "record");

                cursor.moveToNext();
            }

            // Closing records and ending the document before flushing the writer makes sure the
            // serializer's buffered output reaches the file.
            xmlSerializer.endTag(null, "records");
            xmlSerializer.endDocument();
            nwriter.flush();
            nwriter.close();

            return true;
        }
        return false;

    }

    /**
     * Only null counts as absent; an empty string is written as empty text.
     */
    private boolean isNotNull(String con) {
        if (con != null) {
            return true;
        }
        return false;
    }
}
