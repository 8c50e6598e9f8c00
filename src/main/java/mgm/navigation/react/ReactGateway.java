/*
 * Builds the React host from the given settings and forwards the activity's events to its instance
 * manager. The developer-reload handler shares the same host. An activity is expected to call
 * onActivityCreated first, then resume, pause and destroy in order.
 */
package mgm.navigation.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the React host built from the application's settings, with the navigation package added to
 * its packages, and hands it the activity's lifecycle, back, key and result events.
 */
public class ReactGateway {
    private final ReactNativeHost reactNativeHost;
    private final JsDevReloadHandler jsDevReloadHandler;

    public ReactGateway(Application application, boolean useDeveloperSupport, String jsBundleFile, String jsMainModuleName, List<ReactPackage> packages) {
        // The caller's list is copied into a new one, so adding the navigation package never
        // changes it, and a null list counts as no packages.
        List<ReactPackage> allPackages = new ArrayList<>();
        if (packages != null) {
            allPackages.addAll(packages);
        }
        // The anonymous host reads the constructor arguments directly, so its settings are fixed
        // once the gateway is built.
        reactNativeHost = new ReactNativeHost(application) {
            @Override
            public boolean getUseDeveloperSupport() {
                return useDeveloperSupport;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                return allPackages;
            }

            @Override
            protected String getJSBundleFile() {
                return jsBundleFile;
            }

            @Override
            protected String getJSMainModuleName() {
                return jsMainModuleName;
            }
        };
        // This is added after the host exists because the package needs the host. It still counts,
        // because getPackages returns this same list object when the instance manager is first
        // built.
        allPackages.add(new NavigationPackage(reactNativeHost));
        jsDevReloadHandler = new JsDevReloadHandler(reactNativeHost);
    }

    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    private ReactInstanceManager getReactInstanceManager() {
        return reactNativeHost.getReactInstanceManager();
    }

    /**
     * Makes the instance manager and starts creating the React context, so that JS can start.
     */
    public void onActivityCreated(Activity activity) {
        // The guard keeps a recreated activity from starting a second context while the first is
        // created or running.
        if (!getReactInstanceManager().hasStartedCreatingInitialContext()) {
            getReactInstanceManager().createReactContextInBackground();
        }
    }

    /**
     * The activity handles the back presses that JS does not use.
     */
    public void onActivityResumed(Activity activity) {
        // The activity must implement DefaultHardwareBackBtnHandler, or this cast throws
        // ClassCastException.
        getReactInstanceManager().onHostResume(activity, (DefaultHardwareBackBtnHandler) activity);
    }

    public void onActivityPaused(Activity activity) {
        getReactInstanceManager().onHostPause(activity);
    }

    public void onActivityDestroyed(Activity activity) {
        getReactInstanceManager().onHostDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        getReactInstanceManager().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onBackPressed() {
        getReactInstanceManager().onBackPressed();
    }

    /**
     * Returns true only when the reload handler used the key.
     */
    public boolean onKeyUp(int keyCode) {
        return jsDevReloadHandler.onKeyUp(keyCode);
    }

    public void addReloadListener(JsDevReloadHandler.ReloadListener listener) {
        jsDevReloadHandler.addReloadListener(listener);
    }

    public void removeReloadListener(JsDevReloadHandler.ReloadListener listener) {
        jsDevReloadHandler.removeReloadListener(listener);
    }
}
