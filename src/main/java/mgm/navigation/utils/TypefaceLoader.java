package mgm.navigation.utils;

import android.content.Context;

/**
 * Loads the typefaces that options name, through the given context.
 */
public class TypefaceLoader {
    private final Context context;

    public TypefaceLoader(Context context) {
        this.context = context;
    }
}
