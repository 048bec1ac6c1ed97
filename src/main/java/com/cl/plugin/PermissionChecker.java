/*
 * Checks Android runtime permissions for an Activity and reports the outcome through
 * RequestCallback. permissionArr lists the permissions to check and is empty, so checkPermissions
 * returns true and requestPermissions goes straight to onSuccess. onRequestPermissionsResult must
 * be forwarded from the Activity. It looks only at storage read and write results with request
 * code 100, and on the first denial it shows a dialog that offers to exit or retry, then reports
 * onFail.
 */
package com.cl.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionChecker {
/**
 * Only results carrying this request code are handled in onRequestPermissionsResult; all others
 * are ignored.
 */
private  static  final  int MY_PERMISSION_REQUEST_CODE = 100;
  //保存需要申请的权限，后面可添加
    private static final String[] permissionArr = new String[]{
    };

    // 判断权限是否全部通过
    private boolean checkPermissionAllGranted(String[] permissions) {
        // An empty array skips the loop and yields true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // 获取没有授予的权限
    private ArrayList<String> getUngrantedPermissions(String[] permissionArr) {
        ArrayList<String> ungrantedPermissionList = new ArrayList<String>();
        for (String permission : permissionArr) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                ungrantedPermissionList.add(permission);
            }
        }
        return ungrantedPermissionList;
    }


    /**
     * 权限请求回调 在Activity的onRequestPermissionsResult里调用
    */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            try {
                // Bounded by grantResults.length while permissions is indexed in step with it, so
                // both arrays must have the same length and order.
                for(int i=0; i<grantResults.length;++i)
                {
                    // Only storage read and write results are inspected, so a denial of any other
                    // permission still ends in onSuccess.
                    if("android.permission.READ_EXTERNAL_STORAGE".equals(permissions[i]) || "android.permission.WRITE_EXTERNAL_STORAGE".equals(permissions[i]))
                    {
                        switch (grantResults[i]) {
                            case PackageManager.PERMISSION_GRANTED:
                                break;
                            default:
                                // Always false here, so the dialog's positive button runs
                                // requestPermissions again and never opens the settings screen.
                                boolean isBannedGrant = false;
                                System.out.println("isBannedGrant : " + isBannedGrant + "  : " + i);
                                System.out.println("弹出对话框告诉用户需要权限的原因");
                                showMissingPermissionDialog(isBannedGrant);
                                // Without a callback set, this call and onSuccess below throw
                                // NullPointerException, which the catch prints, so nothing is
                                // reported.
                                mRequestCallback.onFail();
                                return;
                        }
                    }
                }
                System.out.println("所有的权限都授予了");
                mRequestCallback.onSuccess();
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private Activity mActivity;
    private RequestCallback mRequestCallback;

    /**
     * Leaves mRequestCallback null; setRequestCallback must be called before any results arrive.
     */
    public PermissionChecker(Activity context){
        mActivity = context;
    }

    public PermissionChecker(Activity context, RequestCallback callback) {
        this.mActivity = context;
        this.mRequestCallback = callback;
    }

    public void setRequestCallback(RequestCallback requestCallback) {
        mRequestCallback = requestCallback;
    }


    public boolean checkPermissions(){
        try {
            if (checkPermissionAllGranted(permissionArr)) {
                System.out.println("权限全都拥有");
                return true;
            }
            return false;
        }catch (Exception ex)
        {
            ex.printStackTrace();
            // Any exception during the check is treated as if every permission were granted.
            return true;
        }
    }

    /**
     * 请求权限
     */
    public void requestPermissions() {
        // 获取没有授予的权限
        // 如果全部授予了, 就直接回调成功
        ArrayList<String> ungrantedPermissionList = getUngrantedPermissions(permissionArr);
        // When nothing is ungranted, onSuccess is reported only if a callback was set; otherwise
        // the call is silent.
        if (ungrantedPermissionList.size() == 0) {
            if (mRequestCallback != null) {
                mRequestCallback.onSuccess();
            }
            return;
        }
        String[] ungrantedPermissionArr = ungrantedPermissionList.toArray(new String[ungrantedPermissionList.size()]);
        mActivity.requestPermissions(ungrantedPermissionArr, MY_PERMISSION_REQUEST_CODE);
    }


    // 显示缺失权限提示
    private void showMissingPermissionDialog(final boolean isBanned) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("权限获取");
        builder.setMessage("为了游戏正常的更新运行，请允许此游戏获取存储权限");

        builder.setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the whole process at once, without the Activity's normal finish.
                        System.exit(0);

                    }
                });
        builder.setPositiveButton("继续设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isBanned chooses between the system settings page and running requestPermissions
                // again.
                if (isBanned) {
                    startAppSettings();
                } else {
                    requestPermissions();
                }
            }
        });
        builder.show();
    }
    // 启动应用的设置
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a URI of the form "package:" followed by this app's package name, which opens the
        // app's own details page in system settings.
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + mActivity.getPackageName()));
        mActivity.startActivity(intent);
    }
    private static final String PACKAGE_URL_SCHEME = "package:"; // 方案

    // 权限请求回调
    public interface RequestCallback {
        void onSuccess();

        void onFail();
    }
}
