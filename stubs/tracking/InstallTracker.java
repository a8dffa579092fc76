// Stand-in for the app's install attribution tracker (absent from the tree): nothing is tracked.
package tracking;

import android.app.Activity;

public class InstallTracker {
    private InstallTracker() {
    }

    public static void track(Activity activity) {
    }
}
