/*
 * Tests what the activity does with permission requests, configuration changes, back presses and
 * the reload key, each starting from a root stack that holds two screens. The developer-support
 * test swaps in an application with that support on, reloads, and checks that navigation comes
 * back empty and still takes new commands.
 */
package mgm.navigation;

import static mgm.navigation.TestSupport.call;
import static mgm.navigation.TestSupport.map;
import static mgm.navigation.TestSupport.screen;
import static mgm.navigation.TestSupport.settle;
import static mgm.navigation.TestSupport.stack;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The activity's hooks: permissions, configuration changes, back and key presses.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest extends AppTestCase {
    @Before
    public void setRoot() {
        // Screen b is pushed on top of a, so a back step has something to pop.
        call(promise -> module.setRoot(map(stack("s", screen("a", "A", ""), screen("b", "B", ""))), null, promise));
    }

    @Test
    public void permissionRequestAndResult() {
        String[] permissions = {Manifest.permission.CAMERA};
        int[][] results = new int[1][];
        // The callback records the request code and the first grant result.
        activity.requestPermissions(permissions, 7, (requestCode, granted, grantResults) -> {
            results[0] = new int[] {requestCode, grantResults[0]};
            return true;
        });
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // A result of 0 is PERMISSION_GRANTED, so the callback must get 7 and 0.
        activity.onRequestPermissionsResult(7, permissions, new int[] {0});
        assertArrayEquals(new int[] {7, 0}, results[0]);
    }

    @Test
    public void configurationChangeIsBroadcast() {
        Configuration config = new Configuration();
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(config);
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, which must carry the new configuration.
        Intent intent = broadcasts.get(broadcasts.size() - 1);
        assertEquals("onConfigurationChanged", intent.getAction());
        assertEquals(config, intent.getParcelableExtra("newConfig"));
    }

    @Test
    public void backPressGoesThroughTheGateway() {
        // with no JS context, the instance manager hands the press back as the native back step
        activity.onBackPressed();
        // Runs the posted work so the pop has finished before the check.
        settle();
        // Popping b leaves a on top.
        assertEquals("a", activity.getNavigationRoot().getTopViewController().getComponentId());
    }

    @Test
    public void reloadKeyWithoutDeveloperSupport() {
        // Without developer support the key is not used and the navigation root stays.
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_R, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_R)));
        assertTrue(activity.getNavigationRoot() != null);
    }

    /**
     * Turns developer support on, so the R key reloads.
     */
    public static class DevApplication extends com.zenvinex.TestMainApplication {
        @Override
        public boolean getUseDeveloperSupport() {
            return true;
        }
    }

    @Test
    @Config(application = DevApplication.class)
    public void reloadKeyTearsDownTheNavigation() {
        ViewGroup frame = activity.findViewById(NavigationRootFragment.ROOT_FRAGMENT_ID);
        module.showOverlay("Toast", "toast", null, null);
        module.showModal(map(screen("m", "M", "")), null);
        settle();
        NavigationRootFragment root = activity.getNavigationRoot();
        // The key is used, so listeners tear down the modal, the overlay and the root.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_R, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_R)));
        settle();
        assertNull(activity.getModalStack());
        // A new, empty root replaces the old one, and the frame keeps a single child.
        assertTrue(activity.getNavigationRoot() != root && activity.getNavigationRoot().getTopViewController() == null);
        assertEquals(1, frame.getChildCount());

        // the new bundle's commands
        module.showModal(map(screen("m", "M", "")), null);
        module.showOverlay("Toast", "toast", null, null);
        settle();
        assertEquals("m", activity.getModalStack().peek().getComponentId());
        // With the modal and overlay shown again, the frame holds two children.
        assertEquals(2, frame.getChildCount());
        call(promise -> module.dismissModal(null, null, promise));
        // setRoot still resolves its promise after the reload and replaces the root with screen a.
        assertEquals("resolved", call(promise -> module.setRoot(map(screen("a", "A", "")), null, promise)));
        assertEquals("a", activity.getNavigationRoot().getTopViewController().getComponentId());
    }
}
