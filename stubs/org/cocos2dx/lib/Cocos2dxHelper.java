/*
 * Stand-in for the game engine's helper, which is not available here: init has no engine to set up.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    public static void init(Activity activity) {
    }
}
