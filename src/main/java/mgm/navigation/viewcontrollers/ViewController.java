/*
 * Base fragment for every node of the navigation tree. extractData turns a node's JSON data into
 * the fragment's argument Bundle, and the getters read componentId, name, options and passProps
 * back from it. Stack and tab lookups climb through parentController until a container answers,
 * and the base gives the default answers for the other hooks.
 */
package mgm.navigation.viewcontrollers;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import mgm.navigation.params.LayoutNode;
import mgm.navigation.viewcontrollers.stack.StackControllerInterface;
import mgm.navigation.viewcontrollers.tabs.TabControllerInterface;

/**
 * Base fragment of the navigation tree. A node's data becomes its arguments, and the node id its
 * component id.
 */
public abstract class ViewController extends Fragment implements ViewControllerInterface {
    /**
     * Null for the root; getStackController and getTabController walk up through it.
     */
    protected ViewController parentController;
    protected boolean isAppeared = false;

    public void setParentController(ViewController parentController) {
        this.parentController = parentController;
    }

    public void extractData(LayoutNode node) {
        Bundle arguments = toBundle(node.data);
        // Put after the data is copied, so it replaces any componentId key the data held.
        arguments.putString("componentId", node.id);
        setArguments(arguments);
    }

    /**
     * Converts JSON to a Bundle key by key: objects become nested Bundles, and JSON null or any
     * other value type is left out.
     */
    private static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                ArrayList<String> list = new ArrayList<>();
                // Every array becomes a list of strings: 5 becomes "5", and a nested object
                // becomes its JSON text.
                for (int i = 0; i < array.length(); i++) list.add(array.optString(i));
                bundle.putStringArrayList(key, list);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number) {
                // the bridge sends every number as a double
                double number = ((Number) value).doubleValue();
                // Whole numbers that fit an int are stored as int, so 3.0 is stored as 3 and 2.5
                // as a double. 1e10 casts to Integer.MAX_VALUE, does not compare equal, and is
                // stored as a double.
                if (number == (int) number) {
                    bundle.putInt(key, (int) number);
                } else {
                    bundle.putDouble(key, number);
                }
            } else if (value instanceof String) {
                bundle.putString(key, (String) value);
            }
        }
        return bundle;
    }

    public String getComponentId() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getString("componentId") : null;
    }

    public String getComponentName() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getString("name") : null;
    }

    public Bundle getOptions() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getBundle("options") : null;
    }

    public Bundle getPassProps() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getBundle("passProps") : null;
    }

    @Override
    public void componentDidAppear() {
        isAppeared = true;
    }

    @Override
    public void componentDidDisappear() {
        isAppeared = false;
    }

    @Override
    public boolean onBackPress() {
        // Not handled by default, so the back press goes on to the next handler.
        return false;
    }

    @Override
    public StackControllerInterface findStackControllerOf(String componentId) {
        return null;
    }

    @Override
    public StackControllerInterface getStackController() {
        return parentController != null ? parentController.getStackController() : null;
    }

    @Override
    public TabControllerInterface getTabController() {
        return parentController != null ? parentController.getTabController() : null;
    }

    /**
     * Empty by default; containers that own a background override both colour hooks.
     */
    @Override
    public void setScreenBackgroundColor(int color) {
    }

    @Override
    public void setDefaultBackgroundColor() {
    }
}
