package com.wellaren.forum.account;

import com.dog.training.inc.R;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;

/**
 * Starts the forum server stand-in on the port that metadata.json names, runs the app from its launcher
 * under Robolectric, its host here, and prints what the account screen shows. Given a user name and a
 * password, it stores them first, so that the screen starts signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumApp extends ForumScreen {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length == 2) {
            System.setProperty("forum.userName", args[0]);
            System.setProperty("forum.password", args[1]);
        }
        Result result = JUnitCore.runClasses(ForumApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Override
    public void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        server = ForumServer.start(URI.create(app.metadata.forumUrl).getPort());
        ShadowLog.stream = System.err;
    }

    @Test
    public void show() {
        if (System.getProperty("forum.userName") != null) {
            storeCredentials(System.getProperty("forum.userName"), System.getProperty("forum.password"));
        }
        launch();
        for (int card : new int[] {R.id.card_account, R.id.card_forum}) {
            System.out.println("[" + title(card) + "]");
            for (String row : rows(card)) {
                System.out.println("  " + row);
            }
        }
    }
}
