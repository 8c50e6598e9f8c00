/*
 * Starts each app's MainActivity under Robolectric and checks what the startup built: the host's
 * JS settings and package list, the root fragment, the bridge module and the tab bar view manager.
 * A third test checks that activity lifecycle steps change the instance manager's lifecycle state.
 */
package mgm.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.uimanager.ViewManager;
import com.microsoft.codepush.react.CodePush;
import com.zenvinex.MainActivity;
import com.zenvinex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

/**
 * Both apps start under Robolectric, their host here. The README's start commands run the two
 * start tests, which print what the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Reads a protected ReactNativeHost getter by reflection; getter must name a no-argument
     * method that returns a String.
     */
    private static String call(ReactNativeHost host, String getter) throws Exception {
        Method method = ReactNativeHost.class.getDeclaredMethod(getter);
        method.setAccessible(true);
        return (String) method.invoke(host);
    }

    /** Starts MainActivity under the configured application and prints what it shows. */
    private static MainActivity startAndShow() {
        MainActivity activity = TestSupport.start();
        // Prints the application's base class, the view tree under the root frame, and whether the
        // host has built its instance manager.
        System.out.println("com.zenvinex.MainActivity under " + NavigationApplication.instance.getClass().getSuperclass().getName()
                + "\n" + TestSupport.tree(activity.findViewById(NavigationRootFragment.ROOT_FRAGMENT_ID), "")
                + "React host made its instance manager: " + NavigationApplication.instance.getReactNativeHost().hasInstance());
        return activity;
    }

    @Test
    public void zenvinexStarts() throws Exception {
        MainActivity activity = startAndShow();
        ReactNativeHost host = NavigationApplication.instance.getReactNativeHost();

        assertEquals("index.android", call(host, "getJSMainModuleName"));
        NavigationRootFragment root = (NavigationRootFragment) activity.getSupportFragmentManager().findFragmentByTag(NavigationRootFragment.ROOT_FRAGMENT_TAG);
        // The fragment found by tag must be the same object the activity returns, and it must be
        // attached.
        assertTrue(root == activity.getNavigationRoot() && root.isAdded());
        assertNotNull(root.getView().findViewById(R.id.root_navigation));
        ReactInstanceManager manager = host.getReactInstanceManager();
        // Shows that startup already started creating the React context.
        assertTrue(manager.hasStartedCreatingInitialContext());
        assertEquals("MGBridgeModule", TestSupport.module(activity).getName());
        boolean tabBarRegistered = false;
        // Builds the view managers with a fresh context and passes if any one of them is named
        // RCTTabBarView.
        for (ViewManager viewManager : manager.getOrCreateViewManagers(new ReactApplicationContext(activity))) {
            tabBarRegistered |= viewManager.getName().equals("RCTTabBarView");
        }
        assertTrue(tabBarRegistered);
    }

    /**
     * Runs the same startup under the second app's application class.
     */
    @Test
    @Config(application = mall.ola.vn.TestMainApplication.class)
    public void mallStarts() throws Exception {
        startAndShow();
        ReactNativeHost host = NavigationApplication.instance.getReactNativeHost();
        assertTrue(host.getReactInstanceManager().hasStartedCreatingInitialContext());

        // This application loads its bundle from assets with main module index, unlike the first
        // app's index.android.
        assertEquals("assets://index.android.bundle", call(host, "getJSBundleFile"));
        assertEquals("index", call(host, "getJSMainModuleName"));
        // Pins the host's full package list to 19 entries, with CodePush at index 17.
        assertEquals(19, TestSupport.packages(host).size());
        assertTrue(TestSupport.packages(host).get(17) instanceof CodePush);
        // Passes only if something logged under the AppEventsLogger tag during startup.
        assertFalse(ShadowLog.getLogsForTag("AppEventsLogger").isEmpty());
    }

    /**
     * Each activity step must reach the instance manager: setup ends in RESUMED, pause gives
     * BEFORE_RESUME, and stop with destroy gives BEFORE_CREATE.
     */
    @Test
    public void activityLifecycleReachesTheGateway() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ReactInstanceManager manager = NavigationApplication.instance.getReactNativeHost().getReactInstanceManager();
        assertEquals(LifecycleState.RESUMED, manager.getLifecycleState());
        controller.pause();
        assertEquals(LifecycleState.BEFORE_RESUME, manager.getLifecycleState());
        controller.stop().destroy();
        assertEquals(LifecycleState.BEFORE_CREATE, manager.getLifecycleState());
    }
}
