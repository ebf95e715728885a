/*
 * Answers method-channel calls for the activity, split by the kind chosen at construction. Kind 0
 * returns the device's android_id, reports whether the device is a television, and saves or loads
 * a subscription state string. Any other kind reports notification status, requests the
 * notification permission or opens the notification settings. Every branch answers its CallResult
 * directly, except the runtime-permission path, which stores it on the activity; unknown method
 * names get notImplemented.
 */
package app.player;

import android.app.UiModeManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import bridge.CallResult;
import bridge.ChannelCall;

import com.pelbero.remo_phone.MainActivity;

import messaging.CallHandler;

import notification.NotificationAccess;

import permissions.PermissionRequests;

// kind 0 serves device and subscription calls, any other kind serves notification calls
public final class PlatformChannelHandler implements CallHandler {
    public final int kind;
    public final MainActivity activity;

    public PlatformChannelHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void handle(ChannelCall call, CallResult result) {
        switch (kind) {
            case 0: {
                int initFlag = MainActivity.initFlag;
                String str = (String) call.method;
                switch (str) {
                    case "id": {
                        // Returns the Settings.Secure android_id string unchanged.
                        String id = Settings.Secure.getString(activity.getContentResolver(), "android_id");
                        result.success(id);
                        break;
                    }
                    case "isTv": {
                        // television device check via the ui mode or the leanback features
                        boolean tv = false;
                        Object systemService = activity.getSystemService("uimode");
                        UiModeManager uiModeManager = systemService instanceof UiModeManager ? (UiModeManager) systemService : null;
                        // Mode type 4 is the television UI mode type; without a UiModeManager the
                        // leanback features decide alone.
                        if (uiModeManager != null && uiModeManager.getCurrentModeType() == 4) {
                            tv = true;
                        } else {
                            if (!activity.getPackageManager().hasSystemFeature("android.software.leanback") && !activity.getPackageManager().hasSystemFeature("android.software.leanback_only")) {
                                tv = false;
                            } else {
                                tv = true;
                            }
                        }
                        result.success(tv);
                        break;
                    }
                    case "subSave": {
                        // stores the subscription state, or clears it when no value is given
                        String value = (String) call.argument("value");
                        // Mode 0 opens the private preferences file; subLoad reads the same file
                        // and key.
                        SharedPreferences.Editor edit = activity.getApplicationContext().getSharedPreferences("remo_subscription", 0).edit();
                        if (value == null) {
                            edit.remove("state");
                        } else {
                            edit.putString("state", value);
                        }
                        // commit writes synchronously, and its boolean success is what the caller
                        // receives.
                        result.success(edit.commit());
                        break;
                    }
                    case "subLoad": {
                        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("remo_subscription", 0);
                        // Returns null when nothing was saved or the state was cleared.
                        result.success(prefs.getString("state", null));
                        break;
                    }
                    default:
                        result.notImplemented();
                        break;
                }
                break;
            }
            default: {
                int initFlag = MainActivity.initFlag;
                String str2 = (String) call.method;
                switch (str2) {
                    case "enabled":
                        // A new NotificationAccess is built on each call, and only its manager's
                        // enabled flag is read.
                        result.success(new NotificationAccess(activity).manager.areNotificationsEnabled());
                        break;
                    case "canAsk":
                        result.success(activity.canAskNotifications());
                        break;
                    case "request":
                        // asks for the notification permission when possible, otherwise opens the notification settings
                        if (new NotificationAccess(activity).manager.areNotificationsEnabled()) {
                            result.success(Boolean.TRUE);
                        } else if (Build.VERSION.SDK_INT < 33) {
                            activity.openNotificationSettings();
                            result.success(Boolean.FALSE);
                        } else if (!activity.canAskNotifications()) {
                            activity.openNotificationSettings();
                            result.success(Boolean.FALSE);
                        } else {
                            // Records that the prompt was shown before asking; apply writes in the
                            // background.
                            activity.getSharedPreferences("remo_native", 0).edit().putBoolean("notif_asked", true).apply();
                            CallResult result2 = activity.pendingResult;
                            // An earlier request still waiting is answered false, so it is not
                            // left open when its slot is replaced.
                            if (result2 != null) {
                                result2.success(Boolean.FALSE);
                            }
                            activity.pendingResult = result;
                            // The result is not completed here; 4101 is the request code this
                            // permission request is sent with.
                            PermissionRequests.request(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 4101);
                        }
                        break;
                    case "openSettings":
                        activity.openNotificationSettings();
                        // Opening settings gives no outcome, so the call succeeds with null.
                        result.success(null);
                        break;
                    default:
                        result.notImplemented();
                        break;
                }
                break;
            }
        }
    }
}
