// Stand-in for the cards library's card (cardslib, under the short name the app calls): not served by any registry.
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.ViewGroup;

public class b_2 {
    private final Context context;

    public b_2(Context context) {
        this.context = context;
    }

    public Context m() {
        return context;
    }

    /** Adds this card's views to the view that shows it; a plain card has none. */
    public void show(ViewGroup cardView) {
    }
}
