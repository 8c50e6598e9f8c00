/*
 * A screen fragment. extractData keeps the raw options JSON, onCreateView starts the named JS
 * component with passProps plus componentId, and the appear hook tells its parent which background
 * colour to use and sends JS the appear event.
 */
package mgm.navigation.viewcontrollers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import org.json.JSONObject;

import mgm.navigation.NavigationActivity;
import mgm.navigation.options.Options;
import mgm.navigation.params.LayoutNode;
import mgm.navigation.react.NavigationEvent;
import mgm.navigation.utils.TypefaceLoader;

/**
 * One screen: a React root view running the JS component named in its data, with its passProps and
 * its componentId. Tells JS when it appears and disappears, and colours its container from its
 * options when it appears.
 */
public class ComponentViewController extends ViewController {
    private JSONObject optionsJson;
    private ReactRootView rootView;

    @Override
    public void extractData(LayoutNode node) {
        super.extractData(node);
        // Kept as raw JSON for Options.parse, apart from the Bundle form in the arguments; it is
        // null when the node has no options object.
        optionsJson = node.data.optJSONObject("options");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = new ReactRootView(getActivity());
        // A copy, so adding componentId never changes the passProps Bundle stored in the
        // arguments.
        Bundle props = getPassProps() != null ? new Bundle(getPassProps()) : new Bundle();
        props.putString("componentId", getComponentId());
        ReactInstanceManager reactInstanceManager = NavigationActivity.getReactInstanceManager();
        // Without an instance manager the root view is returned empty and no JS runs in it.
        if (reactInstanceManager != null) {
            rootView.startReactApplication(reactInstanceManager, getComponentName(), props);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the JS component so the root view does not keep running after its fragment view is
        // gone.
        rootView.unmountReactApplication();
    }

    @Override
    public void componentDidAppear() {
        super.componentDidAppear();
        // Parsed again each time the screen appears. A missing options object is handed to
        // Options.parse as null.
        Options options = Options.parse(new TypefaceLoader(getActivity()), optionsJson);
        // A screen with no parent sets no colour; otherwise the parent gets this screen's colour,
        // or is told to use its default.
        if (parentController != null) {
            if (options.screenBackgroundColor.hasValue()) {
                parentController.setScreenBackgroundColor(options.screenBackgroundColor.get());
            } else {
                parentController.setDefaultBackgroundColor();
            }
        }
        // With no React context the event is not sent.
        ReactContext reactContext = NavigationActivity.getReactContext();
        if (reactContext != null) {
            new NavigationEvent(reactContext).componentDidAppear(getComponentId(), getComponentName());
        }
    }

    @Override
    public void componentDidDisappear() {
        super.componentDidDisappear();
        ReactContext reactContext = NavigationActivity.getReactContext();
        if (reactContext != null) {
            new NavigationEvent(reactContext).componentDidDisappear(getComponentId(), getComponentName());
        }
    }
}
