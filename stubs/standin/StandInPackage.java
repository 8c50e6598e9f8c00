/*
 * Stand-in: the base of the React packages in stubs/, which mall.ola.vn lists but no registry serves
 * as a JVM artifact (they ship as Android source for a Gradle build). A stand-in package registers
 * no native module and no view manager.
 */
package standin;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class StandInPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
