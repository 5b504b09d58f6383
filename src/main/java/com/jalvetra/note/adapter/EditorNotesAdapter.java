/*
 * Binds a cursor of notes to list rows. Each row has a colour icon, a single line of content and a
 * checkbox. The checkbox state comes from the static isSelected map, keyed by row position. The
 * constructor marks every cursor row unchecked, and getView moves the cursor to each requested
 * position to read its columns. Because isSelected is public and static, every instance of this
 * adapter shares one map, and code outside the class can set its entries.
 */
package com.jalvetra.note.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvetra.note.R;
import com.jalvetra.note.common.Util;
import com.jalvetra.note.edit.Utils;

import java.util.HashMap;
import java.util.Map;

public class EditorNotesAdapter extends BaseAdapter {

    private LayoutInflater listContainer;

    /**
     * Keys are row positions and values are checked states; the constructor only adds or
     * overwrites keys 0 to count-1, so keys left from a larger earlier cursor stay in the shared
     * map.
     */
    public static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    private Cursor listItems;

    long alarmTime = 0;

    private int bg_color = 1;

    Context context;

    public EditorNotesAdapter(Context context, Cursor listItems) {

        this.context = context;

        listContainer = LayoutInflater.from(context);

        this.listItems = listItems;
        // 初始化数据
        for (int i = 0; i < listItems.getCount(); i++) {
            // Every position needs an entry because getView unboxes isSelected.get(position), and
            // a missing key would throw there.
            isSelected.put(i, false);
        }
    }

    public class ListHoder {

        public ImageView mLeftIcon;

        public TextView mLeft_1;

        public CheckBox mCb;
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

        // Views are inflated and looked up only for a new row; a recycled row gets its holder back
        // from the view tag.
        if (convertView == null) {
            holder = new ListHoder();
            convertView = listContainer.inflate(
                    R.layout.listview_del_or_move_item_layout, null);
            holder.mLeftIcon = (ImageView) convertView
                    .findViewById(R.id.delete_list_icon);
            holder.mLeft_1 = (TextView) convertView.findViewById(R.id.tv_left);
            holder.mCb = (CheckBox) convertView.findViewById(R.id.cb_right);
            convertView.setTag(holder);
        } else {
            holder = (ListHoder) convertView.getTag();
        }

        // 设置数据
        listItems.moveToPosition(position);
        // The cursor must be moved before any column is read; the integer in "gbcolor" chooses the
        // left icon resource.
        bg_color = listItems.getInt(listItems
                .getColumnIndex("gbcolor"));

        holder.mLeftIcon.setImageResource(Util.getListItemLeftId(bg_color));
        // Line breaks are removed so that the content fits on one text line.
        String newString = listItems.getString(
                listItems.getColumnIndex("content")).replace("\n",
                "");
        holder.mLeft_1.setText(Utils.setformatString(context, newString,
                holder.mLeft_1.getTextSize()));
        holder.mCb.setChecked(isSelected.get(position));
        return convertView;
    }

    /**
     * Closes the cursor given to the constructor; after this, getCount and getView can no longer
     * read rows from it.
     */
    public void closeCursor() {
        if (listItems != null) {
            listItems.close();
        }
    }

}
