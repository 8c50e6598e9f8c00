/*
 * React Native view manager that renders a TabLayout tab bar and keeps it in step with
 * TabController's pager. createViewInstance builds the layout, seeds the selected index from
 * TabController.getViewPager() and sends tab taps to TabController.switchToTab, while reselecting
 * a tab only reports an event to JavaScript. The items prop turns a JS array into TabInfo records
 * and builds one custom tab view per item; the color props retint icons from the tab text color
 * list. Page changes made in the pager come back through the static setTabIndex, which selects the
 * matching tab on the latest instance.
 */
package mgm.navigation.views.tabs;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.zenvinex.R;

import java.util.ArrayList;
import java.util.List;

import mgm.navigation.react.NavigationEvent;
import mgm.navigation.utils.ImageLoader;
import mgm.navigation.utils.UiUtils;
import mgm.navigation.viewcontrollers.tabs.TabController;

public class RCTTabBarView extends SimpleViewManager<TabLayout> {
    private static final String REACT_CLASS = "RCTTabBarView";

    private List<TabInfo> tabInfos;

    private ReactContext context;
    /**
     * The most recently created TabLayout; setIndex selects tabs only on this one.
     */
    private TabLayout tabLayout;
    /**
     * Loaded from resources when a view is created and used to tint badge backgrounds.
     */
    private ColorStateList badgeBackgroundColors;

    /**
     * Holds the last created manager so TabController can reach it through setTabIndex; with several bars
     * only the latest is updated.
     */
    private static RCTTabBarView instance;

    /**
     * Both colors are kept so each color prop can pass the pair to setTabTextColors.
     */
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.WHITE;
    /**
     * -1 means no tab chosen yet; createTabs adds the tab at this index as selected.
     */
    private int currentTabIndex = -1;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected TabLayout createViewInstance(ThemedReactContext reactContext) {
        // The context is reused for dp conversion, icon loading, inflating tab views and events.
        context = reactContext;
        badgeBackgroundColors = ContextCompat.getColorStateList(context, R.color.badge_color);

        instance = this;
        tabLayout = new TabLayout(reactContext);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        // Seeding from the pager makes the first tabs added match the page already shown.
        ViewPager viewPager = TabController.getViewPager();
        if (viewPager != null) {
            currentTabIndex = viewPager.getCurrentItem();
        }

        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Recorded before moving the pager so the callback chain stops: tapping tab 2 sets
                // 2, the pager fires onPageSelected(2), setTabIndex(2) reaches setIndex, which
                // sees 2 == 2 and does nothing.
                currentTabIndex = tab.getPosition();
                TabController.switchToTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                // Dont call TabController.switchToTab(tab.getPosition()) here
                if (context != null) {
                    new NavigationEvent(context).onTabReSelected(tabIndex);
                }
            }
        };
        tabLayout.addOnTabSelectedListener(listener);
        return tabLayout;
    }

    @ReactProp(name = "backgroundColor")
    public void setTabBackgroundColor(TabLayout root, int color) {
        root.setBackgroundColor(color);
    }

    @ReactProp(name = "indicatorColor")
    public void setIndicatorColor(TabLayout root, int color) {
        root.setSelectedTabIndicatorColor(color);
    }

    @ReactProp(name = "indicatorHeight")
    public void setIndicatorHeight(TabLayout root, float height) {
        // Positive values are taken as dp and converted to pixels; if the conversion throws, the
        // raw value is used, and zero or negative values pass unchanged before truncation to int.
        if (height > 0) {
            try {
                height = UiUtils.dpToPx(context, height);
            } catch (Throwable ignored) {
            }
        }
        root.setSelectedTabIndicatorHeight((int) height);
    }

    @ReactProp(name = "activeColor")
    public void setTabActiveColor(TabLayout root, int color) {
        selectedColor = color;
        root.setTabTextColors(normalColor, selectedColor);
        // Icons take their tint from the tab text color list, so they are retinted after it
        // changes.
        changeTintList(root);
    }

    @ReactProp(name = "inactiveColor")
    public void setTabInactiveColor(TabLayout root, int color) {
        normalColor = color;
        root.setTabTextColors(normalColor, selectedColor);
        changeTintList(root);
    }

    @ReactProp(name = "badgeBackgroundColor")
    public void setBadgeBackgroundColor(TabLayout root, int color) {
        // TODO: not implement yet
    }

    @ReactProp(name = "badgeTextColor")
    public void setBadgeTextColor(TabLayout root, int color) {
        // TODO: not implement yet
    }

    @ReactProp(name = "showTitle")
    public void setShowTitle(TabLayout root, boolean value) {
        // TODO: not implement yet
    }

    private void setIndex(int index) {
        // Skipping an equal index stops a selection that came from the bar from being reapplied;
        // the index is stored even when that tab does not exist yet, so createTabs later adds it
        // selected.
        if (this.currentTabIndex != index) {
            if (tabLayout != null) {
                TabLayout.Tab tab = tabLayout.getTabAt(index);
                if (tab != null) {
                    // Selecting fires onTabSelected, which moves the pager; the pager is already
                    // on that page.
                    tab.select();
                }
            }
            this.currentTabIndex = index;
        }
    }

    @ReactProp(name = "items")
    public void setItems(TabLayout root, ReadableArray tabs) {
        // A null array leaves the existing tabs untouched; missing keys leave the matching TabInfo
        // field null.
        if (tabs != null) {
            tabInfos = new ArrayList<>(tabs.size());

            for (int i = 0, size = tabs.size(); i < size; i++) {
                ReadableMap item = tabs.getMap(i);
                TabInfo tabInfo = new TabInfo();
                if (item.hasKey("title")) {
                    tabInfo.title = item.getString("title");
                }
                if (item.hasKey("icon")) {
                    tabInfo.icon = ImageLoader.getDrawable(context, item.getString("icon"));
                }
                if (item.hasKey("badgeText")) {
                    tabInfo.badgeText = item.getString("badgeText");
                }
                tabInfos.add(tabInfo);
            }
            createTabs(root);
        }
    }

    private void changeTintList(TabLayout root) {
        // Does nothing before any tab exists; createTabs tints icons itself when the tabs are
        // built.
        if (root != null && root.getTabCount() > 0) {
            for (int i = 0, size = tabInfos.size(); i < size; i++) {
                TabLayout.Tab tab = root.getTabAt(i);
                if (tab != null) {
                    Drawable icon = tab.getIcon();
                    if (icon != null) {
                        DrawableCompat.setTintList(icon, root.getTabTextColors());
                    }
                }
            }
        }
    }

    private void createTabs(TabLayout root) {
        if (tabInfos != null) {
            // A changed item count rebuilds every tab; with the same count, existing tabs are
            // reused and only their icon and badge are refreshed. For example, 3 tabs then 4 items
            // removes all and adds 4, and 4 more items with a new badge reuses them.
            if (root.getTabCount() != tabInfos.size()) {
                root.removeAllTabs();
            }
            for (int i = 0, size = tabInfos.size(); i < size; i++) {
                TabLayout.Tab tab = root.getTabAt(i);
                if (tab == null) {
                    tab = root.newTab();
                    // createCustomTabView reuses the view inflated here, so rebuilt tabs keep one
                    // item view each.
                    tab.setCustomView(R.layout.tab_bar_item);
                    boolean selected = i == currentTabIndex;
                    root.addTab(tab, selected);
                }
                TabInfo tabInfo = tabInfos.get(i);

                Drawable icon = tabInfo.icon;
                if (icon != null) {
                    DrawableCompat.setTintList(icon, root.getTabTextColors());
                    tab.setIcon(icon);
                }

                View tabCustomView = createCustomTabView(tab, tabInfo.badgeText);
                tab.setCustomView(tabCustomView);
            }
        }
    }

    /**
     * Reads the icon from the tab, so createTabs must set it before calling here; a null badge
     * makes the badge INVISIBLE, keeping its space in the layout.
     */
    private View createCustomTabView(TabLayout.Tab tab, CharSequence badgeText) {
        View contentView = tab.getCustomView();
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.tab_bar_item, null, false);
        }
        ImageView imageView = contentView.findViewById(R.id.tab_icon);

        Drawable icon = tab.getIcon();
        if (icon != null) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        imageView.setImageDrawable(icon);

        TextView textView = contentView.findViewById(R.id.tab_badge_text);
        if (badgeText == null) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            DrawableCompat.setTintList(textView.getBackground(), badgeBackgroundColors);

            textView.setText(badgeText);
            textView.setVisibility(View.VISIBLE);
        }
        TransitionManager.beginDelayedTransition((ViewGroup) contentView);
        return contentView;
    }


    /**
     * Called from TabController.onPageSelected; ignored before any bar view has been created.
     */
    public static void setTabIndex(int index) {
        if (instance != null) {
            instance.setIndex(index);
        }
    }
}
