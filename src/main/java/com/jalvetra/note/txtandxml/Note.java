/*
 * Plain holder for one stored item. Its fields follow the same order as ConstantsUtil.all and the
 * arguments of ConstantsUtil.getValuesRestore, and all of them are text except id. The content
 * field is the exception among the setters: it starts as an empty string, and setConent appends to
 * it instead of replacing it.
 */
package com.jalvetra.note.txtandxml;

public class Note
{
    private int id;
    /**
     * Starts empty so that the first setConent call yields just its argument.
     */
    private String conent = "";
    private String cdate;
    private String ctime;
    /**
     * Kept as text here, while getValuesRestore takes the alarm as a Long.
     */
    private String alarm;
    private String bgcolor;
    private String size;
    private String listMode;
    private String appWidgetiId;
    private String mWidgetType;
    private String isfolder;
    private String parentfolder;
    
    
    public Note() {
        super();
    }
    /**
     * Sets every field at once. The content is stored as given, replacing the empty default, and
     * later setConent calls add text after it.
     */
    public Note(int id, String conent, String cdate, String ctime,String alarm,String bgcolor, String size,
            String listMode, String appWidgetiId,String mWidgetType,String isfolder,String parentfolder) {
        super();
        this.id = id;
        this.conent = conent;
        this.cdate = cdate;
        this.ctime = ctime;
        this.alarm = alarm;
        this.bgcolor = bgcolor;
        this.size = size;
        this.listMode = listMode;
        this.appWidgetiId = appWidgetiId;
        this.mWidgetType = mWidgetType;
        this.isfolder = isfolder;
        this.parentfolder = parentfolder;
    }
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getConent() {
        return conent;
    }
    /**
     * Appends rather than assigns: setting "ab" and then "cd" gives "abcd". No setter here
     * replaces the text.
     */
    public void setConent(String conent) {
        this.conent += conent;
    }
    public String getCdate() {
        return cdate;
    }
    public void setCdate(String cdate) {
        this.cdate = cdate;
    }
    public String getCtime() {
        return ctime;
    }
    public void setCtime(String ctime) {
        this.ctime = ctime;
    }
    public String getAlarm() {
        return alarm;
    }
    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }
    public String getBgcolor() {
        return bgcolor;
    }
    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }
    public String getSize() {
        return size;
    }
    public void setSize(String size) {
        this.size = size;
    }
    public String getListMode() {
        return listMode;
    }
    public void setListMode(String listMode) {
        this.listMode = listMode;
    }
    public String getAppWidgetiId() {
        return appWidgetiId;
    }
    public void setAppWidgetiId(String appWidgetiId) {
        this.appWidgetiId = appWidgetiId;
    }
    public String getmWidgetType() {
        return mWidgetType;
    }
    public void setmWidgetType(String mWidgetType) {
        this.mWidgetType = mWidgetType;
    }
    public String getIsfolder() {
        return isfolder;
    }
    public void setIsfolder(String isfolder) {
        this.isfolder = isfolder;
    }
    public String getParentfolder() {
        return parentfolder;
    }
    public void setParentfolder(String parentfolder) {
        this.parentfolder = parentfolder;
    }
    
}
