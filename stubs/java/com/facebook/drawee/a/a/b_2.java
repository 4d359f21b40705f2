// Stand-in for the image library's entry point (Fresco, under the short name the app calls): not served by any registry.
package com.facebook.drawee.a.a;

public final class b_2 {
    /** A new controller builder. */
    public static d a() {
        return new d();
    }
}
