package botX;

import android.app.Activity;

import java.util.WeakHashMap;

/** One guard per activity, made on the activity's first call. */
public final class Guard {

    private static final WeakHashMap<Activity, Guard> guards = new WeakHashMap<>();

    public static synchronized Guard get(Activity activity) {
        Guard guard = guards.get(activity);
        if (guard == null) {
            guard = new Guard();
            guards.put(activity, guard);
        }
        return guard;
    }
}
