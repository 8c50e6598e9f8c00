package mgm.navigation.viewcontrollers.stack;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

/**
 * The stack's navigation bar: a React root view running the named JS component, at the top and as
 * tall as its content.
 */
public class NavigationBarView extends ReactRootView {

    public NavigationBarView(Activity activity, ReactInstanceManager reactInstanceManager, String name, Bundle props) {
        super(activity);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        startReactApplication(reactInstanceManager, name, props);
    }
}
