/*
 * Handles the developer reload key. Listeners are kept in registration order and told before JS
 * reloads, so they can drop native state that belongs to the old bundle.
 */
package mgm.navigation.react;

import android.view.KeyEvent;

import com.facebook.react.ReactNativeHost;

import java.util.ArrayList;
import java.util.List;

/**
 * With developer support on, the R key tells every listener and then reloads JS; with it off, no
 * key is handled.
 */
public class JsDevReloadHandler {

    public interface ReloadListener {
        void onReload();
    }

    private final ReactNativeHost reactNativeHost;
    private final List<ReloadListener> listeners = new ArrayList<>();

    public JsDevReloadHandler(ReactNativeHost reactNativeHost) {
        this.reactNativeHost = reactNativeHost;
    }

    public void addReloadListener(ReloadListener listener) {
        listeners.add(listener);
    }

    public void removeReloadListener(ReloadListener listener) {
        listeners.remove(listener);
    }

    public boolean onKeyUp(int keyCode) {
        // The developer-support check comes first, so release hosts never act on R.
        if (!reactNativeHost.getUseDeveloperSupport() || keyCode != KeyEvent.KEYCODE_R) {
            return false;
        }
        // A listener must not add or remove listeners inside onReload, because changing the list
        // while this loop runs throws ConcurrentModificationException.
        for (ReloadListener listener : listeners) {
            listener.onReload();
        }
        reactNativeHost.getReactInstanceManager().getDevSupportManager().handleReloadJS();
        return true;
    }
}
