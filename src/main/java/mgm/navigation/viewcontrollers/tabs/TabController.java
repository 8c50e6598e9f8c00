/*
 * Builds a full-screen FrameLayout holding a ViewPager of tab ViewControllers, fed by TabAdapter,
 * with an optional tab bar view added over it. Page changes flow from the pager into
 * onPageSelected, which syncs the React tab bar through RCTTabBarView.setTabIndex, moves
 * disappear/appear callbacks from the old tab to the new one, and reports the new index to
 * JavaScript. The static viewPager is shared with RCTTabBarView, whose tab taps move it through
 * the static switchToTab. setTabs may run before or after the controller appears; tabSettled and
 * isAppeared together make sure the current tab gets componentDidAppear once both have happened.
 */
package mgm.navigation.viewcontrollers.tabs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;

import java.util.List;

import mgm.navigation.NavigationActivity;
import mgm.navigation.react.NavigationEvent;
import mgm.navigation.utils.UiThread;
import mgm.navigation.viewcontrollers.ComponentViewController;
import mgm.navigation.viewcontrollers.ViewController;
import mgm.navigation.viewcontrollers.stack.StackController;
import mgm.navigation.viewcontrollers.stack.StackControllerInterface;
import mgm.navigation.views.tabs.RCTTabBarView;

/**
 * Hosts the tab screens in a ViewPager, with an optional tab bar on top.
 */
public class TabController extends ViewController implements ViewPager.OnPageChangeListener, TabControllerInterface {

    public static TabController rootTabController;
    /**
     * Static so the tab bar manager and the static switchToTab can reach the pager; a second
     * TabController replaces it. Each controller's own methods use its own pager.
     */
    protected static ViewPager viewPager;
    /**
     * This controller's own pager; it is the same object as the static viewPager until another
     * TabController creates its view.
     */
    private ViewPager pager;
    private TabBarView tabBarView;

    protected TabAdapter tabAdapter;

    /**
     * tabs, controlled by ViewPager
     */
    protected List<ViewController> tabs;
    /**
     * Index of the shown tab: starts at initialIndex, then follows onPageSelected and restored
     * state; checked against tabs.size() before every use.
     */
    protected int currentPageIndex = 0;
    /**
     * Taken from the "initialIndex" argument; back presses return to this tab.
     */
    protected int initialIndex = 0;

    private int defaultBackgroundColor = Color.WHITE;

    /**
     * Becomes true on the first non-empty setTabs; until then componentDidAppear only records
     * isAppeared.
     */
    private boolean tabSettled = false;
    private boolean isAppeared = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Arguments are optional: without them the first tab is shown and no tab bar is built.
        Bundle data = getArguments();
        if (data != null) {
            initialIndex = data.getInt("initialIndex", 0);
            currentPageIndex = initialIndex;
        }

        FragmentActivity activity = getActivity();
        FrameLayout layout = new FrameLayout(activity);
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        viewPager = pager = new ViewPager(activity);
        // Keeps up to five pages on each side of the current one alive, so switching between
        // nearby tabs does not recreate their views.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setBackgroundColor(defaultBackgroundColor);
        // Fragment pager adapters add each page fragment into the pager by its view id, so the
        // pager needs a unique id.
        viewPager.setId(View.generateViewId());

        // The adapter keeps the list reference current at this moment, so tabs must be set before
        // the view is created for the pager to show them.
        tabAdapter = new TabAdapter(getFragmentManager(), tabs);

        viewPager.setAdapter(tabAdapter);
        viewPager.addOnPageChangeListener(this);
        // Runs after the listener is attached, so the starting page goes through the same
        // onPageSelected handling as later changes.
        viewPager.setCurrentItem(currentPageIndex);

        ViewPager.LayoutParams viewPagerParams = new ViewPager.LayoutParams();

        viewPager.setLayoutParams(viewPagerParams);
        layout.addView(viewPager);

        // The bar is built only when arguments carry a "tabBar" bundle with a "name"; it is added
        // after the pager, so the FrameLayout draws it on top.
        tabBarView = null;
        if (data != null) {
            Bundle tabBarData = data.getBundle("tabBar");
            if (tabBarData != null) {
                String componentName = tabBarData.getString("name");
                if (componentName != null) {
                    Bundle props = tabBarData.getBundle("passProps");
                    tabBarView = new TabBarView(activity, NavigationActivity.getReactInstanceManager(), componentName, props);
                    layout.addView(tabBarView);
                }
            }
        }
        // The lambda reads currentPageIndex when it runs 200 ms later, so a page chosen in between
        // is what JavaScript receives.
        UiThread.postDelayed(() -> emitChangeTabEvent(currentPageIndex), 200L);
        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPageIndex", currentPageIndex);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key falls back to initialIndex; the pager is moved only if the view
            // already exists.
            currentPageIndex = savedInstanceState.getInt("currentPageIndex", initialIndex);
            if (pager != null) {
                pager.setCurrentItem(currentPageIndex);
            }
        }
    }

    @Override
    public void setTabs(List<ViewController> tabs) {
        this.tabs = tabs;
        // An empty list leaves tabSettled false, so a later non-empty call can still notify the
        // current tab; a null list throws here.
        if (this.tabs.size() > 0) {
            // If this controller already appeared before its tabs were set, notify the current tab now.
            if (!tabSettled && isAppeared) {
                appearCurrentTab();
            }
            tabSettled = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the React tab bar in step when the page changes by swipe or back press.
        RCTTabBarView.setTabIndex(position);

        // The old tab is told it disappeared before the index moves, then the new one appears; for
        // example from tab 0 to 2, tab 0 gets componentDidDisappear and tab 2 componentDidAppear.
        // These calls also leave isAppeared true.
        componentDidDisappear();
        currentPageIndex = position;
        componentDidAppear();

        emitChangeTabEvent(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void emitChangeTabEvent(int tabIndex) {
        ReactContext reactContext = NavigationActivity.getReactContext();
        // With no React context yet, the change is not reported at all.
        if (reactContext != null) {
            new NavigationEvent(reactContext).onTabDidSelected(tabIndex);
        }
    }

    @Override
    public boolean onBackPress() {
        // Back returns to the initial tab when the current tab does not consume it; on the initial
        // tab the press is left unhandled, so that the activity's default back runs.
        if (tabs != null
                && currentPageIndex < tabs.size()
                && !tabs.get(currentPageIndex).onBackPress()) {
            // Example with initialIndex 0: on tab 2 an unconsumed press animates to tab 0 and
            // returns true; the next press on tab 0 returns false.
            if (currentPageIndex != initialIndex) {
                switchToTab(initialIndex, true);
            } else {
                return false;
            }
        }
        // Also reached when tabs is null, the index is out of range, or the current tab handled
        // the press.
        return true;
    }

    @Override
    public StackControllerInterface findStackControllerOf(String viewId) {
        // If the current index is out of range, no tab is searched and null is returned.
        if (this.currentPageIndex >= 0 && this.tabs != null && this.currentPageIndex < this.tabs.size()) {
            // Search the current tab first
            StackControllerInterface sci = this.tabs.get(this.currentPageIndex).findStackControllerOf(viewId);
            if (sci != null) return sci;

            // Then the remaining tabs
            int size = this.tabs.size();
            for (int i = 0; i < size; i++) {
                if (i != this.currentPageIndex) {
                    sci = this.tabs.get(i).findStackControllerOf(viewId);
                    if (sci != null) return sci;
                }
            }
        }

        return null;
    }

    /**
     * Moves this controller's own pager; the resulting onPageSelected does the appear/disappear
     * and event work.
     */
    public void switchToTab(int index, boolean animate) {
        if (pager != null) {
            pager.setCurrentItem(index, animate);
        }
    }

    /**
     * Moves whichever pager was created last, always animated; used by RCTTabBarView, which has no
     * reference to a controller.
     */
    public static void switchToTab(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void componentDidAppear() {
        // Recorded even before tabs exist, so setTabs can forward the appearance later.
        isAppeared = true;
        if (tabSettled) {
            appearCurrentTab();
        }
    }

    @Override
    public void componentDidDisappear() {
        isAppeared = false;
        if (this.currentPageIndex >= 0 && this.tabs != null && this.currentPageIndex < this.tabs.size()) {
            ViewController tab = this.tabs.get(this.currentPageIndex);
            if (tab != null) {
                tab.componentDidDisappear();
            }
        }
    }

    private void appearCurrentTab() {
        if (this.currentPageIndex >= 0 && this.tabs != null && this.currentPageIndex < this.tabs.size()) {
            ViewController tab = this.tabs.get(this.currentPageIndex);
            if (tab != null) {
                tab.componentDidAppear();
            }
        }
    }

    @Override
    public StackControllerInterface getStackController() {
        // Tabs are not searched here; only an enclosing controller can supply a stack, otherwise
        // null.
        if (parentController != null) {
            return parentController.getStackController();
        }
        return null;
    }

    @Override
    public void setTabBarHidden(boolean hide) {
        if (tabBarView != null) {
            if (hide) {
                // A bar that is already GONE or INVISIBLE is left as is; a visible one fades to
                // alpha 0 over 300 ms and is set GONE when the fade ends.
                if (tabBarView.getVisibility() == View.VISIBLE) {
                    tabBarView.animate()
                            .alpha(0F)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    tabBarView.setVisibility(View.GONE);
                                }
                            });
                }
            } else {
                // Ends a running fade-out first, whose listener sets GONE, so that the bar shows.
                tabBarView.animate().cancel();
                // Only a GONE bar is faded back in; the end listener pins alpha at 1.
                if (tabBarView.getVisibility() == View.GONE) {
                    tabBarView.setVisibility(View.VISIBLE);
                    tabBarView.animate()
                            .alpha(1F)
                            .setDuration(300)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    tabBarView.setAlpha(1F);
                                }
                            });
                }
            }
        }
    }

    public boolean isTabBarHidden() {
        // A missing bar counts as hidden, as does an INVISIBLE one.
        return tabBarView == null || tabBarView.getVisibility() != View.VISIBLE;
    }

    @Override
    public void setScreenBackgroundColor(int color) {
        if (pager != null) {
            pager.setBackgroundColor(color);
        }
    }

    @Override
    public void setDefaultBackgroundColor() {
        if (pager != null) {
            pager.setBackgroundColor(defaultBackgroundColor);
        }
    }

    @Override
    public ViewController peek() {
        // Finds the innermost visible controller: a nested TabController recurses through its own
        // peek, a StackController gives its top, and a plain ComponentViewController is returned
        // itself. Any other type, a null tab or an out-of-range index gives null.
        if (currentPageIndex >= 0 && tabs != null && currentPageIndex < tabs.size()) {
            ViewController currentTab = tabs.get(currentPageIndex);
            if (currentTab != null) {
                if (currentTab instanceof TabController) {
                    TabControllerInterface tabController = currentTab.getTabController();
                    if (tabController != null) {
                        return tabController.peek();
                    }
                } else if (currentTab instanceof StackController) {
                    StackControllerInterface stackController = currentTab.getStackController();
                    if (stackController != null) {
                        return stackController.peek();
                    }
                } else if (currentTab instanceof ComponentViewController) {
                    return currentTab;
                }
            }
        }
        return null;
    }

    /**
     * Returns the pager of the last TabController that created its view, or null before any has.
     */
    public static ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public TabControllerInterface getTabController() {
        // Returning itself lets an enclosing TabController's peek recurse into this one.
        return this;
    }
}
