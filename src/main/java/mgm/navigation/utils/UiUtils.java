/*
 * Converts dp to pixels with the display's density: at density 2.0, 16 dp gives 32.0 px.
 */
package mgm.navigation.utils;

import android.content.Context;
import android.util.TypedValue;

public class UiUtils {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
