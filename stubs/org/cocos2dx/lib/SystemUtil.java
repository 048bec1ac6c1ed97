/*
 * Stand-in for the game engine's system helper, which is not available here: it holds the notch
 * height that the activity reads off the screen for the game.
 */
package org.cocos2dx.lib;

public class SystemUtil {
    public static int notchHeight;
}
