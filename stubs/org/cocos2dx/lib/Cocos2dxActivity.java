/*
 * Stand-in for the game engine's host activity (Cocos2d-x), which is not available here. It puts
 * an empty engine view up as the content view and keeps what the activity tells the engine; no
 * engine runs behind it.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    protected Cocos2dxGameView mCryPlayer;
    /** The last value handed to setPermissionState. */
    public boolean permissionState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCryPlayer = new Cocos2dxGameView(this);
        setContentView(mCryPlayer);
    }

    public void setPermissionState(boolean state) {
        permissionState = state;
    }
}
