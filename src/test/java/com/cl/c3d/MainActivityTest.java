package com.cl.c3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.cocos2dx.lib.Cocos2dxGameView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void launchShowsSplashOverEngineViewThenEntersGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView splash = activity.sBg;
        ViewGroup engine = (ViewGroup) splash.getParent();
        assertTrue(engine instanceof Cocos2dxGameView);
        assertSame(splash, engine.getChildAt(engine.getChildCount() - 1));
        assertNotNull(splash.getDrawable());
        assertTrue(activity.permissionState);

        idle(2500);
        assertNull(splash.getParent());
        assertNull(activity.sBg);
    }

    @Test
    public void loadingDialogIgnoresBackAndClosesAfter200ms() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showFixDialog1();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        idle(200);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deviceHelpers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bitmap splash = MainActivity.getImageFromAssetsFile(activity, "assets/icon/login/splash1.jpg");
        assertEquals(64, splash.getWidth());
        assertNull(MainActivity.getImageFromAssetsFile(activity, "assets/icon/login/missing.jpg"));
        assertFalse(MainActivity.hasNotchAtVivo(activity));
        assertEquals(activity.getPackageName(), MainActivity.getProcessName(activity));
    }
}
