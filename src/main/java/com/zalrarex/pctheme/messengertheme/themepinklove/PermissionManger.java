/*
 * Tells whether both external-storage permissions in perList are granted; the tests pass the same
 * array to grantPermissions.
 */
package com.zalrarex.pctheme.messengertheme.themepinklove;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionManger {
    public static String[] perList = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean checkExternal(Context context) {
        for (String s : perList) {
            // Returns false at the first permission that is not granted.
            if (ContextCompat.checkSelfPermission(context, s) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
