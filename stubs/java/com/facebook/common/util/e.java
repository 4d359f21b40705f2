// Stand-in for the image library's URI helper (Fresco, under the short name the app calls): not served by any registry.
package com.facebook.common.util;

import android.net.Uri;

public final class e {
    /** The res:/// URI of a resource. */
    public static Uri a(int resId) {
        return Uri.parse("res:///" + resId);
    }
}
