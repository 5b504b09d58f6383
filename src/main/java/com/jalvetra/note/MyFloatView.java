package com.jalvetra.note;

import android.content.Context;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * The floating copy of a note that follows the finger while it is dragged. MainActivity inflates
 * float_view into it and adds it to the window manager with the application's parameters.
 */
public class MyFloatView extends LinearLayout {

    /** Touch point on the screen, and the touch point inside the view when the drag began. */
    public float x, y, mTouchStartX, mTouchStartY;

    private WindowManager wm;
    private WindowManager.LayoutParams wmParams;

    public MyFloatView(Context context) {
        super(context);
        wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = ((MyApplication) context.getApplicationContext()).getMywmParams();
    }

    public void updateViewPosition() {
        wmParams.x = (int) (x - mTouchStartX);
        wmParams.y = (int) (y - mTouchStartY);
        wm.updateViewLayout(this, wmParams);
    }
}
