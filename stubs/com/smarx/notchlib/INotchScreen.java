/*
 * Replacement for the notch library's types, which are not available here: the callback and the
 * notch details that NotchScreenManager reports.
 */
package com.smarx.notchlib;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

public interface INotchScreen {
    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects = Collections.emptyList();
    }
}
