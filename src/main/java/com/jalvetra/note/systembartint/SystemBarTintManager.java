/*
 * Holds the activity's window and two switches; setTintColor reads the switches at call time, so
 * they must be set before it, and switching one later has no effect until the colour is applied
 * again.
 */
package com.jalvetra.note.systembartint;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar and the navigation bar of an activity's window, each only when enabled.
 */
public class SystemBarTintManager {

    private Window mWindow;
    private boolean mStatusBarTintEnabled;
    private boolean mNavBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        mWindow = activity.getWindow();
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        mStatusBarTintEnabled = enabled;
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        mNavBarTintEnabled = enabled;
    }

    public void setTintColor(int color) {
        // Added on every call, even with both switches off, because the window draws no bar colour
        // without this flag.
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (mStatusBarTintEnabled) {
            mWindow.setStatusBarColor(color);
        }
        if (mNavBarTintEnabled) {
            mWindow.setNavigationBarColor(color);
        }
    }
}
