package a7;

/** Told once whether the notification permission that MainActivity asked for was granted. */
public interface PermissionCallback {
    void onResult(boolean granted);
}
