/*
 * Exposes navigation commands to JavaScript through the React Native bridge and runs each one on
 * the UI thread against the current NavigationActivity. Methods that take a layout map parse it
 * into a LayoutNode on the calling thread, then post the rest through handle, which drops the
 * command without settling its promise when there is no activity or the activity is finishing.
 * Stack commands go to the activity's modal stack when that stack holds the given module id, and
 * otherwise to the navigation root fragment. Most commands turn a thrown error into an
 * ERROR_NAVIGATION rejection; a few take no promise at all.
 */
package mgm.navigation;

import android.support.annotation.Nullable;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import mgm.navigation.params.LayoutNode;
import mgm.navigation.parsers.LayoutNodeParser;
import mgm.navigation.utils.UiThread;
import mgm.navigation.viewcontrollers.ViewController;
import mgm.navigation.viewcontrollers.stack.StackControllerInterface;
import mgm.navigation.viewcontrollers.tabs.TabController;

import org.json.JSONObject;

public class NavigationModule extends ReactContextBaseJavaModule {
	/**
	 * The name JavaScript uses to find this module among the bridge's native modules.
	 */
	private static final String NAME = "MGBridgeModule";

	/**
	 * Handed to every LayoutFactory built by getLayoutFactory; when it is null no layout can be
	 * created, and commands that need one return early.
	 */
	protected ReactInstanceManager reactInstanceManager;

	public NavigationModule(ReactApplicationContext context, ReactInstanceManager reactInstanceManager) {
		super(context);

		this.reactInstanceManager = reactInstanceManager;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@ReactMethod
	public void setRoot(ReadableMap dic, String id, Promise promise) {
		// Parsing happens outside the posted runnable and its try, so an error thrown here reaches
		// the bridge caller rather than becoming a rejection.
		LayoutNode node = LayoutNodeParser.parse(new JSONObject(dic.toHashMap()));

		handle(() -> {
			try {
				NavigationActivity activity = activity();
				LayoutFactory layoutFactory = getLayoutFactory();
				// With no activity or factory the promise is left unsettled.
				if (activity == null || layoutFactory == null) return;
				ViewController vc = layoutFactory.create(node);

				// The static rootTabController is overwritten on every setRoot and cleared for a
				// non-tab root, so an earlier tab root does not stay in it.
				if (vc instanceof TabController) {
					TabController.rootTabController = (TabController)vc;
				} else {
					TabController.rootTabController = null;
				}

				activity.getNavigationRoot().setRoot(vc, promise);
			} catch (Throwable ex) {
				promise.reject("ERROR_NAVIGATION", "Set root error", ex);
			}
		});
	}

	@ReactMethod
	public void push(String moduleId, ReadableMap dic, Promise promise) {
		LayoutNode node = LayoutNodeParser.parse(new JSONObject(dic.toHashMap()));

		handle(() -> {
			try {
				NavigationActivity activity = activity();
				LayoutFactory layoutFactory = getLayoutFactory();
				if (activity == null || layoutFactory == null) {
					promise.reject("ERROR_NAVIGATION", "Push error no Activity");
					return;
				}

				ViewController vc = layoutFactory.create(node);

				// The modal stack takes the push only when it contains moduleId; otherwise the
				// root fragment searches its own tree and rejects when no stack matches.
				StackControllerInterface modalStack = activity.getModalStack();
				if (modalStack != null && modalStack.findStackControllerOf(moduleId) != null) {
					modalStack.push(vc, promise);	
				} else {
					activity.getNavigationRoot().push(moduleId, vc, promise);
				}
			} catch (Throwable ex) {
				promise.reject("ERROR_NAVIGATION", "Push error", ex);
			}
		});
	}

	@ReactMethod
	public void pop(String moduleId, ReadableMap dic, Promise promise) {
		handle(() -> {
			try {
				// Unlike push, no layout factory is needed here because nothing is created.
				NavigationActivity activity = activity();
				
				if (activity != null) {
					// Check if we have a modal stack override
					StackControllerInterface modalStack = activity.getModalStack();
					if (modalStack != null && modalStack.findStackControllerOf(moduleId) != null) {
						modalStack.pop(promise);
					} else {
						activity.getNavigationRoot().pop(moduleId, promise);
					}
				} else {
					promise.reject("ERROR_NAVIGATION", "Pop error No activity");
				}
			} catch (Throwable ex) {
				promise.reject("ERROR_NAVIGATION", "Pop error", ex);
			}
		});
	}

	@ReactMethod
	public void popTo(String moduleId, Promise promise) {
		withStack(moduleId, promise, stack -> stack.popTo(moduleId, promise));
	}

	@ReactMethod
	public void popToRoot(String moduleId, Promise promise) {
		withStack(moduleId, promise, stack -> stack.popToRoot(promise));
	}

	@ReactMethod
	public void setStackRoot(String moduleId, ReadableMap dic, Promise promise) {
		LayoutNode node = LayoutNodeParser.parse(new JSONObject(dic.toHashMap()));

		// When getLayoutFactory returns null, create throws inside withStack's try, so the caller
		// gets a "Stack error" rejection.
		withStack(moduleId, promise, stack -> stack.setStackRoot(getLayoutFactory().create(node), promise));
	}

	/**
	 * The action withStack runs once it has found the stack for a module id.
	 */
	private interface StackCommand {
		void run(StackControllerInterface stack);
	}

	/**
	 * Runs the command on the stack that holds moduleId, under the same rule as push and pop: the
	 * newest modal when it holds it, else the root's.
	 */
	private void withStack(String moduleId, Promise promise, StackCommand command) {
		handle(() -> {
			try {
				NavigationActivity activity = activity();
				// The activity is not checked again here; if it is null when the runnable runs,
				// the exception becomes a "Stack error" rejection.
				StackControllerInterface stack = activity.getModalStack();
				if (stack == null || stack.findStackControllerOf(moduleId) == null) {
					// The root fragment returns null when it has no root yet or no stack in its
					// tree matches.
					stack = activity.getNavigationRoot().findStackControllerOf(moduleId);
				}
				if (stack != null) {
					command.run(stack);
				} else {
					promise.reject("ERROR_NAVIGATION", "No Stack Controller");
				}
			} catch (Throwable ex) {
				promise.reject("ERROR_NAVIGATION", "Stack error", ex);
			}
		});
	}

	@ReactMethod
	public void switchToTab(int tabIndex) {
		handle(() -> {
			try {
				NavigationActivity activity = activity();
				if (activity != null) {
					activity.getNavigationRoot().switchToTab(tabIndex);
				}
			} catch (Throwable ex) {
			}
		});
	}

	@ReactMethod
	public void showModal(ReadableMap dic, String id) {
		// This command has no promise and no try, so an exception raised while building or showing
		// the modal is not caught in this method.
		LayoutNode node = LayoutNodeParser.parse(new JSONObject(dic.toHashMap()));

		handle(() -> {
			NavigationActivity activity = activity();
			LayoutFactory layoutFactory = getLayoutFactory();
			if (activity == null || layoutFactory == null) return;

			ViewController vc = layoutFactory.create(node);

			activity.showModal(vc, id);
		});
	}

	@ReactMethod
	public void dismissModal(String id, String animationType, final Promise promise) {

		handle(() -> {
			try {
				NavigationActivity activity = activity();
				if (activity != null) {
					// The promise is resolved as soon as dismissModal returns, and is checked for
					// null because JavaScript may omit it.
					activity.dismissModal(id, animationType);

					if (promise != null) {
						promise.resolve(null);
					}
				} else {
					if (promise != null) {
						promise.reject("ERROR_NAVIGATION", "dismissModal error No activity");
					}
				}
			} catch (Throwable ex) {
				if (promise != null) {
					promise.reject("ERROR_NAVIGATION", "dismissModal error", ex);
				}
			}
		});
	}

	@ReactMethod
	public void dismissAllModals(final Promise promise) {
		handle(() -> {
			try {
				NavigationActivity activity = activity();
				if (activity != null) {
					activity.dismissAllModals();
					if (promise != null) {
						promise.resolve(null);
					}
				} else {
					if (promise != null) {
						promise.reject("ERROR_NAVIGATION", "dismissAllModals error No activity");
					}
				}

			} catch (Throwable ex) {
				if (promise != null) {
					promise.reject("ERROR_NAVIGATION", "dismissAllModals error", ex);
				}
			}
		});
	}

	/**
	 * The activity's showOverlay takes overlayId before componentName, the reverse of this
	 * method's parameter order.
	 */
	@ReactMethod
	public void showOverlay(String componentName, String overlayId, ReadableMap opt, Promise promise) {
		handle(() -> {
			try {
				NavigationActivity activity = activity();
				if (activity != null) {
					// The activity owns resolving the promise; with no activity it is never
					// settled.
					activity.showOverlay(overlayId, componentName, opt, promise);
				}
			} catch (Throwable ex) {
				if (promise != null) {
					promise.reject("ERROR_NAVIGATION", "showOverlay error", ex);
				}
			}
		});
	}

	@ReactMethod
	public void dismissOverlay(String overlayId, Promise promise) {
		handle(() -> {
			try {
				NavigationActivity activity = activity();
				if (activity != null) {
					// As with showOverlay, the activity settles the promise, and with no activity
					// it stays pending.
					activity.dismissOverlay(overlayId, promise);
				}
			} catch (Throwable ex) {
				if (promise != null) {
					promise.reject("ERROR_NAVIGATION", "dismissOverlay error", ex);
				}
			}
		});
	}

	@ReactMethod
	public void dismissAllOverlays(Promise promise) {
		handle(() -> {
			try {
				NavigationActivity activity = activity();
				if (activity != null) {
					activity.dismissAllOverlays(promise);
				}
			} catch (Throwable ex) {
				if (promise != null) {
					promise.reject("ERROR_NAVIGATION", "dismissAllOverlays error", ex);
				}
			}
		});
	}

	/**
	 * The native back step, for a back press that JS does not use itself.
	 */
	@ReactMethod
	public void handleBack() {
		handle(() -> {
			NavigationActivity activity = activity();
			if (activity != null) {
				activity.invokeDefaultOnBackPressed();
			}
		});
	}

	@ReactMethod
	public void openPermissionSettings() {
		handle(() -> {
			try {
				NavigationActivity activity = activity();
				if (activity != null) {
					activity.openPermissionSettings();
				}
			} catch (Throwable throwable) {
			}
		});
	}

	@Nullable
	private LayoutFactory getLayoutFactory() {
		// A new factory is built for every command, bound to the activity current at that moment.
		NavigationActivity activity = activity();
		if (activity == null) return null;
		if (reactInstanceManager == null) return null;

		return new LayoutFactory(activity, reactInstanceManager);
	}

	private void handle(Runnable run) {
		NavigationActivity activity = activity();
		// The activity is checked on the calling thread before posting; each runnable calls
		// activity() again when it runs rather than reusing this one.
		if (activity == null || activity.isFinishing()) return;

		UiThread.post(run);
	}

	@Nullable
	private final NavigationActivity activity() {
		try {
			// The cast throws for any activity that is not a NavigationActivity; that error is
			// swallowed, so callers see null just as when there is no activity.
			return (NavigationActivity)getCurrentActivity();
		} catch (Throwable e) {
			// Ignore
		}
		return null;
	}
}
