/*
 * Builds a LayoutNode tree from its JSON depth first: each node's children are parsed before the
 * node itself is made, so a node is built only after its whole subtree has parsed without error.
 */
package mgm.navigation.parsers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import mgm.navigation.params.LayoutNode;

/**
 * Reads a layout of the shape {"id", "type": "component|stack|tabs", "data": {}, "children": []};
 * an unknown type throws IllegalArgumentException.
 */
public class LayoutNodeParser {

    public static LayoutNode parse(JSONObject json) {
        List<LayoutNode> children = new ArrayList<>();
        JSONArray array = json.optJSONArray("children");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                children.add(parse(array.optJSONObject(i)));
            }
        }
        JSONObject data = json.optJSONObject("data");
        // A missing id stays null. A missing type reads as "", and valueOf then throws, as it does
        // for any name not written exactly like a constant: "Stack" fails. A missing data object
        // becomes an empty one, so node.data is never null.
        return new LayoutNode(json.optString("id", null),
                LayoutNode.Type.valueOf(json.optString("type")),
                data != null ? data : new JSONObject(),
                children);
    }
}
