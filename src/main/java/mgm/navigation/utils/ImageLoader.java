package mgm.navigation.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import java.io.File;

public class ImageLoader {

    /**
     * A drawable of the app by resource name, else a local file path or file URI; null when there
     * is none.
     */
    public static Drawable getDrawable(Context context, String icon) {
        if (icon == null) return null;
        int id = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        if (id != 0) {
            return ContextCompat.getDrawable(context, id);
        }
        String path = icon.startsWith("file:") ? Uri.parse(icon).getPath() : icon;
        if (path != null && new File(path).isFile()) {
            return Drawable.createFromPath(path);
        }
        return null;
    }
}
