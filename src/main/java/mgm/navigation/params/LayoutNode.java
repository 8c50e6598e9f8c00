package mgm.navigation.params;

import org.json.JSONObject;

import java.util.List;

/**
 * One node of a layout tree sent from JavaScript: its id, its type, its own data and its children.
 */
public class LayoutNode {
    public enum Type {
        component,
        stack,
        tabs
    }

    public final String id;
    public final Type type;
    public final JSONObject data;
    public final List<LayoutNode> children;

    public LayoutNode(String id, Type type, JSONObject data, List<LayoutNode> children) {
        this.id = id;
        this.type = type;
        this.data = data;
        this.children = children;
    }
}
