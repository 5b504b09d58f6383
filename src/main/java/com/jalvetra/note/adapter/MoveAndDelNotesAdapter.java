/*
 * Binds a cursor holding both notes and folders to list rows. Each row shows content or a folder
 * name, a folder's note count, an alarm marker, colour markers and a creation time or date. For
 * each row, getView makes two content provider queries and closes each one after reading its
 * count. The first query counts all folder rows, and getView treats position folderNum - 1 as the
 * last folder, which holds when listItems lists folders first. The second query counts the rows
 * whose parentfile equals a folder's _id. The date column shows the time for notes created today,
 * and otherwise shows month and day, in a form chosen by the default language.
 */
package com.jalvetra.note.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvetra.note.R;
import com.jalvetra.note.common.Util;
import com.jalvetra.note.edit.Utils;
import com.jalvetra.note.provider.ConstantsUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MoveAndDelNotesAdapter extends BaseAdapter {

    public static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    /**
     * This holds the child count of the folder row bound most recently and is overwritten on every
     * folder row.
     */
    int notes_number_inFolder;


    private LayoutInflater listContainer;



    private Cursor listItems;

    /**
     * The per-row query cursors are kept in fields so that closeCursor can also close the last
     * ones opened.
     */
    private Cursor queryFromFolder;

    private Cursor folderCursor;

    long alarmTime = 0;

    private int bg_color = 1;

    Context context;

    private ContentResolver contentResolver;

    /**
     * The constructor only stores the cursor and context and gets a content resolver; it does not
     * fill isSelected.
     */
    public MoveAndDelNotesAdapter(Context context, Cursor listItems,
                                  boolean in_root) {

        this.context = context;

        listContainer = LayoutInflater.from(context);

        this.listItems = listItems;

        this.contentResolver = context.getContentResolver();

    }

    private class ListHoder {

        public View mLine;

        /**
         * This stores the divider's left margin from the inflated layout, so it can be restored
         * after the row was bound as the last folder and had its margin set to 0.
         */
        public int mLineMargin;

        public ImageView mLeftIcon;

        public View mRightIcon;

        public TextView mLeft_1;

        public TextView mLeft_2;

        public ImageView mAlert;

        public TextView mTime;
    }

    @Override
    public int getCount() {
        return listItems.getCount();
    }

    @Override
    public Object getItem(int position) {
        return null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListHoder holder = null;

        if (convertView == null) {
            holder = new ListHoder();
            convertView = listContainer.inflate(R.layout.listview_item_layout,
                    null);
            holder.mLeft_1 = (TextView) convertView
                    .findViewById(R.id.tv_left_1);
            holder.mLeft_2 = (TextView) convertView
                    .findViewById(R.id.tv_left_2);
            holder.mAlert = (ImageView) convertView.findViewById(R.id.tv_alarm);
            holder.mTime = (TextView) convertView.findViewById(R.id.tv_right);
            holder.mLeftIcon = (ImageView) convertView
                    .findViewById(R.id.item_icon_l);
            holder.mRightIcon = convertView.findViewById(R.id.item_icon_r);
            holder.mLine = convertView.findViewById(R.id.list_gap);
            // The margin is read once, when the row is first inflated and still has the layout's
            // value; a later read could already be 0.
            holder.mLineMargin = ((RelativeLayout.LayoutParams) holder.mLine.getLayoutParams()).leftMargin;

            convertView.setTag(holder);
        } else {
            holder = (ListHoder) convertView.getTag();
        }

        // This counts rows whose isfolder is "yes" each time a row is bound; the sort order does
        // not change the count.
        folderCursor = contentResolver.query(ConstantsUtil.CONTENT_URIS,
                ConstantsUtil.all, "isfolder" + "=?",
                new String[] { "yes" }, "isfolder"
                + "  desc , " + "cdate" + " desc , "
                + "ctime" + " desc");
        int folderNum = folderCursor.getCount();
        folderCursor.close();



        listItems.moveToPosition(position);
        // isfolder is expected to be "yes" or "no"; with any other value, the text and icons keep
        // whatever a recycled row last showed.
        String is_Folder = listItems.getString(listItems
                .getColumnIndex("isfolder"));

        alarmTime = listItems.getLong(listItems
                .getColumnIndex("atime"));

        // An atime of 0 means no alarm; INVISIBLE hides the marker but keeps its space in the
        // layout.
        if (alarmTime != 0) {
            holder.mAlert.setVisibility(View.VISIBLE);
        } else {
            holder.mAlert.setVisibility(View.INVISIBLE);
        }
        // 最后一个文件夹项的分割线左边距置零
        if (position == folderNum - 1) {
            // Only the row at folderNum - 1 gets a zero left margin on its divider.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mLine
                    .getLayoutParams();
            params.leftMargin = 0;
            holder.mLine.setLayoutParams(params);
        } else {
            // A recycled row may come from the last folder, so the layout's margin is put back.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mLine
                    .getLayoutParams();
            params.leftMargin = holder.mLineMargin;
            holder.mLine.setLayoutParams(params);
        }
        bg_color = listItems.getInt(listItems
                .getColumnIndex("gbcolor"));

        if (is_Folder.equals("no")) {
            String newString = listItems.getString(
                    listItems.getColumnIndex("content")).replace(
                    "\n", "");
            holder.mLeft_1.setText(Utils.setformatString(context, newString,
                    holder.mLeft_1.getTextSize()));
            // Note rows hide the count view; folder rows set it back to VISIBLE, so both states
            // are always written.
            holder.mLeft_2.setVisibility(View.GONE);
            holder.mLeftIcon.setImageResource(Util.getListItemLeftId(bg_color));
            // A transparent colour clears the right strip for note rows.
            holder.mRightIcon.setBackgroundColor(Color.TRANSPARENT);
        } else if (is_Folder.equals("yes")) {
            String content = listItems.getString(listItems
                    .getColumnIndex("content"));
            // The folder's _id becomes the parentfile value in the child query, converted to a
            // string for the selection arguments.
            int ID = listItems.getInt(listItems.getColumnIndex("_id"));


            queryFromFolder = contentResolver.query(ConstantsUtil.CONTENT_URIS,
                    ConstantsUtil.all, "parentfile" + "=?",
                    new String[] { ID + "" }, null);
            notes_number_inFolder = queryFromFolder.getCount();
            queryFromFolder.close();

            holder.mLeft_1.setText(content);

            // For example, a folder holding 3 rows shows "(3)" next to its name.
            holder.mLeft_2.setText("(" + notes_number_inFolder + ")");
            holder.mLeft_2.setVisibility(View.VISIBLE);

            holder.mLeftIcon.setImageResource(R.drawable.v3_empty_icon);
            // Folder rows colour the right marker by position, and note rows clear it, so a
            // recycled row never keeps a stale colour.
            holder.mRightIcon.setBackgroundColor(Util.getFolderItemBgColor(position));
        }

        // Today's date is rebuilt for every row. substring(2) keeps the last two digits of a
        // four-digit year, Calendar.MONTH is zero-based so 1 is added, and any day or month under
        // 10 gets a leading zero, so 3 becomes "03" to match cdate.
        Calendar c = Calendar.getInstance();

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

        // cdate must have at least 8 characters, with the year's last two digits at index 0–1,
        // the month at 3–4 and the day at 6–7.
        if (theYear.equals((listItems.getString(listItems
                .getColumnIndex("cdate"))).substring(0, 2))
                && theMonth.equals((listItems.getString(listItems
                .getColumnIndex("cdate"))).substring(3, 5))
                && theDay.equals((listItems.getString(listItems
                        .getColumnIndex("cdate")))
                .substring(6))) {
            // Notes created today show only the first five characters of ctime, so ctime must be
            // at least five characters long.
            holder.mTime.setText((listItems.getString(listItems
                    .getColumnIndex("ctime"))).substring(0, 5));
        } else {
            // With English, the numeric month from cdate goes to Util.getMonth and the day digits
            // go to Util.getDay. With any other language, the month digits are followed by the
            // localized month and day strings.
            if (language.equals("en")) {
                holder.mTime.setText(Util.getMonth(Integer.parseInt(listItems.getString(
                        listItems.getColumnIndex("cdate")).substring(3, 5)))
                        + Util.getDay(listItems.getString(listItems.getColumnIndex("cdate"))
                        .substring(6, 8)));
            } else {
                holder.mTime.setText((listItems.getString(listItems
                        .getColumnIndex("cdate"))).substring(3, 5)
                        + context.getString(R.string.month)
                        + Util.getDay(listItems.getString(listItems
                        .getColumnIndex("cdate"))
                        .substring(6, 8))
                        + context.getString(R.string.day));
            }

        }

        return convertView;
    }

    /**
     * Closes the list cursor and the last folder and child query cursors that getView opened.
     */
    public void closeCursor() {
        if (listItems != null) {
            listItems.close();
        }

        if (queryFromFolder != null) {
            queryFromFolder.close();
        }

        if (folderCursor != null) {
            folderCursor.close();
        }

    }

}
