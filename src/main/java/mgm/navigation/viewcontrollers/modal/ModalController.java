/*
 * Shows a stack of screens inside a full-screen dialog fragment, keeping each screen as a child
 * fragment in one FrameLayout and its order in an IdStack keyed by component id. Push and pop add,
 * hide, show and remove those fragments in single transactions and tell the old and new top
 * screens that they disappeared or appeared. Push sends these calls only while isAppeared is set;
 * onResume sets it and onPause clears it. The transition argument picks the dialog theme and, for
 * light-box, a transparent full-screen window that onDestroy restores. Popping the last screen
 * goes through NavigationActivity to dismiss, and back keys go to the React gateway.
 */
package mgm.navigation.viewcontrollers.modal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Promise;
import com.zenvinex.R;

import java.util.Iterator;
import java.util.List;

import mgm.navigation.NavigationActivity;
import mgm.navigation.NavigationApplication;
import mgm.navigation.react.ReactGateway;
import mgm.navigation.utils.StringUtils;
import mgm.navigation.utils.UiThread;
import mgm.navigation.viewcontrollers.ComponentViewController;
import mgm.navigation.viewcontrollers.ViewController;
import mgm.navigation.viewcontrollers.stack.IdStack;
import mgm.navigation.viewcontrollers.stack.StackController;
import mgm.navigation.viewcontrollers.stack.StackControllerInterface;
import mgm.navigation.viewcontrollers.tabs.TabController;
import mgm.navigation.viewcontrollers.tabs.TabControllerInterface;

public class ModalController extends DialogFragment implements StackControllerInterface {

    /**
     * Static and shared by all instances; each new instance increments it before building its tag,
     * so the first modal is tagged Modal2 and the next Modal3.
     */
    static int modalCount = 1;

    private FrameLayout stackFrameLayout;
    /**
     * Screens in push order keyed by component id; the top is the visible screen and the one that
     * receives appear and disappear calls.
     */
    private final IdStack<ViewController> stack = new IdStack<>();
    /**
     * Generated per instance, so that child fragment transactions in push, pop and prepareStack
     * target this modal's own container.
     */
    private int STACK_ID = View.generateViewId();
    /**
     * Set and cleared by componentDidAppear and componentDidDisappear; push reads it to decide
     * whether to send lifecycle calls, and setStackRoot passes it on to removeAll.
     */
    protected boolean isAppeared = false;
    /**
     * Read back through getModalTag(); every instance gets a distinct tag from modalCount.
     */
    private String modalTag = "Modal" + ++modalCount;
    /**
     * Set only in onCreateView for the light-box transition, so that onDestroy knows to undo the
     * window flags.
     */
    private boolean isLightBox = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // Not cancelable, so the dialog does not close by itself on back or an outside touch; back
        // presses reach the key listener added in onResume instead.
        setCancelable(false);

        FrameLayout layout = new FrameLayout(activity);
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


        // Transparent container that holds the child screen fragments and fills the outer layout.
        stackFrameLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams stackFrameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        stackFrameLayout.setLayoutParams(stackFrameLayoutParams);
        stackFrameLayout.setId(STACK_ID);
        stackFrameLayout.setBackgroundColor(Color.TRANSPARENT);

        layout.addView(stackFrameLayout);


        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            Window window = dialog.getWindow();
            if (window != null) {
                Bundle bundle = getArguments();
                // A light-box transition makes the window full-screen with a transparent
                // background, so whatever lies beneath shows through; other values leave the
                // window as the theme sets it.
                String transition = bundle.getString("transition");
                if (transition != null) {
                    if (StringUtils.isEqual(transition,"light-box")) {
                        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        }
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        isLightBox = true;
                    }
                }

            }
        }

        // Adds fragments for any screens already stacked before the view existed; the outer
        // layout, not the stack container, is the view returned.
        prepareStack();
        return layout;
    }

    @Override
    public int getTheme() {
        // The arguments are read without a null check, so they must be set before the dialog is
        // shown. "fade" and "light-box" both map to the fade theme, and a missing or any other
        // transition maps to the slide-up theme.
        Bundle bundle = getArguments();
        String transition = bundle.getString("transition");
        if (transition != null) {
            boolean isFade = StringUtils.isEqual(transition, "fade");
            if (isFade || StringUtils.isEqual(transition,"light-box"))
                return R.style.FadeDialogTheme;
        }
        return R.style.SlideUpDialogTheme;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart, which shows the dialog, and stretches the window to match its
        // parent in both directions so that the modal covers the screen.
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void push(ViewController vc, Promise promise) {

        if (vc == null) {
            promise.reject("Push", "Null View Controller");
            return;
        }

        try {
            // The previous top is read before the push, so that it can be hidden and told it
            // disappeared.
            ViewController curr = stack.peek();
            // Unlike StackController.push, there is no same-screen check and no parent is set; the
            // id serves both as the stack key and as the fragment tag.
            stack.push(vc.getComponentId(), vc);

            FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager != null) {

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // If a fragment with this tag is already attached, no transaction or lifecycle
                // call is made, though the stack entry is added and the promise still resolves.
                if (fragmentManager.findFragmentByTag(vc.getComponentId()) == null) {

                    // One transaction adds and shows the new screen and hides the old one, so both
                    // animate together.
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left_half).add(STACK_ID, vc, vc.getComponentId()).show(vc);
                    if (curr != null) {
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left_half).hide(curr);
                    }
                    fragmentTransaction.commit();

                    // While the modal is not shown, no calls are made here; componentDidAppear on
                    // resume later reaches the new top.
                    if (isAppeared) {
                        if (curr != null)
                            curr.componentDidDisappear();
                        // The new top is told it appeared 500 ms later on the UI thread, while the
                        // old top is told at once.
                        UiThread.postDelayed(vc::componentDidAppear, 500);
                    }
                }

                if (promise != null) {
                    promise.resolve(null);
                }
            }
        } catch (Throwable ta) {
            // Any failure while pushing rejects the promise with that throwable.
            if (promise != null) {
                promise.reject("Push", ta);
            }
        }

    }

    @Override
    public void pop(Promise promise) {
        // Resolves when popViewController reports a pop or a dismissal; a blocked last screen or a
        // thrown error rejects.
        if (popViewController()) {
            promise.resolve(null);
        } else {
            promise.reject("Pop", "Can not pop View Controller");
        }
    }

    @Override
    public void popTo(String componentId, Promise promise) {
        // The static helper does the transaction and lifecycle steps; no stack event follows
        // because this class's sendStackEvent does nothing.
        if (StackController.popTo(stack, getChildFragmentManager(), componentId)) {
            promise.resolve(null);
        } else {
            promise.reject("Pop", "Can not pop View Controller");
        }
    }

    @Override
    public void popToRoot(Promise promise) {
        // Passes the first id from the stack's descending iterator as the target; by the interface
        // contract that is the first screen, which popTo then keeps.
        popTo(stack.descendingIterator().next(), promise);
    }

    @Override
    public void setStackRoot(ViewController vc, Promise promise) {
        // Empties the stack first, so push finds no current top and only adds the new screen.
        StackController.removeAll(stack, getChildFragmentManager(), isAppeared);
        push(vc, promise);
    }

    public boolean popViewController() {
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager != null) {
                int size = stack.size();
                if (size == 1) {
                    // Popping the last screen dismisses the modal unless it asks to block the back key
                    ViewController peek = stack.peek();
                    if (peek != null) {
                        Bundle passProps = peek.getPassProps();
                        // Example: passProps holding preventBackKey true make this return false,
                        // so pop rejects and the modal stays; absent passProps count as false.
                        boolean preventBackKey = (passProps != null) && passProps.getBoolean("preventBackKey", false);
                        if (preventBackKey)
                            return false;
                        // Through the activity, so that its modal stack drops this modal and the
                        // root appears again once none is left.
                        ((NavigationActivity) getActivity()).dismissModal(null, null);
                        return true;
                    }
                    return false;
                } else if (size > 1) {
                    // The popped screen leaves the stack even when no fragment with its tag is
                    // found, and then no transaction or lifecycle call is made.
                    ViewController vc = stack.pop();
                    ViewController newTop = stack.peek();

                    if (fragmentManager.findFragmentByTag(vc.getComponentId()) != null) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Removing the popped screen and showing the one beneath share one
                        // transaction with the reverse slide animations.
                        fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_half, R.anim.slide_out_right).remove(vc);
                        if (newTop != null) {
                            fragmentTransaction.setCustomAnimations(R.anim.slide_in_left_half, R.anim.slide_out_right).show(newTop);
                        }
                        fragmentTransaction.commit();

                        // Unlike in push, these calls are made whether or not the modal is
                        // appeared.
                        vc.componentDidDisappear();
                        if (newTop != null) {
                            UiThread.postDelayed(newTop::componentDidAppear, 500);
                        }
                    }
                    return true;
                }
            }
            // Reached with an empty stack, so the modal is dismissed.
            dismiss();
            return true;
        } catch (Throwable ta) {

        }
        // Any thrown error is swallowed and reported as false, so pop rejects.
        return false;
    }

    private void prepareStack() {

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {

            // Builds one transaction per id and adds only ids without an attached fragment, so
            // screens whose fragments already exist are not added twice.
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
    public void onDestroy() {

        // Undoes the window flags and background that onCreateView set for light-box before the
        // fragment is destroyed; errors here are ignored.
        if (isLightBox) {
            try {
                Dialog dialog = getDialog();
                if (dialog != null) {
                    Window window = dialog.getWindow();
                    if (window != null) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        }
                        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                    }
                }
            } catch (Throwable ta) {

            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the modal appeared and passes the appear call on to the top screen; onPause
        // reverses this.
        componentDidAppear();
        try {
            Dialog dialog = getDialog();
            if (dialog != null) {
                // Set again on every resume, replacing the dialog's earlier key listener.
                dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    // Only the key-up of back is handled; key-down and other keys return false and
                    // go on to the dialog's usual handling.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return onBackPress();
                        }
                    }
                    return false;
                });
            }
        } catch (Throwable ta) {

        }
    }

    @Override
    public boolean onBackPress() {
        // Back always goes to the React side through the gateway and is reported as handled, so
        // the dialog itself never reacts to it.
        getReactGateway().onBackPressed();
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        componentDidDisappear();
    }

    @Override
    public void componentDidAppear() {
        isAppeared = true;

        ViewController peek = stack.peek();
        if (peek != null) {
            peek.componentDidAppear();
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

    public String getModalTag() {
        return modalTag;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            // Hides the soft keyboard of the focused view before the dialog goes away; with no
            // focused view or activity the thrown exception is ignored and dismissal continues.
            Activity activity = getActivity();
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception ignored) { }
        super.onDismiss(dialog);
    }


    @Override
    public StackControllerInterface getStackController() {
        return this;
    }

    /**
     * Returns this modal for any id, including ids it does not hold.
     */
    @Override
    public StackControllerInterface findStackControllerOf(String componentId) {
        return this;
    }

    public ReactGateway getReactGateway() {
        // Reaches the gateway through the activity's application, which must be a
        // NavigationApplication.
        return app().getReactGateway();
    }

    private NavigationApplication app() {
        return (NavigationApplication) getActivity().getApplication();
    }

    @Override
    public ViewController peek() {
        // Resolves to the visible leaf screen: a tab or stack controller on top is asked for its
        // own peek, and a component screen is returned as it is. Any other type, an empty stack or
        // a missing nested controller gives null.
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

    /**
     * Background and navigation bar calls have no effect on a modal.
     */
    @Override
    public void setDefaultBackgroundColor() {

    }

    @Override
    public void setScreenBackgroundColor(int color) {

    }

    /**
     * A modal holds no tabs of its own, so there is no tab controller.
     */
    @Override
    public TabControllerInterface getTabController() {
        return null;
    }

    @Override
    public void setNavigationBarHidden(boolean hidden) {

    }

    @Override
    public void sendStackEvent() {

    }



    /**
     * Children are not set in bulk; screens enter only through push.
     */
    @Override
    public void setChildren(List<ViewController> vcs) {

    }
}
