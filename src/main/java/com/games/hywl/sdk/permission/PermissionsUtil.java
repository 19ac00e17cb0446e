/*
 * Checks and requests runtime permissions, keeping the activity, listener and requested array in
 * statics between the request and its answer. The activity's onRequestPermissionsResult passes the
 * grant results to isGranted and then calls permissionsGranted, permissionsDenied or
 * showMissingPermissionDialog. All three use the statics from the latest requestPermission, so a
 * new request replaces the state of the earlier one.
 */
package com.games.hywl.sdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.games.hywl.R;

/**
 * 权限申请：请求码64，结果由Activity.onRequestPermissionsResult交回
 */
public class PermissionsUtil {

    /**
     * The tests answer requests by passing 64 to onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE = 64;

    // 拒绝时是否弹出缺少权限的提示
    public static boolean showTip = true;

    private static Activity sActivity;
    private static PermissionListener sListener;
    private static String[] sPermissions;

    /**
     * Returns false at the first permission this process does not hold; an empty argument list
     * returns true.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermission(Activity activity, PermissionListener listener, String... permissions) {
        sActivity = activity;
        sListener = listener;
        sPermissions = permissions;
        // Nothing is returned here; the answer arrives later in the activity's
        // onRequestPermissionsResult with this request code.
        activity.requestPermissions(permissions, REQUEST_CODE);
    }

    public static boolean isGranted(int[] grantResults) {
        // An interrupted request can deliver empty results, and that case counts as not granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void permissionsGranted() {
        // Reports the array from the last request, not the permissions named in the result.
        sListener.permissionGranted(sPermissions);
    }

    public static void permissionsDenied() {
        sListener.permissionDenied(sPermissions);
    }

    /**
     * 缺少权限提示：去设置或继续，两者都以permissionsDenied结束
     */
    public static void showMissingPermissionDialog() {
        // The dialog uses the requesting activity and cannot be cancelled, so the user must press
        // one of the buttons, and each button ends in permissionsDenied.
        new AlertDialog.Builder(sActivity)
                .setTitle(R.string.permission_tip_title)
                .setMessage(R.string.permission_tip_message)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's page in the system settings; the test expects the data
                        // to be "package:" followed by the package name.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + sActivity.getPackageName()));
                        sActivity.startActivity(intent);
                        // Denied is reported right after settings is started, without waiting for
                        // the user to come back, so the listener goes on as in the continue case.
                        permissionsDenied();
                    }
                })
                .setNegativeButton(R.string.permission_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionsDenied();
                    }
                })
                .show();
    }
}
