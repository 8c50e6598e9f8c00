/*
 * Checks that commands mark screens as appeared or disappeared, that a stack's event merges the
 * top screen's props without changing them, and that a screen's background colour option is
 * applied to its container. Each test drives the module through call or settle. The visible screen
 * is read from the modal stack when one exists, otherwise from the navigation root.
 */
package mgm.navigation.viewcontrollers;

import static mgm.navigation.TestSupport.call;
import static mgm.navigation.TestSupport.map;
import static mgm.navigation.TestSupport.screen;
import static mgm.navigation.TestSupport.settle;
import static mgm.navigation.TestSupport.stack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mgm.navigation.AppTestCase;
import mgm.navigation.TestSupport;
import mgm.navigation.viewcontrollers.tabs.TabController;

/**
 * The visible screen is told when it appears and disappears, and colours its container then.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenEventsTest extends AppTestCase {
    private ViewController top() {
        return activity.getModalStack() != null ? activity.getModalStack().peek() : activity.getNavigationRoot().getTopViewController();
    }

    @Test
    public void appearAndDisappearOnPushPopAndModals() {
        call(promise -> module.setRoot(map(stack("s", screen("a", "A", ""))), null, promise));
        ViewController a = top();
        // isAppeared is set only on the screen that is visible now.
        assertTrue(a.isAppeared);

        call(promise -> module.push("a", map(screen("b", "B", "")), promise));
        ViewController b = top();
        // Pushing b makes it appear and a disappear; the pop below reverses both.
        assertTrue(b.isAppeared && !a.isAppeared);
        call(promise -> module.pop("b", null, promise));
        assertTrue(a.isAppeared && !b.isAppeared);

        module.showModal(map(screen("m", "M", "")), null);
        settle();
        ViewController m = top();
        assertTrue(m.isAppeared && !a.isAppeared);
        // A null id dismisses the top modal, and the screen under it appears again.
        call(promise -> module.dismissModal(null, null, promise));
        assertTrue(a.isAppeared && !m.isAppeared);
    }

    @Test
    @Config(shadows = TestSupport.ShadowArguments.class)
    public void stackEventKeepsTheScreensProps() throws Exception {
        // The navigation bar's componentId, bar, is the id the stack event carries.
        call(promise -> module.setRoot(map("{\"id\":\"s\",\"type\":\"stack\",\"data\":{\"navigationBar\":{\"name\":\"Bar\",\"componentId\":\"bar\"}},\"children\":["
                + screen("a", "A", "\"passProps\":{\"title\":\"Hi\"}") + "," + screen("b", "B", "") + "]}"), null, promise));
        // After b is popped, a, with its title prop, is the only screen.
        call(promise -> module.pop("b", null, promise));
        // no layout pass after this: React root views would ask the bridge for more
        TestSupport.reactContext(activity);
        // With a null id, findStackControllerOf gives the root stack here.
        activity.getNavigationRoot().findStackControllerOf(null).sendStackEvent();
        // stackSize 1, a's name and id, and a's passProps entry, all merged into one map.
        assertEquals("[onStackEvent {componentId=bar, stackSize=1, peekComponentName=A, peekComponentId=a, title=Hi}]", TestSupport.events.toString());
        // a's own props still hold only title: the event copies them rather than adding to them.
        assertEquals(1, top().getPassProps().size());
    }

    @Test
    public void appearAndDisappearOnTabChange() {
        call(promise -> module.setRoot(map("{\"id\":\"tabs\",\"type\":\"tabs\",\"data\":{},\"children\":["
                + stack("s0", screen("home", "Home", "")) + "," + screen("cart", "Cart", "") + "]}"), null, promise));
        TabController tabs = (TabController) activity.getSupportFragmentManager().findFragmentById(com.zenvinex.R.id.root_navigation);
        // The first tab is a stack, so peek looks through it to home; the second tab is a bare
        // screen.
        ViewController home = tabs.peek();
        assertTrue(home.isAppeared);
        module.switchToTab(1);
        settle();
        // Switching makes cart appear and home disappear.
        assertTrue(tabs.peek().isAppeared && !home.isAppeared);
    }

    private static int background(ViewController container) {
        // The colour is read from the container view's first child, whose background must be a
        // ColorDrawable.
        return ((ColorDrawable) ((ViewGroup) container.getView()).getChildAt(0).getBackground()).getColor();
    }

    @Test
    public void screenBackgroundColourOnItsContainer() {
        // processColor's ARGB value above Integer.MAX_VALUE, a colour string, none
        call(promise -> module.setRoot(map(stack("s", screen("a", "A", "\"options\":{\"screenBackgroundColor\":4294901760}"))), null, promise));
        ViewController stack = (ViewController) activity.getSupportFragmentManager().findFragmentById(com.zenvinex.R.id.root_navigation);
        // 4294901760 is 0xFFFF0000, which read as an int equals Color.RED.
        assertEquals(Color.RED, background(stack));
        call(promise -> module.push("a", map(screen("b", "B", "\"options\":{\"screenBackgroundColor\":\"#00FF00\"}")), promise));
        // A colour string works too, and the pushed screen's colour replaces the one before.
        assertEquals(Color.GREEN, background(stack));
        call(promise -> module.push("b", map(screen("c", "C", "")), promise));
        // A screen without the option leaves the container white.
        assertEquals(Color.WHITE, background(stack));
    }
}
