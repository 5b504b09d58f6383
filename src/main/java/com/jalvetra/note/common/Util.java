/*
 * Shared helpers for home-screen widgets, version text, pixel-density conversion and colour-index
 * lookups. createWidgetView builds one widget's RemoteViews: a coloured title background, the note
 * text, a date or time label from the provider row bound to that widget id, and a tap that opens
 * NoteActivity. updateWidget picks the stored layout size and pushes the views to
 * AppWidgetManager. If the id belongs to the 4x or 2x provider, it pushes again with that
 * provider's size. Colour indexes 1 to 5 select blue, green, red, yellow and brown in the parallel
 * arrays; entry 0 holds 0.
 */
package com.jalvetra.note.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.jalvetra.note.NoteActivity;
import com.jalvetra.note.R;
import com.jalvetra.note.edit.Utils;
import com.jalvetra.note.provider.ConstantsUtil;
import com.jalvetra.note.widget.MyWidget_2x;
import com.jalvetra.note.widget.MyWidget_4x;

import java.util.Calendar;
import java.util.Locale;

public class Util {
    /**
     * Read directly as widget_title_bg[color] in createWidgetView, so the colour passed there must
     * be 1 to 5 to get a drawable.
     */
    private static int[] widget_title_bg = { 0, R.drawable.widget_blue,
            R.drawable.widget_green, R.drawable.widget_red, R.drawable.widget_yellow,
            R.drawable.widget_brown };

    private static final int[] mListItemLeftResID = { 0, R.drawable.v3_blue_icon,
            R.drawable.v3_green_icon, R.drawable.v3_red_icon, R.drawable.v3_yellow_icon,
            R.drawable.v3_brown_icon };

    /**
     * Only three colours; getFolderItemBgColor cycles through them by index modulo 3.
     */
    private static final int[] mFolderItemBgColor = { Color.parseColor("#FF51c892"),
            Color.parseColor("#FF00c3d9"), Color.parseColor("#FF008884") };

    private static final int[] mEditBgResID = { 0, R.drawable.edit_blue, R.drawable.edit_green,
            R.drawable.edit_red, R.drawable.edit_yellow, R.drawable.edit_brown };

    private static final int[] mEditTitleResID = { 0, R.drawable.edit_title_blue,
            R.drawable.edit_title_green, R.drawable.edit_title_red, R.drawable.edit_title_yellow,
            R.drawable.edit_title_brown };

    public static RemoteViews createWidgetView(Context context, int type, int color,
            int mAppWidgetId, int _id, String content) {
        String date = null;
        String time = null;
        RemoteViews views;
        Intent intent = new Intent(context, NoteActivity.class);
        // _id -1 stands for no note, and then the blue title is used whatever colour was passed.
        if (_id == -1) {
            color = 1;
        }
        intent.putExtra("widget_type", type);
        intent.putExtra("isWidget", 8);
        if (type == 2) {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_2x);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.widget_4x);
        }
        views.setImageViewResource(R.id.widget_title_bg, widget_title_bg[color]);
        // Empty content shows widget_no_notes; anything else is shown after passing through
        // Utils.replaceRecord.
        views.setTextViewText(
                R.id.widget_text,
                (content.equals("")) ? context.getString(R.string.widget_no_notes) : Utils
                        .replaceRecord(content));

        Calendar calendar = Calendar.getInstance();
        // Today's parts are built in cdate's two-digit form: the year keeps its last two digits,
        // and the day and month below get a leading zero when under 10, so the 7th becomes "07".
        String theYear = ("" + calendar.get(Calendar.YEAR)).substring(2);
        String theDay = "" + calendar.get(Calendar.DAY_OF_MONTH);
        String theMonth = "" + (calendar.get(Calendar.MONTH) + 1);
        if (Integer.parseInt(theDay) < 10) {
            theDay = "0" + theDay;
        }
        if (Integer.parseInt(theMonth) < 10) {
            theMonth = "0" + theMonth;
        }

        String language = Locale.getDefault().getLanguage();
        // The row bound to this widget is the one whose mAppWidgetId column equals the widget id;
        // only the first match is read.
        Cursor cursor = context.getContentResolver().query(ConstantsUtil.CONTENT_URI,
                ConstantsUtil.all, "mAppWidgetId=" + mAppWidgetId, null, null);

        // With no matching row, date stays null and the date/time label is left unset.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            date = cursor.getString(cursor.getColumnIndex("cdate"));
            time = cursor.getString(cursor.getColumnIndex("ctime"));
        }
        cursor.close();

        // Show the time for today's notes, otherwise the month and day
        if (date != null && !date.equals("")) {
            // cdate holds the year's last two digits at characters 0-1, the month at 3-4 and the
            // day from character 6. A note from today shows the first five characters of ctime.
            if (theYear.equals(date.substring(0, 2))
                    && theMonth.equals(date.substring(3, 5)) && theDay.equals(date.substring(6))) {
                views.setTextViewText(R.id.widget_date_time, time.substring(0, 5));
            } else {
                // English shows the month name and day, e.g. month "03" and day "07" give "Mar 7".
                // Other languages keep "03", then the month string, then "7" and the day string.
                if (language.equals("en")) {
                    views.setTextViewText(R.id.widget_date_time, getMonth(Integer.parseInt(date
                            .substring(3, 5)))
                            + getDay(date.substring(6, 8)));
                } else {
                    views.setTextViewText(R.id.widget_date_time,
                            date.substring(3, 5) + context.getString(R.string.month)
                                    + getDay(date.substring(6, 8)) + context.getString(R.string.day));
                }
            }
        }
        intent.putExtra("_id", _id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appWidgetId", mAppWidgetId);
        // The request code is the widget id, so each widget keeps its own PendingIntent, and
        // FLAG_CANCEL_CURRENT replaces an older one so these extras are the ones delivered.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, mAppWidgetId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_bg, pendingIntent);
        return views;
    }

    /**
     * Maps 1 to 12 to an English abbreviation with a trailing space so the day can follow; any
     * other number returns null.
     */
    public static String getMonth(int monthNumber) {
        String month = null;
        switch (monthNumber) {
            case 1:
                month = "Jan ";
                break;
            case 2:
                month = "Feb ";
                break;
            case 3:
                month = "Mar ";
                break;
            case 4:
                month = "Apr ";
                break;
            case 5:
                month = "May ";
                break;
            case 6:
                month = "June ";
                break;
            case 7:
                month = "July ";
                break;
            case 8:
                month = "Aug ";
                break;
            case 9:
                month = "Sept ";
                break;
            case 10:
                month = "Oct ";
                break;
            case 11:
                month = "Nov ";
                break;
            case 12:
                month = "Dec ";
                break;
        }
        return month;
    }

    public static String getDay(String day) {
        // Drops one leading zero, so "07" gives "7" and "12" stays; an empty string throws from
        // substring.
        if (day.substring(0, 1).equals("0")) {
            return day.substring(1);
        } else {
            return day;
        }
    }
    
    public static void updateWidget(String content, int mAppWidgetIds, int bg_color, int _id,
            Context context) {
        SharedPreferences preferences = context.getSharedPreferences("widgetXml",
                Context.MODE_PRIVATE);

        // Layout size comes from the widgetXml preferences stored under the widget id as key, or 4
        // when absent.
        int widget_type = preferences.getInt("" + mAppWidgetIds, 4);
        // Replacing empty content here means createWidgetView receives the placeholder text itself
        // rather than an empty string.
        if (content.equals("")) {
            content = context.getString(R.string.widget_no_notes);
        }
        RemoteViews views = Util.createWidgetView(context, widget_type, bg_color, mAppWidgetIds,
                _id, content);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(mAppWidgetIds, views);

        ComponentName cn1 = new ComponentName(context, MyWidget_4x.class);
        ComponentName cn2 = new ComponentName(context, MyWidget_2x.class);

        int myWidget_4x_id[] = appWidgetManager.getAppWidgetIds(cn1);
        int myWidget_2x_id[] = appWidgetManager.getAppWidgetIds(cn2);

        // For non-empty content the context is cast to Activity to return RESULT_OK with the
        // widget id, so a non-activity context throws ClassCastException here.
        if (!TextUtils.isEmpty(content)) {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetIds);
            ((Activity) context).setResult(Activity.RESULT_OK, resultValue);
        }

        // An id found among the 4x or 2x provider's widgets is rebuilt with that provider's size,
        // overriding the stored type; an id in neither keeps the first update.
        for (int i = 0; i < myWidget_4x_id.length; i++) {
            if (mAppWidgetIds == myWidget_4x_id[i]) {
                views = createWidgetView(context, 4, bg_color, mAppWidgetIds, _id, content);
                appWidgetManager.updateAppWidget(myWidget_4x_id[i], views);
                return;
            }
        }

        for (int i = 0; i < myWidget_2x_id.length; i++) {
            if (mAppWidgetIds == myWidget_2x_id[i]) {
                views = createWidgetView(context, 2, bg_color, mAppWidgetIds, _id, content);
                appWidgetManager.updateAppWidget(myWidget_2x_id[i], views);
                return;
            }
        }
    }
    
    // Find the current version
    public static String getCurrVersion(Context ctx) {
        // The result reads "V", then versionName, "-" and versionCode; if the package lookup fails
        // it is "Unknown Version" instead.
        String versionName = "";
        versionName += "V";
        PackageInfo pinfo;
        try {
            pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionName += pinfo.versionName;
            versionName += "-";
            versionName += pinfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "Unknown Version";
        }
        return versionName;
    }

    public static int px2dip(float pxValue, float scale) {
        // Adding 0.5 before the int cast rounds positive results to nearest: 25 px at scale 2.0 is
        // 12.5, and adding 0.5 gives 13.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(float dipValue, float scale) {
        // Same rounding in the other direction: 10 dp at scale 1.5 is 15.0, and adding 0.5
        // truncates to 15.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int getListItemLeftId(int index) {
        Log.i("NoteUtil", "getListItemBgColor INDEX = " + index);
        // Valid indexes are 1 to 5; 0, negatives and larger values fall back to the green icon.
        if (index > 0 && index < mListItemLeftResID.length) {
            return mListItemLeftResID[index];
        }
        return R.drawable.v3_green_icon;
    }

    public static int getFolderItemBgColor(int index) {
        // Java's % keeps the sign, so index 4 gives 1 and the second colour. A negative index not
        // divisible by 3 gives a negative result and falls back to a value equal to the third
        // colour.
        int result = index % 3;

        if (result >= 0 && result < mFolderItemBgColor.length) {
            return mFolderItemBgColor[result];
        }

        return Color.parseColor("#FF008884");
    }

    public static int getEditBgId(int index) {
        // Same 1 to 5 range, with blue as the fallback; getEditTitleId below follows the same
        // rule.
        if (index > 0 && index < mEditBgResID.length) {
            return mEditBgResID[index];
        }
        return R.drawable.edit_blue;
    }

    public static int getEditTitleId(int index) {
        if (index > 0 && index < mEditTitleResID.length) {
            return mEditTitleResID[index];
        }
        return R.drawable.edit_title_blue;
    }
}
