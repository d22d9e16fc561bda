// Stand-in for RxPermissions (e.a.a.b, shrunk), which is not served: b(activity).l(permission).r(callback).
package e.a.a;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for runtime permissions. Granted ones answer true at once; otherwise the system is asked and
 * the answer (true only if all are granted) arrives through the activity's result registry.
 */
public class b {

    /** The answer: granted is true only when every permission asked for is granted. */
    public interface a {
        void a(boolean granted);
    }

    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final ComponentActivity activity;
    private String[] permissions = new String[0];

    public b(ComponentActivity activity) {
        this.activity = activity;
    }

    /** The permissions to ask for. */
    public b l(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Asks, and calls back once with the answer. */
    public void r(final a callback) {
        if (allGranted()) {
            callback.a(true);
            return;
        }
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(
                "e.a.a.b#" + NEXT_KEY.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    callback.a(!result.isEmpty() && !result.containsValue(false));
                });
        launcher[0].launch(permissions);
    }

    private boolean allGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
