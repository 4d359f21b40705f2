// Stand-in for the cards library's card with a list (cardslib, under the short name the app calls): not served by any registry.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c> rows;
    private boolean progressWhileEmpty;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the card: its header, its setup, then its rows. */
    public void A() {
        header = a();
        b();
        rows = c();
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c> c();

    /** Fills a row's view, inflated from d(), for one item. */
    public abstract View a(c item, View convertView);

    public abstract int d();

    /** Whether a progress bar shows while the list is empty. */
    protected void a(boolean useProgressBar) {
        progressWhileEmpty = useProgressBar;
    }

    @Override
    public void show(ViewGroup cardView) {
        LayoutInflater inflater = LayoutInflater.from(m());
        View headerView = inflater.inflate(header.layout, cardView, false);
        header.a(headerView);
        cardView.addView(headerView);
        if (rows.isEmpty() && progressWhileEmpty) {
            cardView.addView(new ProgressBar(m()));
        }
        for (final c row : rows) {
            View rowView = a(row, inflater.inflate(d(), cardView, false));
            final d listener = row instanceof a_3 ? ((a_3) row).clickListener : null;
            if (listener != null) {
                rowView.setOnClickListener(v -> listener.a(row));
            }
            cardView.addView(rowView);
        }
    }

    /** An item of the list. */
    public interface c {
    }

    /** Told when an item is tapped. */
    public interface d {
        void a(c item);
    }

    /** An item that may have a tap listener. */
    public static class a_3 implements c {
        private d clickListener;

        public a_3(b_2 card) {
        }

        public void a(d listener) {
            clickListener = listener;
        }
    }
}
