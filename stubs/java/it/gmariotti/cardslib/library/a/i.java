// Stand-in for the cards library's card header (cardslib, under the short name the app calls): not served by any registry.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    /** The header's layout, inflated by the card that shows it. */
    public final int layout;
    /** The title. */
    protected String A;

    public i(Context context, int layout) {
        this.layout = layout;
    }

    public void a(String title) {
        A = title;
    }

    /** Fills the inflated header layout. */
    public void a(View view) {
    }
}
