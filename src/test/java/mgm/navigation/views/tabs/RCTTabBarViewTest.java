/*
 * Finds the tab bar view manager among the view managers the React instance manager creates and
 * builds a tab bar view with it beside a three-tab root. The test then checks item content and
 * colours, and how tab selection and the tab pager follow each other. A fake bridge context from
 * TestSupport records emitted events, and ShadowArguments lets the event maps be built in plain
 * Java.
 */
package mgm.navigation.views.tabs;

import static mgm.navigation.TestSupport.call;
import static mgm.navigation.TestSupport.map;
import static mgm.navigation.TestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.zenvinex.MainActivity;
import com.zenvinex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import mgm.navigation.NavigationApplication;
import mgm.navigation.TestSupport;
import mgm.navigation.viewcontrollers.tabs.TabController;

/**
 * The tab bar view manager as the navigation package registers it, beside a tab root.
 */
@RunWith(RobolectricTestRunner.class)
public class RCTTabBarViewTest {

    @Test
    @Config(shadows = TestSupport.ShadowArguments.class)
    public void tabBarItemsColoursAndSelection() throws Exception {
        MainActivity activity = TestSupport.start();
        // module() throws checked exceptions, so the lambda wraps them in AssertionError.
        call(promise -> {
            try {
                TestSupport.module(activity).setRoot(map("{\"id\":\"tabs\",\"type\":\"tabs\",\"data\":{},\"children\":["
                        + screen("home", "Home", "") + "," + screen("cart", "Cart", "") + "," + screen("me", "Me", "") + "]}"), null, promise);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Installed after setRoot, so building the root never reaches the fake bridge, and the
        // events list starts empty here.
        ReactApplicationContext reactContext = TestSupport.reactContext(activity);
        RCTTabBarView manager = null;
        // The manager is picked by its registered name.
        for (ViewManager viewManager : NavigationApplication.instance.getReactNativeHost().getReactInstanceManager().getOrCreateViewManagers(reactContext)) {
            if (viewManager.getName().equals("RCTTabBarView")) manager = (RCTTabBarView) viewManager;
        }
        TabLayout bar = manager.createViewInstance(new ThemedReactContext(reactContext, activity));

        // Three bytes that are not an image; the test still expects the icon to show for an
        // existing file path.
        File icon = new File(activity.getFilesDir(), "cart.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Four items, although the pager has three pages: a drawable name, a file URI, no icon,
        // and a name with no matching drawable.
        manager.setItems(bar, JavaOnlyArray.of(
                JavaOnlyMap.of("title", "Home", "icon", "badge_background", "badgeText", "3"),
                JavaOnlyMap.of("title", "Cart", "icon", "file://" + icon.getPath()),
                JavaOnlyMap.of("title", "Me"),
                JavaOnlyMap.of("title", "Saved", "icon", "no_such_icon")));
        // One tab per item.
        assertEquals(4, bar.getTabCount());
        // An icon name with no drawable hides the icon.
        assertEquals(View.GONE, bar.getTabAt(3).getCustomView().findViewById(R.id.tab_icon).getVisibility());
        View home = bar.getTabAt(0).getCustomView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tab_icon).getVisibility());
        TextView badge = home.findViewById(R.id.tab_badge_text);
        // badgeText shows the badge with that text.
        assertTrue(badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("3"));
        assertEquals(View.VISIBLE, bar.getTabAt(1).getCustomView().findViewById(R.id.tab_icon).getVisibility());
        View me = bar.getTabAt(2).getCustomView();
        assertEquals(View.GONE, me.findViewById(R.id.tab_icon).getVisibility());
        // Without an icon the icon is gone; without badgeText the badge is invisible and keeps its
        // space.
        assertEquals(View.INVISIBLE, me.findViewById(R.id.tab_badge_text).getVisibility());

        manager.setTabActiveColor(bar, Color.RED);
        manager.setTabInactiveColor(bar, Color.BLUE);
        // The active colour is the selected-state text colour, and the inactive one is the
        // default.
        assertEquals(Color.RED, bar.getTabTextColors().getColorForState(new int[] {android.R.attr.state_selected}, 0));
        assertEquals(Color.BLUE, bar.getTabTextColors().getDefaultColor());
        manager.setTabBackgroundColor(bar, Color.BLACK);
        // The background colour is set as a ColorDrawable.
        assertEquals(Color.BLACK, ((ColorDrawable) bar.getBackground()).getColor());

        // selecting a tab moves the pager; a page change selects the matching tab
        bar.getTabAt(2).select();
        // Selecting tab 2 moves the pager to page 2.
        assertEquals(2, TabController.getViewPager().getCurrentItem());
        TabController.getViewPager().setCurrentItem(1);
        // Changing the page selects tab 1 in the bar.
        assertEquals(1, bar.getSelectedTabPosition());
        // A selection caused by a page change sends no re-selection event.
        assertFalse(TestSupport.events.toString().contains("onTabReSelected"));
        bar.getTabAt(1).select();
        // Selecting the tab that is already selected sends onTabReSelected with its index as the
        // latest event.
        assertEquals("onTabReSelected {tabIndex=1}", TestSupport.events.get(TestSupport.events.size() - 1));
    }
}
