// Stand-in for XXPermissions (not served by the registries): checks permissions, sends the user to
// the settings screen for those not granted, and reports the outcome to an OnPermissionCallback.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Permission request builder: {@code with(ctx).permission(...).request(callback)}. */
public final class XXPermissions {

    private static boolean sCheckMode;

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    /** Stores whether the app runs in check mode (kept for callers; it changes nothing here). */
    public static void setCheckMode(boolean checkMode) {
        sCheckMode = checkMode;
    }

    /** A request made from the given context (an activity, so settings open in its task). */
    public static XXPermissions with(@NonNull Context context) {
        return new XXPermissions(context);
    }

    /** A request made from the given fragment's activity. */
    public static XXPermissions with(@NonNull Fragment fragment) {
        return new XXPermissions(fragment.requireActivity());
    }

    /** Adds permissions to ask for; one already added is not added twice. */
    public XXPermissions permission(String... permissions) {
        for (String permission : permissions) {
            if (!mPermissions.contains(permission)) {
                mPermissions.add(permission);
            }
        }
        return this;
    }

    /**
     * Checks the permissions asked for. When all are granted, calls
     * {@code onGranted(all, true)}. Otherwise reports those granted with
     * {@code onGranted(granted, false)} (when there are any), opens the settings screen where the
     * rest can be granted, and calls {@code onDenied(denied, false)}.
     */
    public void request(@NonNull OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (isGranted(mContext, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
        openSettings(mContext, denied);
        callback.onDenied(denied, false);
    }

    /** Whether every given permission is granted. */
    public static boolean isGranted(@NonNull Context context, String... permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the screen where the given permissions can be granted: all-files access for
     * MANAGE_EXTERNAL_STORAGE (Android 11 and later), the app's details screen otherwise.
     */
    public static void startPermissionActivity(@NonNull Activity activity, String... permissions) {
        openSettings(activity, Arrays.asList(permissions));
    }

    private static boolean isGranted(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            }
            // Before Android 11 all-files access is the pair of storage permissions.
            return isRuntimeGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && isRuntimeGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return isRuntimeGranted(context, permission);
    }

    private static boolean isRuntimeGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    private static void openSettings(Context context, List<String> permissions) {
        Uri packageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent;
        if (permissions.contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, packageUri);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Some devices lack the all-files access screen; the app details screen always exists.
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
            details.setFlags(intent.getFlags());
            context.startActivity(details);
        }
    }
}
