package mgm.navigation.viewcontrollers;

import mgm.navigation.viewcontrollers.stack.StackControllerInterface;
import mgm.navigation.viewcontrollers.tabs.TabControllerInterface;

/**
 * What every navigation container and screen answers, whether it is a fragment or a dialog.
 */
public interface ViewControllerInterface {

    void componentDidAppear();

    void componentDidDisappear();

    /**
     * True when the back press was used.
     */
    boolean onBackPress();

    /**
     * The stack that holds the given component id, or null.
     */
    StackControllerInterface findStackControllerOf(String componentId);

    StackControllerInterface getStackController();

    TabControllerInterface getTabController();

    void setScreenBackgroundColor(int color);

    void setDefaultBackgroundColor();
}
