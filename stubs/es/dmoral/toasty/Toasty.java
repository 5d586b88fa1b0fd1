// Stand-in for the toast library's Toasty: a warning toast is a plain android.widget.Toast with the
// text; the library's styling and icon are left out.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public final class Toasty {
    private Toasty() {
    }

    public static Toast warning(Context context, int resId, int duration, boolean withIcon) {
        return Toast.makeText(context, resId, duration);
    }
}
