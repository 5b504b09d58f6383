package com.jalvetra.note;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvetra.note.provider.ConstantsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device's part for the tests: the menu key, dialogs, storage, and rows saved the app's way.
 */
public final class Host {

    private Host() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Follows the next activity that the given one started. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return start(cls, intent);
    }

    /** Presses the menu key, then clicks the entry of the option panel with this text. */
    public static void menu(Activity activity, int textId) {
        RoboMenu m = new RoboMenu(activity);
        activity.onCreateOptionsMenu(m);
        activity.onPrepareOptionsMenu(m);
        activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, m);
        idle();
        GridView grid = (GridView) activity.findViewById(R.id.option_menu_list);
        OptionAdapter adapter = (OptionAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCurrItems().size(); i++) {
            if (adapter.getCurrItems().get(i).getTextId() == textId) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + activity.getString(textId));
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void ok(Dialog dialog) {
        dialog.findViewById(R.id.common_dialog_positive).performClick();
        idle();
    }

    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Media info for every data source, so MediaPlayer can prepare and play. */
    public static void mediaInfo() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Free space on the external storage, in megabytes. */
    public static void freeSpace(long mb) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) mb * 256, (int) mb * 256,
                (int) mb * 256);
    }

    /** Saves a row the way NoteActivity and MainActivity do; returns its id. */
    public static int save(String content, String isFolder, String parent) {
        ContentValues values = ConstantsUtil.getValues(content, "", "", 0L, "1", "2", "no", "0",
                isFolder, parent);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(ConstantsUtil.CONTENT_URI, values);
        return Integer.parseInt(uri.getPathSegments().get(1));
    }

    /** Texts of the visible text views under the view, in layout order. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.isShown()) {
            if (view instanceof TextView) {
                sb.append(((TextView) view).getText()).append('|');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }
}
