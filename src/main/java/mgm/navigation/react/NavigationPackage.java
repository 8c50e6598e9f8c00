/*
 * The React package for navigation. It gives the host exactly one native module and one view
 * manager, and the module is built with the instance manager of the host passed in at
 * construction.
 */
package mgm.navigation.react;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

import mgm.navigation.NavigationModule;
import mgm.navigation.views.tabs.RCTTabBarView;

/**
 * Registers the navigation bridge module (MGBridgeModule) and the tab bar view manager with the
 * React host.
 */
public class NavigationPackage implements ReactPackage {
    private final ReactNativeHost reactNativeHost;

    public NavigationPackage(ReactNativeHost reactNativeHost) {
        this.reactNativeHost = reactNativeHost;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // ReactNativeHost keeps the instance manager it first creates, so the module gets the same
        // manager that is building this context.
        return Collections.<NativeModule>singletonList(new NavigationModule(reactContext, reactNativeHost.getReactInstanceManager()));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A new view manager instance is made each time the host asks for them.
        return Collections.<ViewManager>singletonList(new RCTTabBarView());
    }
}
