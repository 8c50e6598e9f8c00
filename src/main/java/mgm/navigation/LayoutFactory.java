/*
 * Turns a tree of LayoutNode descriptions into a matching tree of view controllers. create
 * dispatches on the node type and recurses through the children, so stacks and tab controllers are
 * built bottom-up and receive finished child controllers. Each controller then reads its own
 * settings from its node through extractData. For tabs, every child gets the tab controller as its
 * parent before the tabs are set.
 */
package mgm.navigation;

import android.app.Activity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;

import java.util.ArrayList;
import java.util.List;

import mgm.navigation.params.LayoutNode;
import mgm.navigation.utils.TypefaceLoader;
import mgm.navigation.viewcontrollers.ComponentViewController;
import mgm.navigation.viewcontrollers.ViewController;
import mgm.navigation.viewcontrollers.stack.StackController;
import mgm.navigation.viewcontrollers.tabs.TabController;

public class LayoutFactory {
    private final Activity activity;
    private final ReactInstanceManager reactInstanceManager;
    private final TypefaceLoader typefaceLoader;

    public LayoutFactory(Activity activity, ReactInstanceManager reactInstanceManager) {
        this.activity = activity;
        this.reactInstanceManager = reactInstanceManager;
        this.typefaceLoader = new TypefaceLoader(activity);
    }

    /**
     * An unknown type throws IllegalArgumentException, and the exception also aborts the build of
     * every enclosing stack or tab controller.
     */
    public ViewController create(LayoutNode node) {
        switch (node.type) {
            case component: return createComponent(node);
            case stack: return createStack(node);
            case tabs: return createTabController(node);
            default:
                throw new IllegalArgumentException("Invalid node type: " + node.type);
        }
    }

    private ViewController createComponent(LayoutNode node) {
        ComponentViewController component = new ComponentViewController();

        component.extractData(node);
        return component;
    }

    private ViewController createStack(LayoutNode node) {
        StackController stackController = new StackController();
        // Children are attached before extractData, so the stack reads its data with its children
        // already in place.
        stackController.setChildren(createChildren(node.children));
        stackController.extractData(node);
        return stackController;
    }

    private List<ViewController> createChildren(List<LayoutNode> children) {
        List<ViewController> result = new ArrayList<>();
        for (LayoutNode node : children) {
            result.add(create(node));
        }
        return result;
    }

    /**
     * Builds each child and pushes it onto the stack in list order, passing the same promise to
     * every push.
     */
    private void addChildrenToStack(List<LayoutNode> children, StackController stack, Promise promise) {
        for (LayoutNode node : children) {
            stack.push(create(node), promise);
        }
    }

    private ViewController createTabController(LayoutNode node) {
        List<ViewController> children = new ArrayList<>();
        TabController controller = new TabController();
        // Index order keeps the tab order equal to the child order in the node. An empty list
        // gives a tab controller with no tabs, and a null list throws.
        for (int i = 0; i < node.children.size(); i++) {
            ViewController tab = create(node.children.get(i));
            tab.setParentController(controller);
            children.add(tab);
        }
        // Unlike stacks, tabs read their data before the children are set.
        controller.extractData(node);
        controller.setTabs(children);
        return controller;
    }

}
