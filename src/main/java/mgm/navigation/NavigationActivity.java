/*
 * Hosts the React-driven navigation UI inside one full-screen FrameLayout. A root fragment holds
 * the main screens, a stack of modal controllers sits above it, and overlay views are added
 * straight into the frame. Lifecycle, back, key, result and permission events are forwarded to the
 * application's ReactGateway. A static weak reference to the current activity lets the static
 * getters reach the React host and context without keeping the activity alive. Showing the first
 * modal hides the root and dismissing the last one shows it again, while a reload or destroy tears
 * down the overlays, the modals and the root fragment.
 */
package mgm.navigation;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import mgm.navigation.options.OverlayOptions;
import mgm.navigation.react.JsDevReloadHandler;
import mgm.navigation.react.ReactGateway;
import mgm.navigation.viewcontrollers.ViewController;
import mgm.navigation.viewcontrollers.modal.ModalController;
import mgm.navigation.viewcontrollers.stack.StackControllerInterface;
import mgm.navigation.views.OverlayView;

public abstract class NavigationActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, JsDevReloadHandler.ReloadListener, PermissionAwareActivity {
    protected NavigationRootFragment navigationRoot;
    /**
     * Modals in the order they were shown, with the newest on top. The root is hidden whenever
     * this stack is non-empty.
     */
    protected Stack<ModalController> modalStack = new Stack<>();
    /**
     * Both overlay collections are null until the first showOverlay call creates them.
     */
    protected Map<String, OverlayView> overlayViews;
    /**
     * Holds one options entry per overlay that was added and loses it when that overlay is
     * dismissed, keeping it in step with overlayViews.
     */
    protected List<OverlayOptions> overlayOptionList;
    /**
     * Holds the root fragment (through its id) and all overlay views.
     */
    FrameLayout contentView;

	/**
	 * Only the listener from the latest requestPermissions call is kept, and every result goes to
	 * it.
	 */
	private PermissionListener permissionListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that the static React getters already work during the rest of onCreate.
        navigationActivity = new WeakReference<Activity>(this);
        getReactGateway().onActivityCreated(this);
        getReactGateway().addReloadListener(this);
        contentView = new FrameLayout(this);
        // This id must match the container id used in the fragment transaction below.
        contentView.setId(NavigationRootFragment.ROOT_FRAGMENT_ID);
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(contentView, lp);

		Log.d("ReactInitializer", "Navigation Activity onCreate");
        // After recreation the fragment manager restores the root fragment under its tag, so it is
        // reused instead of adding a second one. If the lookup returns null, toString throws and
        // the error is only logged. navigationRoot then stays null and a new fragment is created
        // below.
        if(savedInstanceState != null) {
        	//attempt to get root from fragment manager
        	try {

				Log.d("ReactInitializer", "Get Navigation Root from fragment manager");
        		this.navigationRoot = (NavigationRootFragment)this.getSupportFragmentManager().findFragmentByTag(NavigationRootFragment.ROOT_FRAGMENT_TAG);
				Log.d("ReactInitializer", "It still there: " + this.navigationRoot.toString());

			} catch(Throwable ex) {

				Log.e("ReactInitializer", "Get Navigation Root from fragment manager Error", ex);

			}
		}
    
        if(this.navigationRoot == null) {
        	this.navigationRoot = new NavigationRootFragment();

			// The splash layout id goes to the fragment through its arguments. The default is 0
			// unless a subclass overrides getSplashScreenLayoutId.
			Bundle args = new Bundle();
			//pass splash screen layout
			args.putInt("splashScreenLayoutId", getSplashScreenLayoutId());
			this.navigationRoot.setArguments(args);

			this.getSupportFragmentManager()
					.beginTransaction()
					.add(NavigationRootFragment.ROOT_FRAGMENT_ID, this.navigationRoot, NavigationRootFragment.ROOT_FRAGMENT_TAG)
					.commit();
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactGateway().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactGateway().onActivityPaused(this);
    }

    @Override
    public void onReload() {
        // A JavaScript reload tears down overlays, modals and the root so that the new bundle
        // starts from an empty root. The activity stays alive, so the static React getters keep
        // reaching it.
        destroyRoot();
        navigationActivity = new WeakReference<Activity>(this);
        this.navigationRoot = new NavigationRootFragment();
        this.getSupportFragmentManager()
                .beginTransaction()
                .add(NavigationRootFragment.ROOT_FRAGMENT_ID, this.navigationRoot, NavigationRootFragment.ROOT_FRAGMENT_TAG)
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The teardown runs before the listener is removed and before the gateway hears of the
        // destroy.
        destroyRoot();
        getReactGateway().removeReloadListener(this);
        getReactGateway().onActivityDestroyed(this);
    }

    /**
     * Runs on both reload and destroy, and any exception is swallowed.
     */
    private void destroyRoot() {
		try {

			// Overlays and modals go first, while navigationRoot is still set, because
			// dismissAllModals calls rootAppear on it.
			dismissAllOverlays(null);
			dismissAllModals();
			if (this.navigationRoot != null) {
				FragmentManager fragmentManager = this.getSupportFragmentManager();
				if (fragmentManager != null) {
					Fragment fragment = fragmentManager.findFragmentByTag(NavigationRootFragment.ROOT_FRAGMENT_TAG);
					if (fragment != null) {
						this.getSupportFragmentManager()
								.beginTransaction()
								.remove(fragment)
								.commit();
						this.navigationRoot.rootDisappear();
					}
				}
			}
			this.navigationRoot = null;
			navigationActivity.clear();
			// With the static reference gone, getReactNativeHost, getReactInstanceManager and
			// getReactContext all return null.
			navigationActivity = null;
		} catch (Throwable tr) {
    		//catch error
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        getReactGateway().onActivityResult(this, requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Back is always handed to the gateway, which gives JS the press; a press that JS does not
        // use comes back through invokeDefaultOnBackPressed.
        getReactGateway().onBackPressed();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The gateway is asked first, and the default key handling runs only when it returns
        // false.
        return getReactGateway().onKeyUp(keyCode) || super.onKeyUp(keyCode, event);
    }

	/**
	 * The native back step: the newest modal pops, else the newest overlay that allows it is
	 * dismissed, else the root takes it, else the activity's own default back runs.
	 */
	@Override
	public void invokeDefaultOnBackPressed() {
		if (this.modalStack.size() > 0) {
			this.modalStack.peek().popViewController();
			return;
		}
		if (this.overlayOptionList != null) {
			for (int i = this.overlayOptionList.size() - 1; i >= 0; i--) {
				OverlayOptions options = this.overlayOptionList.get(i);
				if (options.dismissOnBackPress) {
					dismissOverlay(options.overlayId, null);
					return;
				}
			}
		}
		if (this.navigationRoot == null || !this.navigationRoot.onBackPress()) {
			super.onBackPressed();
		}
	}

	public NavigationRootFragment getNavigationRoot() {
        return this.navigationRoot;
    }

    public ReactGateway getReactGateway() {
        return app().getReactGateway();
    }

    private NavigationApplication app() {
        return (NavigationApplication) getApplication();
    }

    public StackControllerInterface getModalStack() {
        return this.modalStack.isEmpty() ? null : this.modalStack.peek();
    }

    /**
     * Decides whether to show the modal by comparing it with the current top screen: the top of
     * the newest modal, or the root's top when no modal is open. A modal with the same component
     * name is skipped unless its options set multiple to true and its pageKey differs. Example:
     * the top is Product with pageKey 7. A new Product with multiple=true and pageKey 7 is
     * skipped, and with pageKey 8 it is shown.
     */
    public void showModal(ViewController modal, String animated) {
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		if (fragmentManager != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (transaction != null) {
				boolean allowShowModal = true;
				ViewController topViewController = null;
				if(this.modalStack.size() > 0) {
					//has modal stack
					ModalController modalController = this.modalStack.peek();
					if(modalController != null) {
						topViewController = modalController.peek();
					}
				} else {
					// With no modal open, navigationRoot is used without a null check, so the root
					// must exist here.
					topViewController = this.navigationRoot.getTopViewController();
				}
				if(topViewController != null) {
					String topViewControllerName = topViewController.getComponentName();
					String currentComponentName = modal.getComponentName();
					if(topViewControllerName != null) {
						if(topViewControllerName.equals(currentComponentName)) {
							//the top controller is of the same type, only show it again when allowed
							Bundle options = modal.getOptions();
							Bundle compareOptions = topViewController.getOptions();
							// Null options leave allowShowModal true, so a same-named modal
							// without options is still shown.
							if(options != null) {
								allowShowModal = options.getBoolean("multiple", false);
								if(allowShowModal && compareOptions != null) {
									//multiple show is set to true
									//check page key to ignore 2 same page
									String pageIdentifier = options.getString("pageKey");
									String compareIdentifier = compareOptions.getString("pageKey");
									if(pageIdentifier != null && pageIdentifier.equals(compareIdentifier)) {
										allowShowModal = false;
									}
								}
							}
						}
					}
				}
				if(allowShowModal) {
					if(this.modalStack.size() == 0) {
						if(this.navigationRoot != null) {
							this.navigationRoot.rootDisappear();
						}
					}
					// Every modal gets its own ModalController on modalStack, which later
					// dismissals search by stack id or pop from the top.
					ModalController modalViewController = new ModalController();
					this.modalStack.push(modalViewController);
					Bundle args = new Bundle();
					if(animated == null) {
						// The transition defaults to slideUp when the caller passes none.
						animated = "slideUp";
					}
					args.putString("transition", animated);
					modalViewController.setArguments(args);
					modalViewController.push(modal, null);
					modalViewController.show(transaction, modalViewController.getModalTag());
					if(this.navigationRoot != null) {
						this.navigationRoot.rootDisappear();
					}
				}
			}
		}
    }

    /**
     * With a stack id, searches from the top down and removes only the topmost modal that contains
     * that stack. With null, removes the top modal. When no modal matches, nothing is dismissed.
     * The root reappears only once the stack is empty.
     */
    public void dismissModal(String stackId, String animated) {
		if(this.modalStack.size() > 0) {
			if (stackId != null) {
				for (int i = this.modalStack.size() - 1; i >= 0; i--) {
					ModalController modal = this.modalStack.get(i);
					if (modal.findStackControllerOf(stackId) != null) {
						this.modalStack.remove(i);
						modal.dismiss();
						break;
					}
				}
			} else {
				ModalController modal = this.modalStack.peek();
				if (modal != null) {
					this.modalStack.pop();
					modal.dismiss();
				}
			}
			if (this.modalStack.size() == 0) {
				if (this.navigationRoot != null) {
					this.navigationRoot.rootAppear();
				}
			}
		}
    }

    public void dismissAllModals() {
		if (this.modalStack.size() > 0) {
			// Dismisses from the top down, then clears the stack in one step and shows the root
			// again.
			for (int i = this.modalStack.size() - 1; i >= 0; i--) {
				ModalController modal = this.modalStack.get(i);
				if (modal != null) {
					modal.dismiss();
				}
			}
			this.modalStack.clear();
			if (this.navigationRoot != null) {
				this.navigationRoot.rootAppear();
			}
		}
    }

    /**
     * Showing an overlayId that already exists keeps the current view and options, so the props of
     * a repeat call are ignored. Overlays are full width, take the height of their content and sit
     * at the top unless anchor is bottom. The promise resolves even when nothing was added, for
     * example before any React instance manager exists.
     */
    public void showOverlay(String overlayId, String componentName, ReadableMap props, Promise promise) {
        if(this.overlayViews == null) {
        	this.overlayViews = new HashMap<>();
        	this.overlayOptionList = new ArrayList<>(10);
		}
        if(this.contentView != null) {
            ReactInstanceManager manager = getReactInstanceManager();
            OverlayView overlayView = this.overlayViews.get(overlayId);
            if (overlayView == null && manager != null) {
            	OverlayOptions options = new OverlayOptions();
            	options.overlayId = overlayId;
                overlayView = new OverlayView(this, manager, componentName);
                FrameLayout.LayoutParams lp =
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.TOP;
                if(props != null) {
                	options.anchor = props.getString("anchor");
                	if(options.anchor != null && options.anchor.equals("bottom")) {
                		lp.gravity = Gravity.BOTTOM;
					}
					// dismissOnBackPress is set only when the key is present, and otherwise keeps
					// the OverlayOptions default.
					if(props.hasKey("dismissOnBackPress")) {
                		options.dismissOnBackPress = props.getBoolean("dismissOnBackPress");
					}
				}
                overlayView.setBackgroundColor(Color.TRANSPARENT);
                // Added last, so it draws above the root fragment and above earlier overlays.
                this.contentView.addView(overlayView, lp);
                this.overlayViews.put(overlayId, overlayView);
                this.overlayOptionList.add(options);
            }
        }
        if(promise != null) {
			promise.resolve(null);
		}
    }

    /**
     * Removes the view and the first options entry with the same id. A null overlayId returns
     * without resolving the promise, while an unknown id still resolves it.
     */
    public void dismissOverlay(String overlayId, Promise promise) {
        if(overlayId != null) {
            if (this.overlayViews != null) {
                OverlayView overlay = this.overlayViews.get(overlayId);
                if (overlay != null) {
                    this.overlayViews.remove(overlayId);
                    int optionsSize = this.overlayOptionList.size();
                    for(int i = 0; i < optionsSize; i++) {
                        OverlayOptions options = this.overlayOptionList.get(i);
                        if(options.overlayId != null && options.overlayId.equals(overlayId)) {
                            this.overlayOptionList.remove(i);
                            break;
						}
					}
                    if (this.contentView != null) {
                        this.contentView.removeView(overlay);
                    }
                }
            }
            if(promise  != null) {
                promise.resolve(null);
            }
        }
    }

    /**
     * Clears both collections together so they stay in step. The promise resolves even when no
     * overlay was ever shown.
     */
    public void dismissAllOverlays(Promise promise) {
        if(this.overlayViews != null) {
        	for(OverlayView view: this.overlayViews.values()) {
        		if(view != null && this.contentView != null) {
        			this.contentView.removeView(view);
				}
			}
            this.overlayViews.clear();
            this.overlayOptionList.clear();
        }
        if(promise != null) {
        	promise.resolve(null);
		}
    }

    public void openPermissionSettings() {
		// Opens the system details screen for this app's own package. NEW_TASK lets the settings
		// screen start as its own task.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromParts("package", this.getPackageName(), null);
		intent.setData(uri);
		this.startActivity(intent);

    }

	/**
	 * Stores the listener, then calls the platform two-argument requestPermissions, which exists
	 * from API 23. The results come back through onRequestPermissionsResult.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
		permissionListener = listener;
		requestPermissions(permissions, requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (permissionListener != null) {
			permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Null until the instance manager has started creating its first context.
	 */
	public static ReactContext getReactContext() {
		ReactInstanceManager manager = getReactInstanceManager();
		if (manager != null && manager.hasStartedCreatingInitialContext()) {
			return manager.getCurrentReactContext();
		} else {
			return null;
		}
	}

	/**
	 * Goes from the weak activity reference to its application, cast to ReactApplication, and then
	 * to its host. A null at any step gives null, for example after destroyRoot has cleared the
	 * reference.
	 */
	public static ReactNativeHost getReactNativeHost() {
		if(navigationActivity != null) {
			Activity activity = navigationActivity.get();
			if (activity != null) {
				ReactApplication application = (ReactApplication) activity.getApplication();
				if (application != null) {
					return application.getReactNativeHost();
				}
			}
		}
    	return null;
	}

	/**
	 * Null when no host can be reached or the host has not yet created its instance manager, so
	 * callers skip their work instead of creating one.
	 */
	public static ReactInstanceManager getReactInstanceManager() {
		ReactNativeHost host = getReactNativeHost();
		if (host != null && host.hasInstance()) {
			return host.getReactInstanceManager();
		} else {
			return null;
		}
	}

	/**
	 * Shared by all instances. onCreate and onReload set it, and destroyRoot clears it.
	 */
	private static WeakReference<Activity> navigationActivity;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Sends a broadcast with action onConfigurationChanged and the new configuration as the
		// newConfig extra, so receivers can respond to the change.
		Intent intent = new Intent("onConfigurationChanged");
		intent.putExtra("newConfig", newConfig);
		this.sendBroadcast(intent);
	}

    /**
     * 0 by default. The value goes unchanged to the root fragment as splashScreenLayoutId.
     */
    public int getSplashScreenLayoutId() {
        return 0;
    }
}
