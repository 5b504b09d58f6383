package com.jalvetra.note;

import android.app.Application;
import android.view.WindowManager;

/**
 * Holds the one set of window parameters that the dragged copy of a note (MyFloatView) uses.
 */
public class MyApplication extends Application {

    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    public WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }
}
