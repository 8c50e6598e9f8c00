package mgm.navigation.viewcontrollers.stack;

import com.facebook.react.bridge.Promise;

import java.util.List;

import mgm.navigation.viewcontrollers.ViewController;
import mgm.navigation.viewcontrollers.ViewControllerInterface;

/**
 * Common contract for plain stacks and modals, so push and pop can work on either.
 */
public interface StackControllerInterface extends ViewControllerInterface {

    void setChildren(List<ViewController> vcs);

    void push(ViewController vc, Promise promise);

    void pop(Promise promise);

    void setNavigationBarHidden(boolean hidden);

    void sendStackEvent();

    /**
     * Returns the visible component itself, resolving through nested containers.
     */
    ViewController peek();
}
