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

    /**
     * Removes the screens above the one with this id; rejects when this stack does not hold it.
     */
    void popTo(String componentId, Promise promise);

    /**
     * Keeps only the first screen.
     */
    void popToRoot(Promise promise);

    /**
     * Replaces every screen with the given one.
     */
    void setStackRoot(ViewController vc, Promise promise);

    void setNavigationBarHidden(boolean hidden);

    void sendStackEvent();

    /**
     * Returns the visible component itself, resolving through nested containers.
     */
    ViewController peek();
}
