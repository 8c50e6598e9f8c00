package mgm.navigation.parsers;

import org.json.JSONObject;

import mgm.navigation.params.Color;
import mgm.navigation.params.NullColor;

/**
 * Reads a colour given as a number (an ARGB int from processColor) or as a string such as
 * "#FF0000"; anything else gives a NullColor.
 */
public class ColorParser {

    public static Color parse(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            // processColor sends ARGB values above Integer.MAX_VALUE as doubles
            return new Color((int) ((Number) value).longValue());
        }
        if (value instanceof String) {
            return new Color(android.graphics.Color.parseColor((String) value));
        }
        return new NullColor();
    }
}
