/*
 * Serves a list of ViewController fragments to a ViewPager, one page per entry; TabController
 * builds it over its tabs list.
 */
package mgm.navigation.viewcontrollers.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import mgm.navigation.viewcontrollers.ViewController;

public class TabAdapter extends FragmentStatePagerAdapter {

    private List<ViewController> tabs;

    /**
     * Keeps the caller's list reference rather than a copy; a null list gives zero pages and a
     * null getItem.
     */
    public TabAdapter(FragmentManager fm, List<ViewController> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        if (tabs != null) {
            return tabs.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (tabs != null) {
            return tabs.size();
        }
        return 0;
    }
}
