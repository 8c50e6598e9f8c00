/*
 * Holds options for a screen, currently only its background color, and combines them: parse fills
 * an instance from JSON, copy makes a new instance sharing the same Color, and mergeWith lays a
 * change over a copy of this one.
 */
package mgm.navigation.options;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import mgm.navigation.params.Color;
import mgm.navigation.params.NullColor;
import mgm.navigation.parsers.ColorParser;
import mgm.navigation.utils.TypefaceLoader;

import org.json.JSONObject;

public class Options {
	@NonNull
	public Color screenBackgroundColor = new NullColor();

	@NonNull
	public static Options parse(TypefaceLoader typefaceLoader, JSONObject json) {
		Options options = new Options();
		// A null JSON object yields all defaults.
		if (json == null) return options;

		options.screenBackgroundColor = ColorParser.parse(json, "screenBackgroundColor");

		return options;
	}

	@CheckResult
	@NonNull
	public Options copy() {
		Options options = new Options();
		options.screenBackgroundColor = screenBackgroundColor;
		return options;
	}

	@CheckResult
	public Options mergeWith(Options change) {
		Options result = copy();

		// Only a change whose color has a value overrides; otherwise the result keeps this
		// instance's color.
		if (change.screenBackgroundColor.hasValue()) result.screenBackgroundColor = change.screenBackgroundColor;

		return result;
	}
}
