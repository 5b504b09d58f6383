/*
 * Turns the SAX events of a notes backup into a list of Note objects, one per record element.
 * startDocument creates the list; startElement opens a new Note on each record and remembers the
 * current tag in preTag; characters copies text into the Note field named by that tag; endElement
 * stores the finished Note and clears preTag. The callbacks share note and preTag, so they depend
 * on the parser calling them in document order, and getNotes is only meaningful after parsing
 * ends.
 */
package com.jalvetra.note.txtandxml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RestoreMyDefaultHandler extends DefaultHandler {
private List<Note> records ;
private String preTag=null;
private Note note;



	/**
	 * 开始解析xml
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		records = new ArrayList<Note>();
		super.startDocument();
	}

	/*
	 * 标签开始
	 * 
	 * @see
	 * org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 * java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if(localName.equals("record")){
			this.note= new Note();
		}
		// Set for every element, the record element included, so text is routed by the innermost
		// open tag.
		preTag = localName;
		super.startElement(uri, localName, qName, attributes);
	}

	/*
	 * 文本
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// text between tags (preTag == null) is ignored
		if(note!=null && preTag!=null){
			// A parser may split one text node over several calls; each call hands only its own
			// chunk to the setter.
			String strContent = new String(ch, start, length);
			if (preTag.equals("id")) {
				// A non-numeric id makes parseInt throw NumberFormatException, which aborts the
				// whole parse.
				note.setId(Integer.parseInt(strContent));
			} else if (preTag.equals("content")) {
				note.setConent(strContent);
			} else if (preTag.equals("cdate")) {
				note.setCdate(strContent);
			}else if(preTag.equals("ctime")){
			note.setCtime(strContent);
			} else if (preTag.equals("atime")) {
				note.setAlarm(strContent);
			} else if(preTag.equals("bgcolor")){
			note.setBgcolor(strContent);
			} else if (preTag.equals("size")) {
				note.setSize(strContent);
			} else if (preTag.equals("isfolder")) {
				note.setIsfolder(strContent);
			}else if(preTag.equals("parentfolder")){
				note.setParentfolder(strContent);
			}else if(preTag.equals("listmode")){
				note.setListMode(strContent);
			}else if(preTag.equals("appWidgetId")){
				note.setAppWidgetiId(strContent);
			}else if(preTag.equals("mWidgetType")){
				note.setmWidgetType(strContent);
			}
		}
		
		
	}

	/*
	 * 标签结束
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equals("record")){
			if( note!=null){
				records.add(note);
				// Clearing note means text between one record's end and the next record's start is
				// not assigned to any Note.
				note = null;
			}
			
		}
		// Cleared on every end tag, so whitespace following a closing tag matches no field.
		preTag=null;
		super.endElement(uri, localName, qName);
	}

	/*
	 * 完成解析xml
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	// external entities are never loaded
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// An empty reader makes any external entity reference expand to no text.
		return new InputSource(new StringReader(""));
	}

	/**
	 * Null until startDocument has run.
	 */
	public List<Note> getNotes() {
		return records;
	}
}
