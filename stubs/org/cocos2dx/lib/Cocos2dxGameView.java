/*
 * Stand-in for the game engine's view, which is not available here: an empty FrameLayout that the
 * activity lays its own views over.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class Cocos2dxGameView extends FrameLayout {
    public Cocos2dxGameView(Context context) {
        super(context);
    }

    /** Ends the engine; no engine runs in this stand-in, so there is nothing to stop. */
    public void quit() {
    }
}
