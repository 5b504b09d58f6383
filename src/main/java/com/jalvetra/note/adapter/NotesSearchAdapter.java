/*
 * Loads every non-folder note from the content provider once, in the constructor, and keeps them
 * as SearchInfo objects in a filterable list. list_bak holds the full list. query(s) points list
 * either at list_bak or at a new list of notes whose content contains the search term, ignoring
 * case. getCount, getItem and getView all read whichever list query set last. getView inflates a
 * fresh row for each call and shows either the time or the month and day, using the same rules as
 * the other note adapters.
 */
package com.jalvetra.note.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvetra.note.R;
import com.jalvetra.note.common.Util;
import com.jalvetra.note.edit.Utils;
import com.jalvetra.note.provider.ConstantsUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class NotesSearchAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    Cursor cursor;

    /**
     * This is the list currently shown; query replaces the reference rather than changing the
     * contents.
     */
    private ArrayList<SearchInfo> list;

    private ArrayList<SearchInfo> list_bak;

    private ArrayList<SearchInfo> list_filtered;

    private ContentResolver contentResolver;

    public NotesSearchAdapter(Context context) {

        this.context = context;

        contentResolver = context.getContentResolver();

        // The query selects rows whose isfolder is "no", sorted by cdate and then ctime in
        // descending order, so the list is in that order.
        cursor = contentResolver.query(ConstantsUtil.CONTENT_URIS,
                ConstantsUtil.all, "isfolder" + "=?",
                new String[] { "no" }, "isfolder"
                + "  desc , " + "cdate" + " desc , "
                + "ctime" + " desc");
        list = new ArrayList<SearchInfo>();

        // 没有笔记时游标为空，不读取
        if (cursor.moveToFirst()) {
            do {
                // Newlines are removed before storing, so both the display and the search see each
                // note's content as one line.
                String newString = cursor.getString(
                        cursor.getColumnIndex("content")).replace("\n",
                        "");
                int _id = cursor.getInt(cursor.getColumnIndex("_id"));
                int color = cursor.getInt(cursor
                        .getColumnIndex("gbcolor"));
                String date = cursor.getString(cursor
                        .getColumnIndex("cdate"));
                String time = cursor.getString(cursor
                        .getColumnIndex("ctime"));

                list.add(new SearchInfo(_id, newString, color,time,date));

                // The cursor is advanced before the isAfterLast check, so the loop stops right
                // after the last row has been read.
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
        // list_bak refers to the same ArrayList as list; since query only reassigns list, the full
        // set of notes stays intact here.
        list_bak = list;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions index the current, possibly filtered, list, so after a query the same position
        // can refer to a different note.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each call inflates a new row and looks up its views again.
        inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.list_search, null);
        TextView layout_text = (TextView) view
                .findViewById(R.id.search_list_text);
        ImageView layout_icon = (ImageView) view
                .findViewById(R.id.search_list_icon);
        TextView layout_time = (TextView) view
                .findViewById(R.id.search_list_time);
        SearchInfo item = list.get(position);
        int img_icon_Id = item.getColor();
        String content = item.getContent();



        layout_icon.setImageResource(Util.getListItemLeftId(img_icon_Id));
        layout_text.setText(Utils.setformatString(context, content,
                layout_text.getTextSize()));


        Calendar c = Calendar.getInstance();

        // This builds today's two-digit year, month and day, padded with zeros, for comparison
        // with the date string stored for the note.
        String theYear = (c.get(Calendar.YEAR) + "").substring(2);
        String theDay = c.get(Calendar.DAY_OF_MONTH) + "";
        String theMonth = c.get(Calendar.MONTH) + 1 + "";
        if (Integer.parseInt(theDay) < 10) {
            theDay = "0" + theDay;
        }
        if (Integer.parseInt(theMonth) < 10) {
            theMonth = "0" + theMonth;
        }
        String language = Locale.getDefault().getLanguage();

        // The date must be laid out with the year at characters 0–1, the month at 3–4 and the day
        // from 6 onward; substring(6) compares everything from index 6 to the end.
        if (theYear.equals((item.getDate()).substring(0, 2))
                && theMonth.equals((item.getDate()).substring(3, 5))
                && theDay.equals((item.getDate()).substring(6))) {
            layout_time.setText((item.getTime()).substring(0, 5));
        } else {
            if (language.equals("en")) {
                layout_time.setText(Util.getMonth(Integer.parseInt(item.getDate().substring(3, 5)))
                        + Util.getDay(item.getDate().substring(6, 8)));
            } else {
                layout_time.setText((item.getDate()).substring(3, 5)
                        + context.getString(R.string.month)
                        + Util.getDay(item.getDate()
                        .substring(6, 8))
                        + context.getString(R.string.day));
            }

        }




        return view;
    }

    /**
     * This only swaps the list reference; getCount and getView show the new list the next time
     * they are called.
     */
    public void query(String s) {
        list = getListByString(s);
    }

    /**
     * Null or "" returns the full list. Otherwise a new list collects the notes whose lowercased
     * content contains the trimmed, lowercased term, so "  Milk " matches "buy milk". A term made
     * only of spaces trims to "", which every content contains, so it copies all notes into a new
     * list.
     */
    protected ArrayList<SearchInfo> getListByString(String s) {

        if ((s == null) || ("".equals(s))) {
            return list_bak;

        } else {
            list_filtered = new ArrayList<SearchInfo>();
            for (SearchInfo notes : list_bak) {
                if (notes.getContent().toLowerCase()
                        .contains(s.trim().toLowerCase())) {
                    list_filtered.add(notes);
                }
            }
        }
        return list_filtered;
    }

    /**
     * Closes the provider cursor opened in the constructor; the notes read from it stay in the
     * lists.
     */
    public void closeCursor() {
        if (cursor != null) {
            cursor.close();
        }
    }

}
