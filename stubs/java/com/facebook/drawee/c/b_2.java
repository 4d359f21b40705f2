// Stand-in for the image library's base controller builder (Fresco, under the short name the app calls): not served by any registry.
package com.facebook.drawee.c;

public class b_2 {
    /** Whether the view keeps showing its old image while the new one loads. */
    public boolean d_3 = true;
}
