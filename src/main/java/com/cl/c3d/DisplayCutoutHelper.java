/*
 * Writes a cutout layout mode into window layout parameters, which take effect only once they are
 * set back on the window.
 */
package com.cl.c3d;

import android.view.WindowManager;

public final class DisplayCutoutHelper {
    private DisplayCutoutHelper() {
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
