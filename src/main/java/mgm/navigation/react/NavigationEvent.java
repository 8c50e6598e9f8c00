/*
 * Sends navigation events to JS as device events. The public methods build a small Bundle payload,
 * and emit turns it into a bridge map and posts it under the event's name. Screen events carry
 * componentId and componentName, and tab events carry tabIndex.
 */
package mgm.navigation.react;

import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Navigation events sent to JS as device events.
 */
public class NavigationEvent {
    private final ReactContext reactContext;

    public NavigationEvent(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    public void componentDidAppear(String componentId, String componentName) {
        emit("componentDidAppear", screen(componentId, componentName));
    }

    public void componentDidDisappear(String componentId, String componentName) {
        emit("componentDidDisappear", screen(componentId, componentName));
    }

    public void onTabDidSelected(int tabIndex) {
        emit("onTabDidSelected", tab(tabIndex));
    }

    public void onTabReSelected(int tabIndex) {
        emit("onTabReSelected", tab(tabIndex));
    }

    /**
     * The caller's bundle is sent as it is, so its keys are the event's whole payload.
     */
    public void onStackEvent(Bundle props) {
        emit("onStackEvent", props);
    }

    private static Bundle screen(String componentId, String componentName) {
        Bundle params = new Bundle();
        params.putString("componentId", componentId);
        params.putString("componentName", componentName);
        return params;
    }

    private static Bundle tab(int tabIndex) {
        Bundle params = new Bundle();
        params.putInt("tabIndex", tabIndex);
        return params;
    }

    /**
     * The emitter module is looked up again on every call, so an event uses whatever JS module the
     * stored context returns at that moment. Arguments.fromBundle copies the Bundle into a bridge
     * map.
     */
    private void emit(String eventName, Bundle params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, Arguments.fromBundle(params));
    }
}
