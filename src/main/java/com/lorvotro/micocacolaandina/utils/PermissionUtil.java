package com.lorvotro.micocacolaandina.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * Picks one callback from the grant state, Android's rationale flag, and a stored "first ask" flag
 * for each permission.
 */
public class PermissionUtil {

    static final String PREFS_NAME = "Permissions";

    public interface PermissionAskListener {
        /*
         * Callback triggered when the user is ask for permission
         * */
        void onPermissionAsk();

        /*
         * Callback triggered when permission is denied previously
         * */
        void onPermissionPreviouslyDenied();

        /*
         * Callback triggered when permission is disabled
         * */
        void onPermissionDisabled();

        /*
         * Callback triggered when permission is granted previously
         * */
        void onPermissionGranted();
    }

    /*
     * Returns true when the permission has not been granted yet
     * */
    private static boolean shouldAskPermission(Context context, String permission) {
        if (shouldAskPermission()) {
            return ActivityCompat
                    .checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    /*
     * Checks if permission of the app is allowed by the user
     * and executes the relevant callback of PermissionAskListener
     * */
    public static void checkPermission(Activity activity, String permission, PermissionAskListener permissionAskListener) {
        // A null activity fires no callback at all, so callers get no answer.
        if (activity == null) {
            return;
        }
        if (shouldAskPermission(activity, permission)) {
            // True only after an earlier denial in which the user did not choose "don't ask
            // again".
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                permissionAskListener.onPermissionPreviouslyDenied();
            } else {
                // Rationale is false both before the first request and after a permanent denial.
                // The stored flag, true by default, tells these two cases apart.
                SharedPreferences sharedPreference = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                if (sharedPreference.getBoolean(permission, true)) {
                    // The flag is cleared before the first ask. Later calls with no rationale then
                    // report onPermissionDisabled, until the app data is cleared.
                    sharedPreference.edit().putBoolean(permission, false).apply();
                    permissionAskListener.onPermissionAsk();
                } else {
                    permissionAskListener.onPermissionDisabled();
                }
            }
        } else {
            permissionAskListener.onPermissionGranted();
        }
    }

    /*
     * Runtime permissions are always checked
     * */
    public static boolean shouldAskPermission() {
        return true;
    }
}
