/*
 * Drives the forum account screen that MainActivity shows for module 5 against the local forum
 * server. It checks theme colours, guest and signed-in rows, failed loads and their reports,
 * reloads, the search menu, the screens each row opens, and sign-out. Each test sets its state
 * first, such as stored credentials, theme values or a stopped server. It then launches or
 * refreshes, settles, and reads the views and the started intents.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dog.training.inc.R;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest extends ForumScreen {
    /**
     * MainActivity puts the account fragment in android.R.id.content, so it is found there.
     */
    private Fragment fragment() {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * The resource the avatar drawable was created from; -1 means it was not made from a resource.
     */
    private int avatarRes() {
        ImageView avatar = card(R.id.card_account).findViewById(R.id.card_header_ico);
        return shadowOf(avatar.getDrawable()).getCreatedFromResId();
    }

    private MenuItem menuItem(int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    private int iconRes(int id) {
        return shadowOf(menuItem(id).getIcon()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheThemeLayout() {
        // Set before launch, since the assertions expect the screen built with the dark theme:
        // background 0xFF212121 and the dark avatar.
        app.metadata.theme.PrimaryBgColor = "DARK";
        launch();
        assertEquals(0xFF212121, ((ColorDrawable) fragment().getView().getBackground()).getColor());
        TextView title = card(R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(app.getColor(R.color.theme_dark_title), title.getCurrentTextColor());
        assertEquals(R.drawable.default_avatar_dark, avatarRes());
    }

    @Test
    public void guestLoadShowsTheGuestRows() {
        // With no credentials stored the screen stays signed out, and a clean load reports
        // nothing.
        launch();
        assertEquals("Account", title(R.id.card_account));
        assertEquals(R.drawable.default_avatar_light, avatarRes());
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
        assertEquals(Arrays.asList("People", "Statistics"), rows(R.id.card_forum));
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(0, reports());
    }

    @Test
    public void storedCredentialsSignIn() {
        // The server accepts alice with woof, so the load signs in and shows her name and the
        // member rows.
        storeCredentials("alice", "woof");
        launch();
        assertEquals("alice", title(R.id.card_account));
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(R.id.card_account));
        assertEquals(Arrays.asList("People", "Statistics"), rows(R.id.card_forum));
        ImageView avatar = card(R.id.card_account).findViewById(R.id.card_header_ico);
        // The avatar is loaded from its URL off the main thread, so the loop polls for up to 500
        // steps of 10 ms, five seconds in all.
        for (int i = 0; i < 500 && avatar.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals("loaded from its URL, not a resource", -1, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void wrongStoredPasswordLeavesTheGuestScreenAndIsReported() {
        // The server rejects this password: the sign-in fails, the guest rows stay and the failure
        // is reported once.
        storeCredentials("alice", "bone");
        launch();
        assertEquals("Account", title(R.id.card_account));
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
        assertEquals(1, reports());
    }

    @Test
    public void refreshAndResult111ReloadButNotWhilePending() {
        // With the server down the config cannot load, so only the rows shown without it remain,
        // and each failed load reports once.
        server.stop(0);
        launch();
        assertEquals(Arrays.asList("Sign in"), rows(R.id.card_account));
        assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));
        assertEquals(1, reports());
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The second click comes while the first reload is still pending, so the two clicks add
        // one report, not two.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertEquals(2, reports());
        // Request code 3, the one the sign-in screen is started with, does not reload; code 111
        // does, whatever the result code.
        fragment().onActivityResult(3, 0, null);
        settle();
        assertEquals(2, reports());
        fragment().onActivityResult(111, 0, null);
        settle();
        assertEquals(3, reports());
    }

    @Test
    public void searchShowsOnceSignedInWithIconsByTheActionBarContrast() {
        launch();
        assertFalse(menuItem(R.id.menu_search).isVisible());
        // Credentials stored after a guest launch take effect on the next refresh.
        storeCredentials("alice", "woof");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        assertTrue(menuItem(R.id.menu_search).isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, iconRes(R.id.menu_search));
        assertEquals(R.drawable.ic_refresh_white_24dp, iconRes(R.id.menu_refresh));
        // A light bar needs dark icons: for #FFF59D, ColorUtils.getContrastColor gives (0.299·255
        // + 0.587·245 + 0.114·157) / 255 ≈ 0.93, above 0.5, so black.
        app.metadata.theme.ActionBarBgColor = "#FFF59D";
        activity.invalidateOptionsMenu();
        settle();
        assertEquals(R.drawable.ic_search_black_24dp, iconRes(R.id.menu_search));
        assertEquals(R.drawable.ic_refresh_black_24dp, iconRes(R.id.menu_refresh));
        // A colour that cannot be parsed is expected to be reported once rather than crash the
        // menu.
        app.metadata.theme.ActionBarBgColor = "yellow-ish";
        activity.invalidateOptionsMenu();
        settle();
        assertEquals(1, reports());
    }

    @Test
    public void searchSubmitOpensTheSearchScreen() {
        storeCredentials("alice", "woof");
        launch();
        ((SearchView) menuItem(R.id.menu_search).getActionView()).setQuery("leash", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MODULE, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("leash", intent.getStringExtra("ARG_SEARCH_QUERY"));
    }

    /**
     * Clicks the row and checks that the next started activity is the expected screen for module
     * 5.
     */
    private Intent open(int cardId, String label, Class<?> screen) {
        row(cardId, label).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(MODULE, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    @Test
    public void rowsOpenTheirScreens() {
        launch();
        open(R.id.card_account, "Sign in", ForumSignInActivity.class);
        // Sign in and sign up are started for a result, with request codes 3 and 7.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        open(R.id.card_account, "Sign up", ForumSignUpActivity.class);
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        open(R.id.card_forum, "People", ForumPeopleActivity.class);
        open(R.id.card_forum, "Statistics", ForumStatisticsActivity.class);
        storeCredentials("alice", "woof");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        settle();
        open(R.id.card_account, "Messages", ForumMessageActivity.class);
        open(R.id.card_account, "Conversations", ForumConversationActivity.class);
        Intent profile = open(R.id.card_account, "Profile", ForumProfileActivity.class);
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        // 7 is the id the server answers for alice.
        assertEquals(7, profile.getLongExtra("ARG_USER_ID", 0));
    }

    /**
     * Opens the sign-out prompt from its row, presses the given button and lets the work that
     * follows finish.
     */
    private void answerSignOutPrompt(int button) {
        row(R.id.card_account, "Sign out").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    @Test
    public void signOutAsksThenEndsTheSession() throws Exception {
        storeCredentials("alice", "woof");
        launch();
        // Kept so the test can show afterwards that the server no longer accepts it.
        String session = app.userDataStore.session;
        // Declining the prompt changes nothing: the name and the stored credentials stay.
        answerSignOutPrompt(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("alice", title(R.id.card_account));
        assertEquals("alice", app.credentialStore.getUserName(app.userDataStore.getAccount(MODULE)));
        answerSignOutPrompt(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
        assertNull(app.userDataStore.getAccount(MODULE).user);
        assertNull(app.credentialStore.getUserName(app.userDataStore.getAccount(MODULE)));
        assertNull(app.credentialStore.getPassword(app.userDataStore.getAccount(MODULE)));
        assertNull(app.userDataStore.session);
        assertNull(app.userDataStore.sessionCache);
        // A direct request with the old session gets 401, so the server ended the session, not
        // only the app.
        HttpURLConnection user = (HttpURLConnection) new URL(app.metadata.forumUrl + "forums/5/user").openConnection();
        user.setRequestProperty("Session", session);
        assertEquals(401, user.getResponseCode());
    }

    @Test
    public void signOutThatTheServerRefusesStillSignsOut() {
        storeCredentials("alice", "woof");
        launch();
        // Stopping the server after sign-in makes the sign-out request fail; the app still clears
        // its session and rows and reports nothing.
        server.stop(0);
        answerSignOutPrompt(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
        assertNull(app.userDataStore.session);
        assertEquals(0, reports());
    }
}
