package mgm.navigation.viewcontrollers.tabs;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;

/**
 * The tab bar: a React root view running the named JS component, at the bottom and as tall as its
 * content.
 */
public class TabBarView extends ReactRootView {

    public TabBarView(Activity activity, ReactInstanceManager reactInstanceManager, String name, Bundle props) {
        super(activity);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        startReactApplication(reactInstanceManager, name, props);
    }
}
