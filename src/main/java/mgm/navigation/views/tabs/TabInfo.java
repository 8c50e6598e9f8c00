/*
 * One tab bar item as read from the items prop.
 */
package mgm.navigation.views.tabs;

import android.graphics.drawable.Drawable;

public class TabInfo {
    public CharSequence title;
    public CharSequence badgeText;
    public Drawable icon;
}
