/*
 * Tab operations TabController implements: hiding the tab bar, installing tab controllers and
 * finding the innermost visible controller.
 */
package mgm.navigation.viewcontrollers.tabs;

import java.util.List;

import mgm.navigation.viewcontrollers.ViewController;
import mgm.navigation.viewcontrollers.ViewControllerInterface;

public interface TabControllerInterface extends ViewControllerInterface {

    void setTabBarHidden(boolean hide);

    void setTabs(List<ViewController> tabs);

    ViewController peek();
}
