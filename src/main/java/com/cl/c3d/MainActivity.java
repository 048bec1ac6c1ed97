/*
 * Game activity built on the Cocos2d-x base activity. It overlays a splash image for 2.5 seconds,
 * then starts the game SDK and, once that SDK reports ready, checks runtime permissions before
 * calling enterGame. While permissions are missing, a full-screen backdrop covers the game and
 * tapping it asks again; a grant runs enterGame, which removes the backdrop. Lifecycle, result,
 * intent and permission callbacks are forwarded to the SDK entry points. The window is kept on,
 * immersive and laid out into the short-edge cutout, and a FloatView button is added the first
 * time the window gains focus.
 */
package com.cl.c3d;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cl.plugin.CLResourceUtil;
import com.cl.plugin.GameSdk;
import com.cl.plugin.PermissionChecker;
import com.quicksdk.Sdk;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.SystemUtil;

public class MainActivity extends Cocos2dxActivity {
    /**
     * Set from getPackageName in entry; it stays empty until onCreate runs.
     */
    static String packageName = "";
    PermissionChecker mCheck = null;
    /**
     * When this is false, or below API 23, the SDK-ready callback enters the game without checking
     * permissions.
     */
    private boolean isCheckPermission = true;
    ImageView mPermissionBg = null;
    ImageView mSplashBg = null;
    /**
     * Created once, on the first focus gain; onDestroy stops its timer.
     */
    FloatView mFloatView = null;


    /**
     * Reached either from the permission checker's success callback or directly from SDK
     * readiness; it also removes the permission backdrop if one is showing.
     */
    protected void enterGame() {
        setPermissionState(true);
        removePermissionBg();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash is added first so it covers the game view while the SDKs start.
        addSplashScreen();
        GameSdk.init(this);
        // The checker is created before GameSdk.onCreate because the readiness callback below uses
        // mCheck.
        mCheck = new PermissionChecker(this, new PermissionChecker.RequestCallback() {
            @Override
            public void onSuccess() {
                enterGame();
            }

            // A refusal does nothing here, so the backdrop stays up and tapping it requests again.
            @Override
            public void onFail() {
            }
        });

        GameSdk.onCreate(this, new GameSdk.OnSdkInited() {
            @Override
            public void onSuccess() {
                // If permissions are already granted, the game starts at once; otherwise the
                // backdrop is shown and the system request is made.
                if (isCheckPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mCheck.checkPermissions()) {
                        enterGame();
                    } else {
                        addPermissionBg();
                        mCheck.requestPermissions();
                    }
                } else {
                    enterGame();
                }
            }
        });
        entry();
        // Keeps the display from sleeping while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
    }

    /**
     * Shows a non-cancellable dialog whose image plays the named load animation, then dismisses it
     * after 200 ms. The layout, ids, animation and style are all looked up by name at run time.
     * The no-argument Handler binds to the calling thread's Looper, so this must run on the UI
     * thread.
     */
    public void showFixDialog1() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(CLResourceUtil.getLayoutId(this, "cl_loading_dialog"), null);// 得到加载view
        int rLayout = CLResourceUtil.getId(this, "dialog_view");
        int imgID = CLResourceUtil.getId(this, "img");
        LinearLayout layout = v.findViewById(rLayout);

        ImageView img = v.findViewById(imgID);
        // 加载动画
        Animation loadingAnimation = AnimationUtils.loadAnimation(this, CLResourceUtil.getAnimId(this, "load_animation"));
        // 使用ImageView显示动画
        img.startAnimation(loadingAnimation);

        int styleId = CLResourceUtil.getStyleId(this, "cl_loading_dialog");
        // 创建自定义样式dialog
        final Dialog loadingDialog = new Dialog(this, styleId);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        loadingDialog.show();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
            }
        }, 200);
    }

    /**
     * Decodes a bitmap from an asset path relative to the assets root. A failure to open is
     * printed and yields null, and a stream that is not a decodable image also gives null.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
        Bitmap image = null;
        AssetManager am = context.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Removes and forgets the backdrop; with none shown, it does nothing, so repeated calls are
     * no-ops.
     */
    public void removePermissionBg() {
        if (mPermissionBg != null) {
            mCryPlayer.removeView(mPermissionBg);
            mPermissionBg = null;
        }
    }

    /**
     * Covers the whole container with the splash image stretched to fit, and schedules its removal
     * 2.5 seconds later on the calling thread's Looper. A missing asset leaves a blank full-screen
     * view for that time.
     */
    public void addSplashScreen() {
        System.out.println("addSplashScreen1");
        mSplashBg = new ImageView(this);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSplashBg.setLayoutParams(param);
        mSplashBg.setScaleType(ImageView.ScaleType.FIT_XY);

        Bitmap image = getImageFromAssetsFile(this, "assets/icon/login/splash1.jpg");
        mSplashBg.setImageBitmap(image);

        mCryPlayer.addView(mSplashBg);
        System.out.println("addSplashScreen2");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                removeSplashScreen();
            }
        }, 2500);

    }

    /**
     * Clearing the field makes any later call a no-op.
     */
    public void removeSplashScreen() {
        if (mSplashBg != null) {
            mCryPlayer.removeView(mSplashBg);
            mSplashBg = null;
        }
    }

    /**
     * Call only while mPermissionBg is null; a second call replaces the reference and leaves the
     * first image on screen. Tapping the backdrop asks for permissions again.
     */
    public void addPermissionBg() {
        mPermissionBg = new ImageView(this);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPermissionBg.setLayoutParams(param);
        mPermissionBg.setScaleType(ImageView.ScaleType.FIT_XY);

        Bitmap image = getImageFromAssetsFile(this, "assets/icon/login/enterBg.jpg");
        mPermissionBg.setImageBitmap(image);

        // The backdrop is appended on top of the container's current children, including the
        // splash if it is still showing.
        mCryPlayer.addView(mPermissionBg);
        mPermissionBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheck != null) {
                    mCheck.requestPermissions();
                }
            }
        });
    }

    private void delayEntry() {
    }

    /**
     * Records the package name, initialises the Cocos2d-x helper and asks the notch library to lay
     * content into the notch, then queries notch info. For each reported notch rectangle, the
     * shorter side is stored as SystemUtil.notchHeight, so with several rectangles the last one
     * wins; for example, left 400, right 680, top 0, bottom 80 gives min(80, 280) = 80.
     */
    private void entry() {
        packageName = this.getPackageName();
        getProcessName(this);
        Cocos2dxHelper.init(this);
        NotchScreenManager.getInstance().setDisplayInNotch(this);

        // Any exception from the notch query is printed, and startup continues.
        try {
            NotchScreenManager.getInstance().getNotchInfo(this, new INotchScreen.NotchScreenCallback() {
                @Override
                public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                    Log.i("test: MainActivity", "Is this screen notch? " + notchScreenInfo.hasNotch);
                    if (notchScreenInfo.hasNotch) {
                        for (Rect rect : notchScreenInfo.notchRects) {
                            Log.i("test: MainActivity", "notch screen Rect =  " + rect.toShortString());
                            SystemUtil.notchHeight = Math.min(Math.abs(rect.top - rect.bottom),
                                    Math.abs(rect.left - rect.right));
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds this process's name by matching its pid among the running app processes; returns null
     * when the list is unavailable or has no match.
     */
    public static String getProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * Forwards destruction to both SDKs, shuts down the game player and stops the float button's
     * timer; System.exit(0) then ends the whole process.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(this);
        GameSdk.onDestroy(this);
        mCryPlayer.quit();
        if (mFloatView != null) {
            mFloatView.onDestroy();
        }
        System.exit(0);
        Log.d("cl", "onDestroy!!!!!!!");
    }

    /**
     * Each of these lifecycle overrides calls super first, then forwards the same event to both
     * SDKs.
     */
    @Override
    public void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(this);
        GameSdk.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(this);
        GameSdk.onStop(this);
        Log.d("cl", "onStop!!!!!!!");
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSdk.onResume(this);
        Sdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(this);
        GameSdk.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(this);
        GameSdk.onRestart(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
        GameSdk.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
        GameSdk.onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        GameSdk.onSaveInstanceState(this, outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission checker sees the result only when both arrays are non-null; GameSdk
        // always receives it.
        if (permissions != null && grantResults != null) {
            if (mCheck != null) {
                mCheck.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        GameSdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * When the bit with value 4 in type is clear, hides the status and navigation bars in sticky
     * immersive mode, with the layout kept stable under them. On API 28 and up, the window is
     * always set to extend into the short-edge cutout, and setAttributes is needed for that change
     * to take effect.
     */
    protected void setHideVirtualKey(int type) {
        if((type & 4) ==0) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            DisplayCutoutHelper.setLayoutInDisplayCutoutMode(winParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(winParams);
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are reapplied on every focus gain so that fullscreen returns whenever
        // focus comes back.
        if (hasFocus)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        GameSdk.onWindowFocusChanged(this, hasFocus);
        // The float button reads the decor view's size, which is known once the window has focus.
        if (hasFocus && mFloatView == null) {
            // The null check limits this to one button per activity instance, added to the game
            // container.
            mFloatView = new FloatView(this);
            mCryPlayer.addView(mFloatView);
        }
        // The same cutout setup as in setHideVirtualKey, repeated on each focus gain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hasFocus) {
            WindowManager.LayoutParams winParams = getWindow().getAttributes();
            DisplayCutoutHelper.setLayoutInDisplayCutoutMode(winParams, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(winParams);
        }
    }

    public static final int VIVO_NOTCH = 0x00000020;//是否有刘海
    public static final int VIVO_FILLET = 0x00000008;//是否有圆角

    /**
     * 检测vivo是否有刘海屏
     *
     * @param context
     * @return true:刘海屏
     */
    public static boolean hasNotchAtVivo(Context context) {
        // Loads a vendor feature class by reflection and asks whether feature flag VIVO_NOTCH is
        // supported. A missing class or method, or any other exception, is logged and leaves ret
        // false. The return in finally also discards anything not caught above, so the method
        // always returns a value.
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class FtFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(FtFeature, VIVO_NOTCH);
        } catch (ClassNotFoundException e) {
            Log.e("Notch", "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("Notch", "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Log.e("Notch", "hasNotchAtVivo Exception");
        } finally {
            return ret;
        }
    }

    /**
     * Configuration changes are forwarded to GameSdk only.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameSdk.onConfigurationChanged(this, newConfig);
    }

}
