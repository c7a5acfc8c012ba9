/*
 * Resolves resources by name at run time through the application context held by LASConfig, in the
 * host app's package. Each accessor turns a name and a type into an id. The value accessors then
 * fetch the string, drawable, colour or dimension for that id.
 */
package as.leap.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import as.leap.LASConfig;

/**
 * Looks the help center's resources up by name in the host app's package, so the library needs no
 * R class of its own (names in {@link as.leap.helpcenter.L}).
 */
public final class ResourcesUtils {

    private ResourcesUtils() {
    }

    /**
     * getIdentifier returns 0 for an unknown name. The int accessors pass that 0 on, and the value
     * accessors then throw Resources.NotFoundException.
     */
    private static int identifier(String name, String type) {
        Context context = LASConfig.getApplicationContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    private static Resources resources() {
        // This needs LASConfig to already hold the application context.
        return LASConfig.getApplicationContext().getResources();
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int menu(String name) {
        return identifier(name, "menu");
    }

    public static int anim(String name) {
        return identifier(name, "anim");
    }

    public static int array(String name) {
        return identifier(name, "array");
    }

    public static String str(String name) {
        return resources().getString(identifier(name, "string"));
    }

    public static Drawable drawable(String name) {
        return resources().getDrawable(identifier(name, "drawable"));
    }

    public static int color(String name) {
        return resources().getColor(identifier(name, "color"));
    }

    /**
     * The dimension in whole pixels.
     */
    public static int dimen(String name) {
        // getDimensionPixelSize rounds to whole pixels and turns a non-zero size below one pixel
        // into 1; for example, 0.4px becomes 1.
        return resources().getDimensionPixelSize(identifier(name, "dimen"));
    }

    public static View find(View parent, String idName) {
        // This searches only the parent's subtree and gives null when no view there has the id.
        return parent.findViewById(id(idName));
    }
}
