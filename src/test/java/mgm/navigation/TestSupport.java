/*
 * Helpers shared by the navigation tests: they start MainActivity under Robolectric, get the
 * navigation module from the React host's package list, build bridge maps from JSON strings, and
 * run the main looper so posted work finishes. A command is called with a TestPromise, the looper
 * is settled, and the promise's recorded string is compared. For tests that watch events,
 * reactContext puts a fake bridge context into the React instance manager. That context adds each
 * emitted event to the static events list, which is cleared whenever one is installed.
 */
package mgm.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.zenvinex.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mgm.navigation.react.NavigationPackage;

/**
 * Starts MainActivity as Robolectric hosts it, and reaches MGBridgeModule the way the bridge does:
 * from the navigation package among the React host's packages.
 */
public class TestSupport {

    public static MainActivity start() {
        // setup takes the activity from creation through to resumed and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static List<ReactPackage> packages(ReactNativeHost host) throws Exception {
        // getPackages is a protected method of ReactNativeHost, so it is reached by reflection;
        // invoking the base declaration still runs the host's override.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        return (List<ReactPackage>) getPackages.invoke(host);
    }

    public static NavigationModule module(Activity activity) throws Exception {
        // A fresh context on the application, resumed with this activity so the module sees it as
        // the current activity.
        ReactApplicationContext context = new ReactApplicationContext(activity.getApplication());
        context.onHostResume(activity);
        // Takes the first NavigationPackage among the host's packages and uses the first module it
        // creates, cast to NavigationModule.
        for (ReactPackage reactPackage : packages(NavigationApplication.instance.getReactNativeHost())) {
            if (reactPackage instanceof NavigationPackage) {
                return (NavigationModule) reactPackage.createNativeModules(context).get(0);
            }
        }
        // With no navigation package registered, the test fails here.
        throw new AssertionError("no navigation package");
    }

    public static void idle() {
        // Runs only tasks already due, without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the posted work, the 500 ms appear calls included. */
    public static void settle() {
        // Moves the main looper's clock forward one second and runs each task that falls due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Runs a command that settles a promise, lets the main looper run, and tells how it settled. */
    public static String call(java.util.function.Consumer<Promise> command) {
        TestPromise promise = new TestPromise();
        command.accept(promise);
        settle();
        return promise.result;
    }

    /** A bridge map from JSON, nested as the bridge's toHashMap gives it. */
    public static JavaOnlyMap map(String json) {
        // Checked JSON exceptions become AssertionError, so callers, lambdas included, need no
        // throws clause.
        try {
            return JavaOnlyMap.of(keysAndValues(json));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Flattens the top level into alternating key and value entries, the argument form
     * JavaOnlyMap.of takes.
     */
    private static Object[] keysAndValues(String json) throws Exception {
        List<Object> keysAndValues = new ArrayList<>();
        for (Map.Entry<String, Object> entry : toMap(new JSONObject(json)).entrySet()) {
            keysAndValues.add(entry.getKey());
            keysAndValues.add(entry.getValue());
        }
        return keysAndValues.toArray();
    }

    private static Map<String, Object> toMap(JSONObject json) throws Exception {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // Nested objects become HashMaps by recursion.
            if (value instanceof JSONObject) value = toMap((JSONObject) value);
            if (value instanceof JSONArray) {
                List<Object> list = new ArrayList<>();
                // Each array element is read as an object, so an array of numbers or strings
                // throws a JSONException here.
                for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(toMap(((JSONArray) value).getJSONObject(i)));
                value = list;
            }
            // Integers become Doubles as bridge numbers do, so 1 becomes 1.0; other number types
            // stay as parsed.
            map.put(key, value instanceof Integer ? ((Integer) value).doubleValue() : value);
        }
        return map;
    }

    /** The layout of one screen: {"id": id, "type": "component", "data": {"name": name, ...data}}. */
    public static String screen(String id, String name, String data) {
        // id, name and data are pasted in without escaping, so id and name must hold no quote or
        // backslash, and data must be ready JSON members or empty; screen("a", "A", "") gives a
        // data object with only the name.
        return "{\"id\":\"" + id + "\",\"type\":\"component\",\"data\":{\"name\":\"" + name + "\"" + (data.isEmpty() ? "" : "," + data) + "}}";
    }

    public static String stack(String id, String... screens) {
        // The screens are joined as the stack's children, and its data is empty.
        return "{\"id\":\"" + id + "\",\"type\":\"stack\",\"data\":{},\"children\":[" + String.join(",", screens) + "]}";
    }

    /** What the app sent JS through a reactContext bridge: each event's name and data. */
    public static final List<String> events = new ArrayList<>();

    /**
     * Gives the React host a context on a bridge that keeps what JS is sent, as no JS engine loads
     * here; it counts as destroyed, so React root views do not reach it. Tests that send events
     * shadow Arguments, whose maps are native, with ShadowArguments.
     */
    public static ReactApplicationContext reactContext(Activity activity) throws Exception {
        ClassLoader loader = TestSupport.class.getClassLoader();
        // Any method called on the emitter records its first two arguments, the event name and its
        // data, as one string.
        Object emitter = Proxy.newProxyInstance(loader, new Class<?>[] {RCTDeviceEventEmitter.class}, (proxy, method, args) -> events.add(args[0] + " " + args[1]));
        ReactApplicationContext context = new ReactApplicationContext(activity);
        // The fake instance answers only what the context needs: a queue configuration whose
        // getters all return null, the emitter for any JS module, and destroyed; any other call
        // throws naming the method.
        context.initializeWithInstance((CatalystInstance) Proxy.newProxyInstance(loader, new Class<?>[] {CatalystInstance.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getReactQueueConfiguration": return Proxy.newProxyInstance(loader, new Class<?>[] {ReactQueueConfiguration.class}, (queues, getter, none) -> null);
                case "getJSModule": return emitter;
                case "isDestroyed": return true;
                default: throw new UnsupportedOperationException(method.getName());
            }
        }));
        // The instance manager's private current-context field is set by reflection, so code
        // asking the host for its current context gets this one.
        Field current = ReactInstanceManager.class.getDeclaredField("mCurrentReactContext");
        current.setAccessible(true);
        current.set(NavigationApplication.instance.getReactNativeHost().getReactInstanceManager(), context);
        // Cleared last, so the list holds only events sent after installation.
        events.clear();
        return context;
    }

    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        public static WritableMap createMap() {
            // A JavaOnlyMap is plain Java, so event maps can be built and printed without native
            // code.
            return new JavaOnlyMap();
        }
    }

    public static String tree(View view, String indent) {
        // Ids above 0xFFFFFF are resource ids and are printed by entry name; generated view ids
        // stay below that bound and have no entry name.
        String id = view.getId() > 0xFFFFFF ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        StringBuilder tree = new StringBuilder(indent + view.getClass().getSimpleName() + id + "\n");
        if (view instanceof ViewGroup) {
            // Children are printed depth first, indented two spaces further.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) tree.append(tree(((ViewGroup) view).getChildAt(i), indent + "  "));
        }
        return tree.toString();
    }

    /** Records how the command settled its promise: "resolved", or the reject code and message. */
    public static class TestPromise implements Promise {
        /**
         * Null until the command resolves or rejects.
         */
        public String result;

        /**
         * The resolved value is ignored.
         */
        public void resolve(Object value) { result = "resolved"; }
        /**
         * Every reject overload ends here; a missing code prints as null, so reject("x") records
         * "null: x".
         */
        public void reject(String code, String message) { result = code + ": " + message; }
        /**
         * Throwables are recorded through their toString.
         */
        public void reject(String code, Throwable throwable) { reject(code, throwable.toString()); }
        public void reject(String code, String message, Throwable throwable) { reject(code, message); }
        public void reject(Throwable throwable) { reject(null, throwable); }
        /**
         * User info maps are dropped.
         */
        public void reject(Throwable throwable, WritableMap userInfo) { reject(null, throwable); }
        public void reject(String code, WritableMap userInfo) { reject(code, (String) null); }
        public void reject(String code, Throwable throwable, WritableMap userInfo) { reject(code, throwable); }
        public void reject(String code, String message, WritableMap userInfo) { reject(code, message); }
        public void reject(String code, String message, Throwable throwable, WritableMap userInfo) { reject(code, message); }
        public void reject(String message) { reject(null, message); }
    }
}
