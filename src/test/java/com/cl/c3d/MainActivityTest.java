/*
 * Drives MainActivity under Robolectric and checks what the user meets: the splash over the engine
 * view and its removal, the loading dialog's timing, the asset and device helpers, the draggable
 * float button, the storage permission gate and the full-screen window settings. Time moves only
 * when a test idles the main looper, so each delay the activity posts runs just when a test idles
 * past it. Each test builds its own activity.
 */
package com.cl.c3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import org.cocos2dx.lib.Cocos2dxGameView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Advances the main looper's clock by millis and runs every task that falls due by then.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Focus is sent after setup, and the 20 ms idle lets tasks posted in response run before a
     * test reads views such as the float button.
     */
    private static MainActivity launchWithFocus() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        idle(20);
        return controller.get();
    }

    /**
     * Builds a single-pointer event with down time and event time both now and no meta state, and
     * hands it straight to the view's touch dispatch.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void launchShowsSplashOverEngineViewThenEntersGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView splash = activity.mSplashBg;
        ViewGroup engine = (ViewGroup) splash.getParent();
        assertTrue(engine instanceof Cocos2dxGameView);
        // The splash must be the engine view's last child, so it draws over everything else in it.
        assertSame(splash, engine.getChildAt(engine.getChildCount() - 1));
        assertNotNull(splash.getDrawable());
        assertTrue(activity.permissionState);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // After 2500 ms the splash must be detached and its field cleared.
        idle(2500);
        assertNull(splash.getParent());
        assertNull(activity.mSplashBg);
    }

    @Test
    public void loadingDialogIgnoresBackAndClosesAfter200ms() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showFixDialog1();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back must not cancel the dialog; only the 200 ms timer closes it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        idle(200);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deviceHelpers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The path keeps its assets/ prefix; the bundled splash decodes 64 pixels wide, while a
        // missing file gives null rather than an exception.
        Bitmap splash = MainActivity.getImageFromAssetsFile(activity, "assets/icon/login/splash1.jpg");
        assertEquals(64, splash.getWidth());
        assertNull(MainActivity.getImageFromAssetsFile(activity, "assets/icon/login/missing.jpg"));
        assertFalse(MainActivity.hasNotchAtVivo(activity));
        assertEquals(activity.getPackageName(), MainActivity.getProcessName(activity));
    }

    @Test
    @Config(instrumentedPackages = "com.cl.c3d") // its click timing then reads the looper's clock
    public void floatButtonDragsWithinScreenSnapsToNearerSideAndHides() {
        MainActivity activity = launchWithFocus();
        FloatView button = activity.mFloatView;
        assertTrue(button.getParent() instanceof Cocos2dxGameView);
        int width = button.getWidth();
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        // The expected width, 320 * 115 / 1000, is 36 after integer division.
        assertEquals(320 * 115 / 1000, width);

        // Dragged past the left, right and top edges, it stops at them.
        touch(button, MotionEvent.ACTION_DOWN, 10, 400);
        touch(button, MotionEvent.ACTION_MOVE, -500, 400);
        assertEquals(0f, button.getX(), 0f);
        touch(button, MotionEvent.ACTION_MOVE, 1000, -1000);
        assertEquals(screenWidth - width, button.getX(), 0f);
        assertEquals(0f, button.getY(), 0f);
        // Released left of the middle, it snaps to the left side.
        touch(button, MotionEvent.ACTION_MOVE, 800, -1000);
        // Holding 250 ms before release makes the press too long to count as a click, so no toast
        // appears; the 150 ms idle after release lets the snap finish before the position is read.
        idle(250);
        touch(button, MotionEvent.ACTION_UP, 800, -1000);
        idle(150);
        assertEquals(0f, button.getX(), 0f);
        // Released right of the middle, it snaps to the right side.
        touch(button, MotionEvent.ACTION_DOWN, 50, 50);
        touch(button, MotionEvent.ACTION_MOVE, 250, 50);
        idle(250);
        touch(button, MotionEvent.ACTION_UP, 250, 50);
        idle(150);
        assertEquals(screenWidth - width, button.getX(), 0f);
        assertEquals(0, ShadowToast.shownToastCount());

        // After 5 s idle it slides half off its side; a press pulls it back.
        idle(5400);
        // Past the 5 s idle limit only half the button shows, so x is screenWidth minus half the
        // width; the press then restores it at once, with no idle in between.
        assertEquals(screenWidth - width * 0.5f, button.getX(), 0f);
        touch(button, MotionEvent.ACTION_DOWN, 300, 10);
        assertEquals(screenWidth - width, button.getX(), 0f);
        idle(250);
        touch(button, MotionEvent.ACTION_UP, 300, 10);
        assertEquals(0, ShadowToast.shownToastCount());

        // A quick tap is a click.
        touch(button, MotionEvent.ACTION_DOWN, 300, 10);
        touch(button, MotionEvent.ACTION_UP, 300, 10);
        assertEquals("触发点击", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionGateAsksAgainAndEntersOnlyWhenGranted() {
        MainActivity activity = launchWithFocus();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // The test closes the gate and adds the backdrop itself so it can drive each way out: a
        // denial, a grant and a tap.
        activity.permissionState = false;
        activity.addPermissionBg();
        ImageView backdrop = activity.mPermissionBg;

        // A denial keeps the game locked: the dialog appears, the state stays false and the
        // backdrop stays attached.
        activity.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限获取", shadowOf(dialog).getTitle());
        assertFalse(activity.permissionState);
        assertNotNull(backdrop.getParent());
        // 继续设置 asks again; nothing is missing, so the game is entered.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs the tasks the click posted without moving the clock.
        idle(0);
        assertTrue(activity.permissionState);
        assertNull(backdrop.getParent());

        activity.permissionState = false;
        activity.addPermissionBg();
        backdrop = activity.mPermissionBg;
        // A grant opens the gate and removes the backdrop at once, with no idle needed.
        activity.onRequestPermissionsResult(100, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.permissionState);
        assertNull(backdrop.getParent());

        // A tap on the backdrop asks again.
        activity.permissionState = false;
        activity.addPermissionBg();
        activity.mPermissionBg.performClick();
        assertTrue(activity.permissionState);
        assertNull(activity.mPermissionBg);
    }

    @Test
    public void focusHidesSystemUiAndUsesShortEdgeCutout() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The mode is reset to DEFAULT first, so a SHORT_EDGES value afterwards can only come from
        // the focus change.
        params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        activity.getWindow().setAttributes(params);

        controller.windowFocusChanged(true);
        // The test compares the raw value the activity applies on focus.
        assertEquals(5894, decor.getSystemUiVisibility());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        decor.setSystemUiVisibility(0);
        // With 4 the activity leaves the visibility as cleared above; with 0 it applies the full
        // value again.
        activity.setHideVirtualKey(4);
        assertEquals(0, decor.getSystemUiVisibility());
        activity.setHideVirtualKey(0);
        assertEquals(5894, decor.getSystemUiVisibility());
    }
}
