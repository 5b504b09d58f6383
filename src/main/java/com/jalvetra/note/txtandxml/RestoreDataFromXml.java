/*
 * Reads note records from an XML backup with a SAX parser and, if any were found, clears the notes
 * store and inserts each record again through the content resolver. restoreData opens a fixed
 * file, passes the stream to readXml, which runs RestoreMyDefaultHandler over it and returns the
 * list that handler collected, then turns each Note into insert values.
 */
package com.jalvetra.note.txtandxml;

import android.content.ContentResolver;
import android.content.Context;

import com.jalvetra.note.provider.ConstantsUtil;
import com.jalvetra.note.provider.NoteProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class RestoreDataFromXml {
	private Context context;
	ContentResolver contentResolver;

	public RestoreDataFromXml(Context context) {
		this.context = context;
		contentResolver = context.getContentResolver();
	}

	public List<Note> readXml(InputStream is) throws Exception {
		SAXParserFactory pf = SAXParserFactory.newInstance();
		// The handler matches localName, which a parser fills only with namespaces on.
		pf.setNamespaceAware(true);
		SAXParser saxp = pf.newSAXParser(); 
		RestoreMyDefaultHandler myDefaultHandler = new RestoreMyDefaultHandler();
		 saxp.parse(is, myDefaultHandler);
		 // readXml closes the stream it was given, so restoreData's own close in its finally block
		 // is a second close of the same stream.
		 is.close();
		return myDefaultHandler.getNotes();
	}

	public boolean restoreData() throws Exception {
		boolean isTrue = false;
		File file = new File("/sdcard/notes/notes.xml");
		FileInputStream fis = new FileInputStream(file);
		List<Note> records;
		try {
			records = readXml(fis);
		} finally {
			fis.close();
		}
		// An empty list returns false and leaves the existing notes untouched, so a backup with no
		// record elements never wipes the store.
		if (records != null && records.size() == 0) {
			isTrue = false;
		} else {
			// The store is cleared before the first insert, so the result holds only what the file
			// supplies.
			NoteProvider.deleteAndCreateItems(context);
			for (Note tmpNote : records) {
				int id = tmpNote.getId();
				String content = tmpNote.getConent();
				String cdate = tmpNote.getCdate();
				String ctime = tmpNote.getCtime();
				String alarmTime = tmpNote.getAlarm();
				String bgColor = tmpNote.getBgcolor();
				String size = tmpNote.getSize();
				String isFolder=tmpNote.getIsfolder();
				String parentFile=tmpNote.getParentfolder();
				String listMode= tmpNote.getListMode();
				
				String appWidgetiId=tmpNote.getAppWidgetiId();
				String appWidgetType= tmpNote.getmWidgetType();
				
				// The alarm text goes through Long.parseLong, which throws NumberFormatException
				// if atime was absent (null) or not numeric; the restore then stops with earlier
				// records already inserted.
				contentResolver
						.insert(ConstantsUtil.CONTENT_URIS,ConstantsUtil.getValuesRestore(id,content,cdate,ctime,Long.parseLong(alarmTime),bgColor,size,listMode,appWidgetiId,appWidgetType,isFolder,parentFile));
			}
			isTrue = true;
		}
		return isTrue;
	}

}
