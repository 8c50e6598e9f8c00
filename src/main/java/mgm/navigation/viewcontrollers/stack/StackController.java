/*
 * Hosts a navigation stack of child screens as fragments in one container, with an optional React
 * navigation bar drawn over it when the arguments carry a navigationBar bundle. Screens given
 * through setChildren are only recorded until onCreateView, whose prepareStack adds their
 * fragments. Later, push, pop, popTo and removeAll change the IdStack and the fragments in single
 * transactions. Each change of the top is reported to JavaScript by sendStackEvent under the bar's
 * componentId. The static popTo and removeAll take a stack and a fragment manager, so
 * ModalController reuses them, and the inherited isAppeared decides whether push and removeAll
 * send lifecycle calls.
 */
package mgm.navigation.viewcontrollers.stack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.zenvinex.R;

import java.util.Iterator;
import java.util.List;

import mgm.navigation.NavigationActivity;
import mgm.navigation.react.NavigationEvent;
import mgm.navigation.utils.UiThread;
import mgm.navigation.viewcontrollers.ComponentViewController;
import mgm.navigation.viewcontrollers.ViewController;
import mgm.navigation.viewcontrollers.tabs.TabController;
import mgm.navigation.viewcontrollers.tabs.TabControllerInterface;

public class StackController extends ViewController implements StackControllerInterface {
    /**
     * Screens in push order keyed by component id; the top is the visible one, and the bottom is
     * the root that back presses never pop.
     */
    private final IdStack<ViewController> stack = new IdStack<>();
    private int STACK_ID = View.generateViewId();
    private NavigationBarView navigationBarView;

    private FrameLayout stackFrameLayout;
    /**
     * Container color used at creation and restored by setDefaultBackgroundColor after
     * setScreenBackgroundColor changes it.
     */
    private int defaultBackgroundColor = Color.WHITE;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();

        FrameLayout layout = new FrameLayout(activity);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        stackFrameLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams stackFrameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        stackFrameLayout.setLayoutParams(stackFrameLayoutParams);
        stackFrameLayout.setId(STACK_ID);
        stackFrameLayout.setBackgroundColor(defaultBackgroundColor);

        layout.addView(stackFrameLayout);

        // Adds fragments for the children that setChildren recorded before the view existed.
        prepareStack();

        //Create navigationBarView + addView(parentLayout)
        navigationBarView = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            Bundle navigationBarData = bundle.getBundle("navigationBar");
            if (navigationBarData != null) {

                // The bar is built only when the navigationBar bundle names a component; its
                // passProps, or an empty bundle, gain the bar's componentId, the same id under
                // which sendStackEvent reports.
                String componentName = navigationBarData.getString("name");
                if (componentName != null) {
                    Bundle passProps = navigationBarData.getBundle("passProps");
                    if (passProps == null)
                        passProps = new Bundle();

                    String componentId = navigationBarData.getString("componentId");
                    if (componentId != null)
                        passProps.putString("componentId", componentId);

                    navigationBarView = new NavigationBarView(activity, NavigationActivity.getReactInstanceManager(), componentName, passProps);
                    // Added after the stack container, so the FrameLayout draws the bar on top of
                    // the screens.
                    layout.addView(navigationBarView);
                }
            }
        }

        return layout;
    }

    @Override
    public void setChildren(List<ViewController> vcs) {

        // List order becomes push order, so the first controller is the root; prepareStack adds
        // the fragments later.
        for (ViewController vc : vcs) {
            vc.setParentController(this);
            stack.push(vc.getComponentId(), vc);
        }


    }

    @Override
    public void push(ViewController vc, Promise promise) {

        if (vc == null) {
            promise.reject("Push", "Null View Controller");
            return;
        }

        try {
            ViewController curr = stack.peek();
            // The same screen on top is only pushed again when "multiple" is set and the page keys differ
            boolean isAllow = true;
            if (curr != null) {
                String currentComponentName = curr.getComponentName();
                String vcComponentName = vc.getComponentName();
                // Example: with a Home screen on top whose options hold pageKey "a", a new Home
                // screen is pushed when its options hold multiple true and pageKey "b". It is
                // skipped with multiple true and pageKey "a", or with multiple false. With null
                // options it is pushed, since isAllow stays true.
                if (currentComponentName != null && currentComponentName.equals(vcComponentName)) {

                    Bundle currentOptions = curr.getOptions();
                    Bundle options = vc.getOptions();
                    if (options != null) {
                        isAllow = options.getBoolean("multiple", false);
                        if (isAllow) {
                            if (currentOptions != null) {
                                String currentPageKey = currentOptions.getString("pageKey");
                                String pageKey = options.getString("pageKey");
                                if (currentPageKey != null && currentPageKey.equals(pageKey)) {
                                    isAllow = false;
                                }
                            }
                        }
                    }
                }
            }

            // A skipped push still resolves the promise below, so callers cannot tell it apart
            // from a real push.
            if (isAllow) {
                vc.setParentController(this);
                stack.push(vc.getComponentId(), vc);

                // Sent after the stack change and before the fragment commit, so the event carries
                // the new top and size.
                sendStackEvent();

                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // A fragment with this tag that is already attached gets no transaction or
                // lifecycle calls, though it is still pushed onto the stack.
                if (fragmentManager.findFragmentByTag(vc.getComponentId()) == null) {

                    // Adding the new screen and hiding the old one share one transaction with the
                    // forward slide animations.
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left_half).add(STACK_ID, vc, vc.getComponentId()).show(vc);
                    if (curr != null) {
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left_half).hide(curr);
                    }
                    fragmentTransaction.commit();

                    // Lifecycle calls are sent only while this stack is appeared; otherwise
                    // componentDidAppear on the stack later reaches the new top.
                    if (isAppeared) {
                        if (curr != null)
                            curr.componentDidDisappear();
                        // The new top is told it appeared 500 ms later on the UI thread, while the
                        // old top is told at once.
                        UiThread.postDelayed(vc::componentDidAppear, 500);
                    }
                }
            }

            if (promise != null) {
                promise.resolve(null);
            }
        } catch (Throwable ta) {
            // Any failure rejects the promise with the throwable.
            if (promise != null) {
                promise.reject("Push", ta);
            }
        }
    }


    @Override
    public void pop(Promise promise) {

        if (popViewController()) {
            promise.resolve(null);
        } else {
            promise.reject("Pop", "Can not pop View Controller");
        }
    }


    @Override
    public void popTo(String componentId, Promise promise) {
        // The stack event goes out only after a successful pop; an unknown id rejects and leaves
        // the stack unchanged.
        if (popTo(stack, getChildFragmentManager(), componentId)) {
            sendStackEvent();
            promise.resolve(null);
        } else {
            promise.reject("Pop", "Can not pop View Controller");
        }
    }

    /**
     * Removes the screens above the one with this id, which then appears; false when the stack
     * does not hold it. ModalController uses it too.
     */
    public static boolean popTo(IdStack<ViewController> stack, FragmentManager fragmentManager, String componentId) {
        // Example: with stack A, B, C and id A, C and then B are removed in one transaction and A
        // is shown. C is told it disappeared and A that it appeared 500 ms later, while B, already
        // hidden, gets no call.
        ViewController target = stack.get(componentId);
        if (target == null) {
            return false;
        }
        ViewController top = stack.peek();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Set once before the removals, so every operation in the transaction uses the reverse
        // slide.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_half, R.anim.slide_out_right);
        // Compares by reference; the target was found in the stack above, so the loop stops at it.
        while (stack.peek() != target) {
            fragmentTransaction.remove(stack.pop());
        }
        fragmentTransaction.show(target).commit();
        // When the target is already on top, the transaction only shows it and no lifecycle call
        // is made.
        if (top != target) {
            top.componentDidDisappear();
            UiThread.postDelayed(target::componentDidAppear, 500);
        }
        return true;
    }

    @Override
    public void popToRoot(Promise promise) {
        // Passes the first id from the descending iterator, which by the interface contract is the
        // root that popTo keeps.
        popTo(stack.descendingIterator().next(), promise);
    }

    @Override
    public void setStackRoot(ViewController vc, Promise promise) {
        // Empties the stack, so push sees no top, skips the same-screen check and only adds the
        // new root.
        removeAll(stack, getChildFragmentManager(), isAppeared);
        push(vc, promise);
    }

    /**
     * Removes every screen; the visible one disappears when the stack is shown. ModalController
     * uses it too.
     */
    public static void removeAll(IdStack<ViewController> stack, FragmentManager fragmentManager, boolean isAppeared) {
        // Only the top was visible, so it alone is told it disappeared, and only while the owner
        // is appeared; all removals share one transaction with no custom animations.
        ViewController top = stack.peek();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        while (stack.size() > 0) {
            fragmentTransaction.remove(stack.pop());
        }
        fragmentTransaction.commit();
        if (isAppeared && top != null) {
            top.componentDidDisappear();
        }
    }

    private boolean popViewController() {

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {

            int size = stack.size();
            // The root is never popped here, so back on a single-screen stack returns false and
            // falls through to the parent's handling.
            if (size > 1) {

                ViewController vc = stack.pop();

                // Sent right after the pop, so the event carries the new top and size.
                sendStackEvent();

                ViewController newTop = stack.peek();

                // If the popped screen has no attached fragment, the stack still shrinks and true
                // is returned, but no transaction or lifecycle call follows.
                if (fragmentManager.findFragmentByTag(vc.getComponentId()) != null) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_half, R.anim.slide_out_right).remove(vc);
                    if (newTop != null) {
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_half, R.anim.slide_out_right).show(newTop);
                    }
                    fragmentTransaction.commit();

                    // Lifecycle calls are made here whether or not the stack is appeared.
                    vc.componentDidDisappear();
                    if (newTop != null) {
                        UiThread.postDelayed(newTop::componentDidAppear, 500);
                    }
                }

                return true;
            }
        }
        return false;
    }


    private void prepareStack() {

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {

            // Walks the ids in descending-iterator order with one transaction per id and adds only
            // ids without an attached fragment.
            Iterator<String> iterator = stack.descendingIterator();
            while (iterator.hasNext()) {
                String key = iterator.next();

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (fragmentManager.findFragmentByTag(key) == null) {

                    ViewController vc = stack.get(key);
                    if (vc != null) {

                        fragmentTransaction.add(STACK_ID, vc, key).commit();
                    }
                }
            }
        }
    }


    @Override
    public boolean onBackPress() {
        // Pops a screen when more than one is stacked, otherwise defers to ViewController's back
        // handling.
        return popViewController() || super.onBackPress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public StackControllerInterface findStackControllerOf(String componentId) {

        // With no id, a tab or stack controller on top is searched in turn, so the innermost stack
        // is returned. With an id, only screens held directly here match, and any other id gives
        // null.
        if (componentId == null) {
            ViewController peek = stack.peek();
            if (peek != null && (peek instanceof TabController || peek instanceof StackController)) {
                return peek.findStackControllerOf(null);
            } else {
                return this;
            }

        } else if (stack.containsId(componentId)) {
            return this;
        }
        return null;
    }

    @Override
    public void componentDidAppear() {
        // Marks the stack appeared, forwards the call to the top screen and resends the stack
        // event; an empty stack only sets the flag.
        isAppeared = true;

        ViewController peek = stack.peek();
        if (peek != null) {
            peek.componentDidAppear();
            sendStackEvent();
        }
    }

    @Override
    public void componentDidDisappear() {
        isAppeared = false;

        ViewController peek = stack.peek();
        if (peek != null) {
            peek.componentDidDisappear();
        }
    }


    @Override
    public TabControllerInterface getTabController() {
        // A stack has no tabs of its own, so it asks its parent and returns null when there is
        // none.
        if (parentController != null) {
            return parentController.getTabController();
        }
        return null;
    }

    @Override
    public void setScreenBackgroundColor(int color) {
        if (stackFrameLayout != null) {
            stackFrameLayout.setBackgroundColor(color);
        }
    }

    @Override
    public void setDefaultBackgroundColor() {
        if (stackFrameLayout != null) {
            stackFrameLayout.setBackgroundColor(defaultBackgroundColor);
        }
    }

    @Override
    public void setNavigationBarHidden(boolean hidden) {
        if (navigationBarView != null) {
            if (hidden) {
                // Hides only a visible bar, fading its alpha to 0 over 300 ms and then setting it
                // GONE.
                if (navigationBarView.getVisibility() == View.VISIBLE) {
                    navigationBarView.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            navigationBarView.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                // Ends a running fade-out first, whose listener sets GONE, so that the bar shows.
                navigationBarView.animate().cancel();
                // Shows only a bar that is GONE, making it visible and fading its alpha back to 1
                // over 300 ms.
                if (navigationBarView.getVisibility() == View.GONE) {
                    navigationBarView.setVisibility(View.VISIBLE);
                    navigationBarView.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            navigationBarView.setAlpha(1);
                        }
                    });
                }
            }
        }
    }


    @Override
    public void sendStackEvent() {

        // Nothing is sent unless the arguments hold a navigationBar bundle with a componentId and
        // a React context exists.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Bundle navigationBarData = bundle.getBundle("navigationBar");
            if (navigationBarData != null) {
                String componentId = navigationBarData.getString("componentId");
                if (componentId != null) {

                    ReactContext reactContext = NavigationActivity.getReactContext();
                    if (reactContext != null) {
                        // Example: three screens with top id s3 give props holding the top's
                        // passProps plus peekComponentId s3, its name and stackSize 3; an empty
                        // stack sends only componentId.
                        int size = stack.size();

                        Bundle props = null;
                        if (size > 0) {
                            ViewController vc = stack.peek();
                            if (vc != null) {
                                String peekComponentId = vc.getComponentId();
                                String peekComponentName = vc.getComponentName();

                                // A copy of the top screen's passProps, so that the screen's own
                                // bundle keeps its keys.
                                props = vc.getPassProps() != null ? new Bundle(vc.getPassProps()) : new Bundle();
                                if (peekComponentId != null)
                                    props.putString("peekComponentId", peekComponentId);
                                if (peekComponentName != null)
                                    props.putString("peekComponentName", peekComponentName);
                                props.putInt("stackSize", size);
                            }
                        }
                        if (props == null)
                            props = new Bundle();

                        // Put last, so the bar's id replaces any componentId copied from the top
                        // screen's passProps.
                        props.putString("componentId", componentId);

                        NavigationEvent navigationEvent = new NavigationEvent(reactContext);
                        navigationEvent.onStackEvent(props);
                    }

                }
            }
        }

    }

    @Override
    public StackController getStackController() {
        return this;
    }


    @Override
    public ViewController peek() {

        // Follows nested containers down to the visible screen: a tab or stack controller on top
        // answers with its own peek, and a component screen answers itself. Any other type or an
        // empty stack gives null.
        ViewController vc = stack.peek();
        if (vc != null) {
            if (vc instanceof TabController) {
                TabControllerInterface tabController = vc.getTabController();
                if (tabController != null)
                    return tabController.peek();
            } else if (vc instanceof StackController) {
                StackControllerInterface stackController = vc.getStackController();
                if (stackController != null)
                    return stackController.peek();
            } else if (vc instanceof ComponentViewController) {
                return vc;
            }
        }
        return null;
    }
}
