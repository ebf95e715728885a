/*
 * Main activity that runs Bootstrap.setup and Bootstrap.sync on creation and handles the
 * notification permission flow. It decides whether to ask, opens the system notification settings,
 * and receives the result of request code 4101, which goes to a one-shot pendingCallback. A
 * granted result triggers another sync.
 */
package com.pelbero.remo_phone;

import a7.PermissionCallback;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

import botX.Guard;

import java.util.LinkedHashSet;

import q6.BaseActivity;

import v4.Bootstrap;

public final class MainActivity extends BaseActivity {

    /**
     * Receives the outcome of the next request with code 4101, then is cleared.
     */
    public PermissionCallback pendingCallback;
    public final LinkedHashSet subscriptions = new LinkedHashSet();

    /**
     * Returns true only on API 33+ with notifications disabled. Before the first request
     * ("notif_asked" unset) it always returns true; after that it defers to
     * the permission rationale check.
     */
    public final boolean needsNotificationPermission() {
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (enabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        SharedPreferences prefs = getSharedPreferences("remo_native", MODE_PRIVATE);
        if (!prefs.getBoolean("notif_asked", false)) {
            return true;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS);
    }

    public final void openNotificationSettings() {
        Intent intent;
        // API 26 and later open the app's notification settings page; older versions fall back to
        // the app details page addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        }
        // Failure to start settings, such as no activity handling the intent, is ignored.
        try {
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Guard.get(this);
        super.onCreate(savedInstanceState);
        Bootstrap.setup(this);
        Bootstrap.sync();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] perms, int[] grants) {
        // getClass makes null arrays throw NullPointerException before the base class sees them.
        perms.getClass();
        grants.getClass();
        super.onRequestPermissionsResult(requestCode, perms, grants);
        // Other request codes are left to the base class alone.
        if (requestCode != 4101) {
            return;
        }
        // Only the first result counts. An empty array, as from an interrupted request, counts as
        // denied.
        boolean granted = grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            Bootstrap.sync();
        }
        PermissionCallback cb = pendingCallback;
        if (cb != null) {
            cb.onResult(granted);
        }
        // Cleared even when no callback was set, so a later result never reaches a stale callback.
        pendingCallback = null;
    }
}
