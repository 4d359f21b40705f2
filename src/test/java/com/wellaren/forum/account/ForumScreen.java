/*
 * Gives each Robolectric test a fresh forum server on a free port, points the app's forumUrl at it
 * and clears the log, then stops the server afterwards. Tests store credentials for module 5
 * before calling launch, which starts MainActivity on that module and settles. Helpers then read
 * card titles and row labels and count ErrorReporter logs.
 */
package com.wellaren.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dog.training.inc.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.util.AsyncTaskBase;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app against the forum server stand-in, and what its account screen shows. */
public abstract class ForumScreen {
    protected static final long MODULE = 5;
    protected ApplicationContext app;
    protected HttpServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        server = ForumServer.start(0);
        // UserDataStore reads this URL on each request, so every request in the test goes to this
        // server.
        app.metadata.forumUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        ShadowLog.clear();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    protected void storeCredentials(String userName, String password) {
        // Keyed by module 5, the module launch passes, so the next load signs in with these.
        app.credentialStore.setUserName(app.userDataStore.getAccount(MODULE), userName);
        app.credentialStore.setPassword(app.userDataStore.getAccount(MODULE), password);
    }

    protected MainActivity launch() {
        Intent intent = new Intent(app, MainActivity.class).putExtra("ARG_MODULE_ID", MODULE);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs what the main thread has queued, then waits until the tasks executed so far have finished, and the fades after them. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Background work runs on one shared thread in execution order, so this empty task
        // finishes only after every task executed before it. Its status turns FINISHED once its
        // main-thread post has run.
        AsyncTaskBase marker = new AsyncTaskBase() {
            @Override
            protected Object doInBackground() {
                return null;
            }
        };
        marker.execute();
        // Idling in 10 ms steps lets earlier tasks' posted results run on the main thread before
        // the marker's own post.
        while (marker.status != AsyncTaskBase.Status.FINISHED) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The extra second of main-looper time lets timed main-thread work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected ViewGroup card(int id) {
        return activity.findViewById(id);
    }

    protected String title(int cardId) {
        return ((TextView) card(cardId).findViewById(R.id.card_header_title)).getText().toString();
    }

    /** The row labels of a card, below its header. */
    private List<TextView> labels(int cardId) {
        List<TextView> labels = new ArrayList<>();
        for (int i = 0; i < card(cardId).getChildCount(); i++) {
            // findViewById on a child also matches the child itself; children without a row label,
            // such as the header, are skipped.
            TextView label = card(cardId).getChildAt(i).findViewById(R.id.row_label);
            if (label != null) {
                labels.add(label);
            }
        }
        return labels;
    }

    protected List<String> rows(int cardId) {
        List<String> rows = new ArrayList<>();
        for (TextView label : labels(cardId)) {
            rows.add(label.getText().toString());
        }
        return rows;
    }

    protected View row(int cardId, String text) {
        for (TextView label : labels(cardId)) {
            if (label.getText().toString().equals(text)) {
                // The row is the label's parent, which takes the click.
                return (View) label.getParent();
            }
        }
        throw new AssertionError("no row " + text);
    }

    protected int reports() {
        return ShadowLog.getLogsForTag("ErrorReporter").size();
    }
}
