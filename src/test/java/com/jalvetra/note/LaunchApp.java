/*
 * Follows the launch chain the way a device would: the launcher intent is resolved through the
 * package manager, each activity is built and set up, the main looper is drained, and the next
 * started intent becomes the next screen until none is left; print then walks the last screen's
 * views.
 */
package com.jalvetra.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: Robolectric plays the launcher. It starts the activity that the manifest's
 * MAIN/LAUNCHER entry names, follows the activities the app starts by itself, and prints the texts
 * of the visible views of the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        // Naming the class makes the intent explicit, so the loop can read its component just like
        // those the app starts.
        Intent next = launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
        Activity screen = null;
        while (next != null) {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            // Draining posted messages first lets an activity that starts its successor from a
            // handler be followed too.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown is false under any hidden ancestor, so a hidden group ends the walk for its
        // whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
