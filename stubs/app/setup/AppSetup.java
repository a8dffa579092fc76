// Stand-in for the app's SDK start-up hook (absent from the tree): there are no SDKs to start here.
package app.setup;

import android.app.Activity;

public class AppSetup {
    private AppSetup() {
    }

    public static void initialize(Activity activity) {
    }
}
