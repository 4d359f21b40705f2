// Stand-in for the image library's controller builder (Fresco, under the short name the app calls): not served by any registry.
// What it builds is the controller itself: the image to show and how.
package com.facebook.drawee.a.a;

import android.net.Uri;

public class d {
    /** Whether the view keeps showing its old image while the new one loads. */
    public boolean d_3 = true;
    public Uri uri;
    private d oldController;

    public d a(Uri request) {
        uri = request;
        return this;
    }

    /** The view's current controller, kept when it already shows the same image. */
    public d a(d oldController) {
        this.oldController = oldController;
        return this;
    }

    public d c() {
        return oldController != null && uri.equals(oldController.uri) ? oldController : this;
    }
}
