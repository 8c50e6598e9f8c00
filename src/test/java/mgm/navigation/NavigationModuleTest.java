/*
 * Drives the navigation module's commands against a running MainActivity and checks the fragment
 * and view tree they produce. Each helper builds a bridge map from JSON and calls the module with
 * a recording promise. It then runs the main looper with settle, so posted fragment work finishes
 * before the promise's result is read. Results are compared as recorded strings: "resolved", or
 * the reject code and message. Root, top screen and modal state are read back from the activity's
 * fragment manager and its modal stack.
 */
package mgm.navigation;

import static mgm.navigation.TestSupport.map;
import static mgm.navigation.TestSupport.screen;
import static mgm.navigation.TestSupport.settle;
import static mgm.navigation.TestSupport.stack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenvinex.MainActivity;
import com.zenvinex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mgm.navigation.TestSupport.TestPromise;
import mgm.navigation.viewcontrollers.ComponentViewController;
import mgm.navigation.viewcontrollers.ViewController;
import mgm.navigation.viewcontrollers.modal.ModalController;
import mgm.navigation.viewcontrollers.stack.NavigationBarView;
import mgm.navigation.viewcontrollers.stack.StackController;
import mgm.navigation.viewcontrollers.tabs.TabBarView;
import mgm.navigation.viewcontrollers.tabs.TabController;
import mgm.navigation.views.OverlayView;

/**
 * MGBridgeModule's commands, called as the bridge calls them on the module that the app's
 * navigation package creates, with MainActivity running.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationModuleTest extends AppTestCase {
    /**
     * A tabs root whose data starts on page 1 and names a tab bar; its two children are stacks
     * holding home and cart, so cart is visible until a switch.
     */
    private static final String TABS = "{\"id\":\"tabs\",\"type\":\"tabs\",\"data\":{\"initialIndex\":1,\"tabBar\":{\"name\":\"TabBar\"}},\"children\":["
            + stack("s0", screen("home", "Home", "")) + "," + stack("s1", screen("cart", "Cart", "")) + "]}";

    /**
     * Passes null as the second argument and returns the promise's result after settling, which
     * stays null if the command never settles it.
     */
    private String setRoot(String layout) throws Exception {
        TestPromise promise = new TestPromise();
        module.setRoot(map(layout), null, promise);
        settle();
        return promise.result;
    }

    private String push(String stackId, String layout) throws Exception {
        TestPromise promise = new TestPromise();
        module.push(stackId, map(layout), promise);
        settle();
        return promise.result;
    }

    private String pop(String stackId) {
        TestPromise promise = new TestPromise();
        module.pop(stackId, null, promise);
        settle();
        return promise.result;
    }

    /**
     * showModal takes no promise, so success is checked afterwards through the activity's modal
     * stack; a null animationType gives the default theme checked in showModalAndItsTheme.
     */
    private void showModal(String layout, String animationType) throws Exception {
        module.showModal(map(layout), animationType);
        settle();
    }

    /**
     * The root view controller is the fragment placed in the root_navigation container.
     */
    private ViewController root() {
        return (ViewController) activity.getSupportFragmentManager().findFragmentById(R.id.root_navigation);
    }

    private String top() {
        // The newest modal's top screen wins; without a modal the root is cast to StackController,
        // so this helper only works for a stack root or while a modal is shown.
        ViewController top = activity.getModalStack() != null ? activity.getModalStack().peek() : ((StackController) root()).peek();
        return top.getComponentId();
    }

    @Test
    public void setRootBuildsEachKindOfLayout() throws Exception {
        // A single component root resolves to a ComponentViewController named from data.name.
        assertEquals("resolved", setRoot(screen("home", "Home", "")));
        assertTrue(root() instanceof ComponentViewController);
        assertEquals("Home", root().getComponentName());

        assertEquals("resolved", setRoot("{\"id\":\"s\",\"type\":\"stack\",\"data\":{\"navigationBar\":{\"name\":\"Bar\",\"componentId\":\"s\"}},\"children\":["
                + screen("a", "A", "") + "," + screen("b", "B", "") + "]}"));
        // With two children the last one, b, is on top.
        assertEquals("b", top());
        // The navigationBar data adds a NavigationBarView as the second child of the stack's view,
        // after the screen content.
        assertTrue(((ViewGroup) root().getView()).getChildAt(1) instanceof NavigationBarView);

        assertEquals("resolved", setRoot(TABS));
        TabController tabs = (TabController) root();
        // initialIndex 1 selects the cart stack's page.
        assertEquals(1, TabController.getViewPager().getCurrentItem());
        assertEquals("cart", tabs.peek().getComponentId());
        assertTrue(((ViewGroup) tabs.getView()).getChildAt(1) instanceof TabBarView);

        // An unknown layout type throws at once, before any promise settles, so no settle is
        // needed.
        assertThrows(IllegalArgumentException.class, () -> module.setRoot(map("{\"id\":\"x\",\"type\":\"grid\"}"), null, new TestPromise()));
    }

    @Test
    public void setRootRemovesTheSplash() throws Exception {
        // The module is rebuilt because module() binds it to the activity it is given through
        // onHostResume.
        activity = org.robolectric.Robolectric.buildActivity(SplashActivity.class).setup().get();
        module = TestSupport.module(activity);
        // The splash layout here is the tab bar item layout, so its tab_badge_text view marks the
        // splash as on screen.
        View splash = activity.findViewById(R.id.tab_badge_text);
        assertTrue(splash != null);
        setRoot(screen("home", "Home", ""));
        assertNull(activity.findViewById(R.id.tab_badge_text));
    }

    /**
     * Shows the tab bar item layout as its splash, giving the test a known view id to look for.
     */
    public static class SplashActivity extends MainActivity {
        @Override
        public int getSplashScreenLayoutId() {
            return R.layout.tab_bar_item;
        }
    }

    @Test
    public void pushAndPop() throws Exception {
        setRoot(stack("s", screen("a", "A", "")));
        // b carries pageKey 1, which the later pushes are compared against.
        assertEquals("resolved", push("a", screen("b", "B", "\"options\":{\"pageKey\":\"1\"}")));
        assertEquals("b", top());
        // the same screen on top: refused, unless multiple with another pageKey
        push("b", screen("b2", "B", "\"options\":{}"));
        // multiple is set, but pageKey 1 equals the top screen's, so b stays on top.
        push("b", screen("b3", "B", "\"options\":{\"multiple\":true,\"pageKey\":\"1\"}"));
        assertEquals("b", top());
        // multiple with pageKey 2, which differs from b's 1, is pushed.
        push("b", screen("b4", "B", "\"options\":{\"multiple\":true,\"pageKey\":\"2\"}"));
        assertEquals("b4", top());

        assertEquals("resolved", pop("b4"));
        assertEquals("resolved", pop("b"));
        assertEquals("a", top());
        // A stack's last screen cannot be popped; the rejection is recorded as its code and
        // message.
        assertEquals("Pop: Can not pop View Controller", pop("a"));
        // An id found in no stack rejects rather than throwing.
        assertEquals("Push: No Stack Controller", push("nowhere", screen("c", "C", "")));
    }

    @Test
    public void pushAndPopReachAStackInATabAndAModal() throws Exception {
        setRoot(TABS);
        push("home", screen("detail", "Detail", ""));
        // findStackControllerOf reaches the stack inside tab 0 that holds home, although tab 1 is
        // the visible one.
        assertEquals("detail", ((StackController) ((TabController) root()).findStackControllerOf("home")).peek().getComponentId());

        showModal(screen("m", "M", ""), null);
        // Pushing onto the modal's root id pushes inside the modal, and top() reads the modal's
        // stack.
        push("m", screen("n", "N", ""));
        assertEquals("n", top());
        assertEquals("resolved", pop("n"));
        assertEquals("m", top());
    }

    @Test
    public void switchToTab() throws Exception {
        setRoot(TABS);
        // switchToTab takes no promise; the result is read from the pager after settling.
        module.switchToTab(0);
        settle();
        assertEquals(0, TabController.getViewPager().getCurrentItem());
        assertEquals("home", ((TabController) root()).peek().getComponentId());

        // tabs in a tab: the outer tabs switch
        setRoot("{\"id\":\"outer\",\"type\":\"tabs\",\"data\":{},\"children\":[" + screen("a", "A", "") + "," + TABS + "]}");
        // The inner tabs start on index 1, so selecting them makes cart the visible screen through
        // two levels of tabs.
        module.switchToTab(1);
        settle();
        assertEquals("cart", ((TabController) root()).peek().getComponentId());
    }

    @Test
    public void showModalAndItsTheme() throws Exception {
        setRoot(stack("s", screen("a", "Home", "")));
        // the same screen as the visible one is not shown
        showModal(screen("again", "Home", "\"options\":{}"), null);
        // No modal was created, so the modal stack stays null.
        assertNull(activity.getModalStack());

        showModal(screen("m", "M", ""), "fade");
        ModalController modal = (ModalController) activity.getModalStack();
        assertTrue(modal.getDialog().isShowing());
        assertEquals("m", modal.peek().getComponentId());
        // fade maps to FadeDialogTheme.
        assertEquals(R.style.FadeDialogTheme, modal.getTheme());
        showModal(screen("m2", "M2", ""), "light-box");
        // light-box also gives the newest modal FadeDialogTheme.
        assertEquals(R.style.FadeDialogTheme, ((ModalController) activity.getModalStack()).getTheme());
        showModal(screen("m3", "M3", ""), null);
        // With no animation type the newest modal uses SlideUpDialogTheme.
        assertEquals(R.style.SlideUpDialogTheme, ((ModalController) activity.getModalStack()).getTheme());
    }

    @Test
    public void dismissModalAndAllModals() throws Exception {
        setRoot(stack("s", screen("a", "A", "")));
        showModal(screen("m1", "M1", ""), null);
        ModalController first = (ModalController) activity.getModalStack();
        showModal(screen("m2", "M2", ""), null);
        ModalController second = (ModalController) activity.getModalStack();

        TestPromise promise = new TestPromise();
        // Dismissing the top modal by id removes only that modal; the one under it becomes the
        // modal stack again.
        module.dismissModal("m2", null, promise);
        settle();
        assertEquals("resolved", promise.result);
        assertFalse(second.isAdded());
        assertEquals(first, activity.getModalStack());

        showModal(screen("m3", "M3", ""), null);
        // dismissAllModals removes every modal, the first one included, and leaves no modal stack.
        module.dismissAllModals(promise = new TestPromise());
        settle();
        assertEquals("resolved", promise.result);
        assertNull(activity.getModalStack());
        assertFalse(first.isAdded());
    }

    @Test
    public void overlays() throws Exception {
        // Child 0 of this frame is the root content; overlays are added after it.
        ViewGroup frame = activity.findViewById(NavigationRootFragment.ROOT_FRAGMENT_ID);
        TestPromise promise = new TestPromise();
        // The second argument is the overlay's id, later given to dismissOverlay; with null
        // options the overlay gets top gravity.
        module.showOverlay("Toast", "top", null, promise);
        // Only the first promise is checked; anchor bottom gives bottom gravity.
        module.showOverlay("Banner", "bottom", map("{\"anchor\":\"bottom\"}"), new TestPromise());
        settle();
        assertEquals("resolved", promise.result);
        // The root content plus two overlays.
        assertEquals(3, frame.getChildCount());
        assertTrue(frame.getChildAt(1) instanceof OverlayView);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) frame.getChildAt(1).getLayoutParams()).gravity);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) frame.getChildAt(2).getLayoutParams()).gravity);

        // Dismissing by id removes only that overlay, so the bottom one moves to index 1.
        module.dismissOverlay("top", promise = new TestPromise());
        settle();
        assertEquals("resolved", promise.result);
        assertEquals(2, frame.getChildCount());
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) frame.getChildAt(1).getLayoutParams()).gravity);

        module.dismissAllOverlays(promise = new TestPromise());
        settle();
        assertEquals("resolved", promise.result);
        // Only the root content remains.
        assertEquals(1, frame.getChildCount());
    }

    @Test
    public void openPermissionSettings() {
        // The command starts the application details settings screen for this app's package.
        module.openPermissionSettings();
        settle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.fromParts("package", "com.zenvinex", null), intent.getData());
        // The intent must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void popToAndPopToRoot() throws Exception {
        // Four screens a, b, c, d, with d on top.
        setRoot(stack("s", screen("a", "A", ""), screen("b", "B", ""), screen("c", "C", ""), screen("d", "D", "")));
        TestPromise promise = new TestPromise();
        // popTo keeps b and removes every screen above it, so c's fragment is gone from the
        // stack's child fragment manager.
        module.popTo("b", promise);
        settle();
        assertEquals("resolved", promise.result);
        assertEquals("b", top());
        assertNull(root().getChildFragmentManager().findFragmentByTag("c"));
        // An unknown id rejects with the ERROR_NAVIGATION code.
        module.popTo("zz", promise = new TestPromise());
        settle();
        assertEquals("ERROR_NAVIGATION: No Stack Controller", promise.result);

        // popToRoot takes the id of any screen in the stack and returns to its first screen, a,
        // which then cannot be popped.
        module.popToRoot("b", promise = new TestPromise());
        settle();
        assertEquals("resolved", promise.result);
        assertEquals("a", top());
        assertEquals("Pop: Can not pop View Controller", pop("a"));
        module.popToRoot("zz", promise = new TestPromise());
        settle();
        assertEquals("ERROR_NAVIGATION: No Stack Controller", promise.result);

        // in a modal, as push and pop
        showModal(screen("m", "M", ""), null);
        push("m", screen("n", "N", ""));
        push("n", screen("o", "O", ""));
        // Inside a modal holding m, n and o, popToRoot from o returns to the modal's root, m.
        module.popToRoot("o", promise = new TestPromise());
        settle();
        assertEquals("resolved", promise.result);
        assertEquals("m", top());
    }

    @Test
    public void setStackRoot() throws Exception {
        setRoot(stack("s", screen("a", "A", ""), screen("b", "B", "")));
        TestPromise promise = new TestPromise();
        // setStackRoot replaces the whole stack holding b with x alone: a is removed, and x
        // becomes the only screen, which cannot be popped.
        module.setStackRoot("b", map(screen("x", "X", "")), promise);
        settle();
        assertEquals("resolved", promise.result);
        assertEquals("x", top());
        assertNull(root().getChildFragmentManager().findFragmentByTag("a"));
        assertEquals("Pop: Can not pop View Controller", pop("x"));
    }

    /**
     * Sends one back press and runs the work it posts.
     */
    private void back() {
        module.handleBack();
        settle();
    }

    @Test
    public void handleBack() throws Exception {
        ViewGroup frame = activity.findViewById(NavigationRootFragment.ROOT_FRAGMENT_ID);
        setRoot(stack("s", screen("a", "A", ""), screen("b", "B", "")));
        // keep opts out of back-press dismissal; tip keeps the default.
        module.showOverlay("Toast", "keep", map("{\"dismissOnBackPress\":false}"), null);
        module.showOverlay("Tip", "tip", null, null);
        settle();
        View keep = frame.getChildAt(1);
        // The modal's root m blocks the back key through passProps, and n is pushed onto it next.
        showModal(screen("m", "M", "\"passProps\":{\"preventBackKey\":true}"), null);
        push("m", screen("n", "N", ""));

        // Back first pops inside the top modal: n goes and m shows.
        back();
        assertEquals("m", top());
        // m's preventBackKey keeps the modal showing on the next press.
        back();
        assertTrue(((ModalController) activity.getModalStack()).getDialog().isShowing());
        // dismissAllModals accepts a null promise.
        module.dismissAllModals(null);
        showModal(screen("m2", "M2", ""), null);
        // A modal without preventBackKey is dismissed by back.
        back();
        assertNull(activity.getModalStack());

        // With no modal, back dismisses overlays next: tip is removed, and keep stays as child 1.
        back();
        assertEquals(2, frame.getChildCount());
        assertEquals(keep, frame.getChildAt(1));
        // Then the root stack pops b.
        back();
        assertEquals("a", top());
        assertFalse(activity.isFinishing());
        // With one screen and nothing else to close, back finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void handleBackOnTabs() throws Exception {
        setRoot(TABS);
        module.switchToTab(0);
        settle();
        // From tab 0, back returns to tab 1, cart, instead of finishing; the next back on that tab
        // finishes the activity.
        back();
        assertEquals("cart", ((TabController) root()).peek().getComponentId());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
