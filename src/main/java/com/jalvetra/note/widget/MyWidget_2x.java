/*
 * Keeps each placed home-screen widget showing its linked note. On update it stores 2 under each
 * widget id in the shared preferences file "widgetXml". It then queries the note provider for the
 * row whose mAppWidgetId equals that id and pushes the RemoteViews built by Util.createWidgetView,
 * or a widget_no_notes view when no row matches. onDeleted removes the same keys from that file.
 */
package com.jalvetra.note.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.widget.RemoteViews;

import com.jalvetra.note.R;
import com.jalvetra.note.common.Util;
import com.jalvetra.note.provider.ConstantsUtil;

public class MyWidget_2x extends AppWidgetProvider {
	/** widget配置文件 */
	public static String widgetXml = "widgetXml";
	/**
	 * Reassigned at the start of each callback, so no state carries between calls.
	 */
	SharedPreferences mShared;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		mShared = context.getSharedPreferences(widgetXml, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mShared.edit();
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			int appWidgetId = appWidgetIds[i];
			// The key is the widget id as a decimal string: id 17 stores "17" → 2, which onDeleted
			// later removes.
			editor.putInt(appWidgetId + "", 2);
			editor.commit();

			Cursor c = context.getContentResolver().query(
					ConstantsUtil.CONTENT_URI, ConstantsUtil.all,
					"mAppWidgetId=" + appWidgetId, null, null);
			// If several rows share this widget id, only the first is shown.
			if (c.getCount() > 0) {
				c.moveToFirst();
				// Columns are read by position, so this depends on the order of ConstantsUtil.all.
				int id = c.getInt(0);
				String content = c.getString(1);
				int color = c.getInt(c.getColumnIndex("gbcolor"));
				Log.i("myLog", "content = " + content);
				RemoteViews widget = Util.createWidgetView(context, 2, color,
						appWidgetId, id, content);
				appWidgetManager.updateAppWidget(appWidgetId, widget);
			} else {
				RemoteViews widget = Util.createWidgetView(context, 2, 1,
						appWidgetId, 0, context.getString(R.string.widget_no_notes));
				appWidgetManager.updateAppWidget(appWidgetId, widget);
			}
			c.close();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("rec", "receive");
		// Delegating to super keeps the default dispatch to onUpdate and onDeleted.
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			final int appWidgetId = appWidgetIds[i];
			mShared = context.getSharedPreferences(widgetXml,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mShared.edit();
			// Removing a key that was never stored leaves the file unchanged.
			editor.remove(appWidgetId + "");
			editor.commit();
		}
	}

}
