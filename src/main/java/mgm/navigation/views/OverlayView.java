package mgm.navigation.views;

import android.app.Activity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

/**
 * An overlay: a React root view running the named JS component; the activity places it.
 */
public class OverlayView extends ReactRootView {

    public OverlayView(Activity activity, ReactInstanceManager reactInstanceManager, String componentName) {
        super(activity);
        startReactApplication(reactInstanceManager, componentName);
    }
}
