/*
 * Configures the application on top of the navigation base, whose onCreate builds the React
 * gateway from getPackages, getJSBundleFile, getJSMainModuleName and getUseDeveloperSupport, so
 * these overrides decide what the React host loads. One static Facebook callback manager is
 * created when the class loads and is handed to the FBSDK package, so callback handling goes
 * through that same instance. Startup loads the native libraries and then activates Facebook app
 * event logging. attachBaseContext installs multidex before onCreate runs.
 */
package mall.ola.vn;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;

import com.BV.LinearGradient.LinearGradientPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.babisoft.ReactNativeLocalization.ReactNativeLocalizationPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.cmcewen.blurview.BlurViewPackage;
import com.dylanvann.fastimage.FastImageViewPackage;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.reactnative.androidsdk.FBSDKPackage;
import com.facebook.soloader.SoLoader;
import com.github.yamill.orientation.OrientationPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.microsoft.codepush.react.CodePush;
import com.oblador.vectoricons.VectorIconsPackage;
import com.sbugert.rnadmob.RNAdMobPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.transistorsoft.rnbackgroundfetch.RNBackgroundFetchPackage;
import com.wix.interactable.Interactable;
import com.zmxv.RNSound.RNSoundPackage;

import io.invertase.firebase.RNFirebasePackage;

import java.util.Arrays;
import java.util.List;

import mgm.navigation.NavigationApplication;

public class MainApplication extends NavigationApplication {

    /**
     * Static so that the instance passed to FBSDKPackage is the one that getCallbackManager
     * returns.
     */
    private static CallbackManager mCallbackManager = CallbackManager.Factory.create();
    protected static CallbackManager getCallbackManager() {
        return mCallbackManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate, so the gateway and its package list already exist at this
        // point.
        SoLoader.init(this, /* native exopackage */ false);
        AppEventsLogger.activateApp(this);
    }

    @Override
    public boolean getUseDeveloperSupport() {
        return false;
    }

  @Override
  public String getJSBundleFile() {
    // The bundle path comes from CodePush instead of the base class's null default.
    return CodePush.getJSBundleFile();
  }

  @Nullable
  @Override
  public List<ReactPackage> getPackages() {
        // The base onCreate calls this. The CodePush package reads its deployment key from string
        // resources, so that resource must exist or the gateway cannot be built.
        return Arrays.<ReactPackage>asList(
            new MainReactPackage(),
            new FastImageViewPackage(),
            new RNFirebasePackage(),
            new RNGestureHandlerPackage(),
            new RNBackgroundFetchPackage(),
            new LinearGradientPackage(),
            new RNSoundPackage(),
            new OrientationPackage(),
            new BlurViewPackage(),
            new FBSDKPackage(mCallbackManager),
            new RNDeviceInfo(),
            new Interactable(),
            new ReactNativeLocalizationPackage(),
            new RNAdMobPackage(),
            new RNFetchBlobPackage(),
            new ReactVideoPackage(), new VectorIconsPackage(),
            new CodePush(getResources().getString(R.string.reactNativeCodePush_androidDeploymentKey), this, false)
        );
    }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Installed here, before onCreate, so that classes in secondary dex files can be loaded by the
    // code that runs at startup.
    MultiDex.install(this);
  }

  @Override
    public String getJSMainModuleName() {
    return "index";
  }

}
