/*
 * Base application that builds one ReactGateway at startup from the subclass's packages,
 * developer-support flag, bundle file and main module name. It exposes the gateway, and the React
 * host inside it, to the activities. The static instance field points at the running application
 * once onCreate has run.
 */
package mgm.navigation;

import android.app.Application;
import android.support.annotation.Nullable;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.List;

import mgm.navigation.react.ReactGateway;

public abstract class NavigationApplication extends Application implements ReactApplication {
    public static NavigationApplication instance;

    private ReactGateway reactGateway;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Created after instance is set. Any call to getReactNativeHost before this point finds a
        // null gateway.
        reactGateway = createReactGateway();
    }

    protected ReactGateway createReactGateway() {
        List<ReactPackage> packages = getPackages();
        // getPackages is read exactly once here, so the packages are fixed for the life of the
        // gateway.
        return new ReactGateway(this, getUseDeveloperSupport(), getJSBundleFile(), getJSMainModuleName(), packages);
    }

    @Override
    public final ReactNativeHost getReactNativeHost() {
        return getReactGateway().getReactNativeHost();
    }

    public ReactGateway getReactGateway() {
        return reactGateway;
    }

    public String getJSBundleFile() {
        return null;
    }

    public String getJSMainModuleName() {
        return null;
    }

    public abstract boolean getUseDeveloperSupport();
    public abstract @Nullable List<ReactPackage> getPackages();
}
