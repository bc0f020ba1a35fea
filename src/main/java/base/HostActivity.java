/*
 * Gives the app's activities a back action that can be replaced through a public field.
 */
package base;

import android.app.Activity;

/**
 * Base of the app's activities. It holds the back handler that WindowSetup installs and runs it
 * for every back press, on every API level; without one the default back applies.
 */
public abstract class HostActivity extends Activity {
    public BackHandler backHandler;

    @Override
    public void onBackPressed() {
        // A set handler replaces the default completely; super is not called.
        if (backHandler != null) {
            backHandler.handleOnBackPressed();
            return;
        }
        super.onBackPressed();
    }
}
