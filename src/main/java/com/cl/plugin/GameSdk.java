/*
 * The game's own SDK layer, called by MainActivity from each lifecycle callback. It sets up the
 * audio manager, reports itself ready at once, and pauses, resumes and frees the music with the
 * activity; the other callbacks have nothing to do in this project.
 */
package com.cl.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class GameSdk {
    public interface OnSdkInited {
        void onSuccess();
    }

    public static void init(Activity activity) {
        GameAudioManager.init(activity);
    }

    public static void onCreate(Activity activity, OnSdkInited callback) {
        callback.onSuccess();
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onResume(Activity activity) {
        GameAudioManager.resumeBGM();
    }

    public static void onPause(Activity activity) {
        GameAudioManager.pauseBGM();
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        GameAudioManager.release();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
