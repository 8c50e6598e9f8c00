/*
 * Hosts the app's root ViewController: it inflates the root navigation layout with an optional
 * splash screen chosen by its arguments, swaps roots in through fragment transactions, and routes
 * push, pop, tab switching and back presses to the current root. currentRoot is the state all
 * routing methods read; until setRoot has run they reject, return null, or return false. Each swap
 * removes the splash, tells the old root it disappeared and schedules the new root's appear
 * callback.
 */
package mgm.navigation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.facebook.react.bridge.Promise;
import com.zenvinex.R;

import mgm.navigation.utils.UiThread;
import mgm.navigation.viewcontrollers.ComponentViewController;
import mgm.navigation.viewcontrollers.ViewController;
import mgm.navigation.viewcontrollers.stack.StackController;
import mgm.navigation.viewcontrollers.stack.StackControllerInterface;
import mgm.navigation.viewcontrollers.tabs.TabController;

public class NavigationRootFragment extends Fragment {
	/**
	 * Generated once, when the class is loaded.
	 */
	public static final int ROOT_FRAGMENT_ID = View.generateViewId();
	public static final String ROOT_FRAGMENT_TAG = "NAVIGATION_ROOT_FRAGMENT";

	private ViewGroup contentView;
	private View splashScreen;
	/**
	 * Set only in setRoot.
	 */
	private ViewController currentRoot;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.d("ReactInitializer", "Navigation Root Fragment onCreateView");
		contentView = (ViewGroup)inflater.inflate(R.layout.root_navigation, container, false);
		ViewStub stub = contentView.findViewById(R.id.splash_screen_stub);

		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				// getInt gives 0 for a missing key, so leaving the key out means no splash screen.
				int splashLayoutId = bundle.getInt("splashScreenLayoutId");
				Log.d("ReactInitializer", "Load splash screen: " + splashLayoutId);
				if (splashLayoutId != 0) {
					stub.setLayoutResource(splashLayoutId);
					splashScreen = stub.inflate();
				}
			} catch (Throwable exc) {
				Log.e("ReactInitializer", "Load splash screen ERROR", exc);
			}
		}


		return contentView;
	}

	public void setRoot(ViewController vc, Promise promise) {
		Log.d("ReactInitializer", "****Set Root");
		// The splash is removed before the null check, so even a rejected setRoot clears it.
		if (splashScreen != null && contentView != null) {
			Log.d("ReactInitializer", "splash screen GONE OUT");
			contentView.removeView(splashScreen);
			splashScreen = null;
		}


		if (vc == null) {
			promise.reject("SetRoot", "Null View Controller");
			return;
		}

		FragmentManager fm = getFragmentManager();
		if (fm == null) {
			// Not attached yet; retry shortly
			UiThread.postDelayed(() -> setRoot(vc, promise), 100L);
			return;
		}

		// Runs before currentRoot is replaced, so the outgoing root receives
		// componentDidDisappear.
		rootDisappear();
		currentRoot = vc;
		// Not added to the back stack: the activity's default back leaves the app instead of
		// removing the root that push and pop still target.
		fm.beginTransaction().replace(R.id.root_navigation, vc).commit();
		// Posted after the commit, so the new root appears once its view exists.
		UiThread.post(vc::componentDidAppear);

		// Resolved right after commit, which is asynchronous, so the caller may continue before
		// the new root's view exists.
		promise.resolve(null);
	}

	public void push(String stackId, ViewController vc, Promise promise) {
		StackControllerInterface sc = null;

		if (currentRoot != null) {
			// Only the root's tree is searched; modal stacks are tried by NavigationModule before
			// this is called.
			sc = currentRoot.findStackControllerOf(stackId);			
		}

		if (sc != null) {
			sc.push(vc, promise);
		} else {
			promise.reject("Push", "No Stack Controller");
		}
	}

	public void pop(String stackId, Promise promise) {
		StackControllerInterface sc = null;

		if (currentRoot != null) {
			sc = currentRoot.findStackControllerOf(stackId);			
		}

		if (sc != null) {
			sc.pop(promise);
		} else {
			promise.reject("Push", "No Stack Controller");
		}
	}

	public StackControllerInterface findStackControllerOf(String stackId) {
		return currentRoot != null ? currentRoot.findStackControllerOf(stackId) : null;
	}

	public void switchToTab(final int tabIndex) {
		// A root that is not a TabController ignores the request.
		if (currentRoot instanceof TabController) {
			((TabController)currentRoot).switchToTab(tabIndex, true);
		}
	}

	public void rootAppear() {
		// Forwards componentDidAppear to the current root, when there is one.
		super.onResume();
		if (currentRoot != null) {
			currentRoot.componentDidAppear();
		}
	}

	public void rootDisappear() {
		if (currentRoot != null) {
			currentRoot.componentDidDisappear();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// back handling

	public boolean onBackPress() {
		// False when there is no root; otherwise the root decides whether it used the press.
		return currentRoot != null && currentRoot.onBackPress();
	}

	/**
	 * The root itself when it is a single component, the visible screen of a stack root, and null
	 * for a tab root.
	 */
	public ViewController getTopViewController() {
		// A root that is neither a stack nor a component also gives null.
		if (currentRoot != null && !(currentRoot instanceof TabController)) {
			if (currentRoot instanceof StackController) {
				return currentRoot.getStackController().peek();
			} else if (currentRoot instanceof ComponentViewController) {
				return currentRoot;
			}
		}

		return null;
	}
}
