/*
 * Shows a forum account screen as two card lists: account actions that depend on sign-in state and
 * forum config, and forum options. After the activity is created, LoadAccountTask runs in the
 * background to load the forum config, to sign in with stored credentials when no session exists,
 * and to load the user. Its completion rebuilds both cards, invalidates the options menu so the
 * search item is re-evaluated, and fades out the progress bar. The account field, read once from
 * the user data store by module id, decides what the cards and the search menu show. Tapping a row
 * launches the matching forum activity with the module id, while sign-out clears stored
 * credentials and runs SignOutTask to end the session.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.UserAccount;
import com.wellaren.forum.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorReporter;
import com.wellaren.util.AsyncTaskBase;
import com.dog.training.inc.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Application context cast in onCreate; it supplies the theme metadata, the user data store
     * and the credential store used across the fragment and its inner classes.
     */
    protected ApplicationContext appContext;
    /**
     * Most recent load task; refresh starts a new one only when this is null or finished, so
     * repeated taps during a load do not start a second one.
     */
    private LoadAccountTask loadTask;
    /**
     * Read from the ARG_MODULE_ID argument in onActivityCreated, then sent as an extra to every
     * launched activity and passed to the data store calls.
     */
    protected long moduleId;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    private SearchView searchView;
    /**
     * Fetched once in onActivityCreated and never reassigned; the menu and both card lists read
     * its state each time they are built, and sign-out sets its user to null.
     */
    private UserAccount account;
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after starting a
     * search.
     */
    protected MenuItem searchItem = null;

    // ==
    // LIFECYCLE METHODS
    // ==

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu is required for onCreateOptionsMenu and onOptionsItemSelected to be
        // called for this fragment.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast assumes the application object is an ApplicationContext, and it throws
        // ClassCastException otherwise.
        this.appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * The layout is chosen by an exact, case-sensitive match of "DARK". Any other value, including
     * "dark", gives the light layout, and a null PrimaryBgColor throws NullPointerException.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
            return layoutInflater.inflate(R.layout.forum_account_dark, null);
        else
            return layoutInflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong returns 0 when ARG_MODULE_ID is absent, so a missing argument silently
        // selects module 0.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.account = this.appContext.userDataStore.getAccount(this.moduleId);
        // Both cards are looked up in the host activity's view tree and hidden until onPostExecute
        // fills them, so no empty cards appear while loading.
        this.accountCard = getActivity().findViewById(R.id.card_account);
        this.accountCard.setVisibility(View.GONE);
        this.forumCard = getActivity().findViewById(R.id.card_forum);
        this.forumCard.setVisibility(View.GONE);
        // A load starts every time the activity is created, including after a configuration change
        // recreates it.
        this.loadTask = new LoadAccountTask();
        this.loadTask.execute();
    }

    // ==
    // MENU METHODS
    // ==

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        // The whole menu setup is wrapped, so a failure such as a null account is reported instead
        // of crashing, leaving the menu partly configured.
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);
            // Search is shown only when guests may search or the user is signed in, and only
            // inside MainActivity. The first build may run before loading ends, which is why
            // onPostExecute invalidates the menu.
            if ((account.isGuestSearchEnabled() || account.isSignedIn()) && getActivity() instanceof MainActivity) {
                // Associate searchable configuration with the SearchView
                searchItem.setVisible(true);
                this.searchView = (SearchView) searchItem.getActionView();
                // The inner catch keeps a SearchView setup failure from skipping the icon tinting
                // below.
                try {
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // When no search manager is returned, the view keeps working without
                    // searchable info, and the listeners are still attached.
                    SearchManager searchManager = (SearchManager) this.appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (null != searchManager) {
                        // Searchable info is looked up for the host activity's component, so that
                        // activity's searchable configuration drives hints and suggestions.
                        SearchableInfo info = searchManager.getSearchableInfo(this.getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }

                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception e) {
                    ErrorReporter.report(e);
                }
                // parseColor throws IllegalArgumentException on a malformed color string; the
                // outer catch reports it and both icons keep their inflated defaults.
                int color = Color.parseColor(appContext.metadata.theme.ActionBarBgColor);
                int actionBarFontColor = ColorUtils.getContrastColor(color);
                // Only an exact Color.WHITE contrast picks white icons; every other contrast color
                // gets the black ones.
                if (actionBarFontColor == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }

            } else {
                // When search is hidden the refresh icon is not tinted and keeps its menu default.
                searchItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only menu_refresh is handled here, and every other id goes straight to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A new load starts only when none exists or the last one has FINISHED, so a
                // refresh during a running load is ignored.
                if (this.loadTask == null || this.loadTask.status == AsyncTaskBase.Status.FINISHED) {
                    this.loadTask = new LoadAccountTask();
                    this.loadTask.execute();
                }
                break;
        }
        // The superclass result is returned even after a refresh was handled, not true.
        return super.onOptionsItemSelected(item);
    }

    // ==
    // ON ACTIVITY METHODS
    // ==

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload, and other results just reach the superclass.
        // Unlike refresh, this replaces loadTask without checking whether a load is still running.
        if (requestCode == 111) {
            // Execute reload account task
            this.loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }

    // ==
    // SEARCH VIEW METHODS
    // ==

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // The search activity is started from the application context with the module id and the
        // raw query text.
        Intent intent = new Intent(this.appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        // Collapsing the action view closes the search field, so it is not left open when the user
        // returns.
        searchItem.collapseActionView();
        // Returning true tells SearchView the submit is handled, so it does not run its own
        // default search action.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // False leaves text changes to SearchView's default handling.
        return false;
    }

    @Override
    public final boolean onClose() {
        // False lets SearchView perform its normal close behaviour of clearing and iconifying.
        return false;
    }

    // ==
    // ASYNTASKS METHODS

    private final class LoadAccountTask extends AsyncTaskBase {
        /**
         * All background work is delegated to loadAccount, which reports its own errors and
         * returns a Boolean.
         */
        @Override
        protected final Object doInBackground() {
            return loadAccount();
        }

        @Override
        protected final void onPreExecute() {
            // getView may be null before the view exists; the resulting exception is reported and
            // the load goes ahead without a visible spinner.
            try {
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Fragment is not attached
            if (!isAdded()) {
                // Once detached, the fragment has no activity or resources, so the getActivity and
                // getString calls below would fail.
                return;
            }
            // The menu was built before the account was loaded: build it again for search.
            getActivity().invalidateOptionsMenu();
            // build account card list
            AccountCardList accountList = new AccountCardList(appContext);
            accountList.A();
            // The first load installs the list with setCard. Later loads from refresh or
            // onActivityResult pass the fresh list to accountCard.a instead.
            if (accountCard.getCard() == null) {
                accountCard.setCard(accountList);
            } else {
                accountCard.a(accountList);
            }
            // The card is shown only after it has a list, matching the GONE set in
            // onActivityCreated.
            accountCard.setVisibility(View.VISIBLE);

            // Set card in the cardView
            ForumOptionsCardList forumOptionsCardList = new ForumOptionsCardList(appContext);
            // The forum card follows the same first-load versus reload pattern as the account card
            // above.
            forumOptionsCardList.A();
            if (forumCard.getCard() == null) {
                forumCard.setCard(forumOptionsCardList);
            } else {
                forumCard.a(forumOptionsCardList);
            }
            forumCard.setVisibility(View.VISIBLE);

            try {
                // A view animation alone leaves the bar visible when it ends, so
                // ProgressBarHideListener sets it GONE when the fade finishes.
                if (getView() != null) {
                    ProgressBar progressBar = getView().findViewById(R.id.progress);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    anim.setAnimationListener(new ProgressBarHideListener(progressBar));
                    progressBar.startAnimation(anim);
                }
            } catch (Exception ex) {
                ErrorReporter.report(ex);
            }
        }

        /**
         * Nothing is done on cancel: the progress bar and cards keep whatever state they had.
         */
        @Override
        protected final void onCancelled() {
        }

        /**
         * The steps run in order. Config is loaded if missing. Then, only when the user is
         * missing, the stored credentials are used to sign in if no session exists, and the user
         * is loaded. An account that already has both config and user does no store work here, so
         * a refresh then only rebuilds the cards. Any exception is reported and yields false.
         */
        private Boolean loadAccount() {
            try {
                if (account.config == null) {
                    appContext.userDataStore.loadConfig(moduleId);
                }
                if (account.user == null) {
                    if (!appContext.userDataStore.hasSession()) {
                        //Sign in with credentials
                        String username = appContext.credentialStore.getUserName(account);
                        String password = appContext.credentialStore.getPassword(account);
                        appContext.userDataStore.signIn(username, password);
                    }

                    appContext.userDataStore.loadUser(moduleId);
                }

                return true;
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                return false;
            }
        }
    }

    /**
     * Hides the given progress bar when the fade-out ends; the start and repeat callbacks do
     * nothing.
     */
    final class ProgressBarHideListener implements Animation.AnimationListener {

        private ProgressBar progressBar;

        public ProgressBarHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

    }

    /**
     * Card list for account actions. Its overrides build the header, the row list from the current
     * account state, each row's views and the theme's item layout.
     */
    public final class AccountCardList extends a_2 {

        public AccountCardList(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            AccountHeaderCard header = new AccountHeaderCard(m());
            // The username becomes the header title only when signed in with a non-empty name;
            // otherwise the generic account string is used.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
                header.a(account.user.userName);
                // iconUrl is set only in the signed-in branch. Otherwise it stays null and
                // AccountHeaderCard falls back to the bundled default avatar.
                header.iconUrl = account.user.avatarUrl;
            } else {
                header.a(getString(R.string.account));
            }

            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<a_2.c> c() {
            // A new list is built on each call, so rebuilding after a reload never duplicates
            // rows. For example, a signed-out user with signUpEnabled "1" gets SIGNIN then SIGNUP.
            // A signed-in user with conversations enabled but messages off gets CONVERSATION,
            // PROFILE, SIGNOUT.
            items = new ArrayList<a_2.c>();
            // Sign in
            if (!account.isSignedIn()) {
                AccountItem signInItem = new AccountItem(this);
                signInItem.title = getString(R.string.sign_in);
                signInItem.key = "SIGNIN";
                signInItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signInItem);
            }
            // Sign up
            if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null
                    && account.config.signUpEnabled.equals("1")) {
                AccountItem signUpItem = new AccountItem(this);
                signUpItem.title = getString(R.string.sign_up);
                signUpItem.key = "SIGNUP";
                signUpItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signUpItem);
            }
            // Show messages
            if (account.isSignedIn() && account.isMessagesEnabled()) {
                AccountItem messageItem = new AccountItem(this);
                messageItem.title = getString(R.string.messages);
                messageItem.key = "MESSAGE";
                messageItem.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(messageItem);
            }
            // Show conversations
            if (account.isSignedIn() && account.isConversationsEnabled()) {
                AccountItem conversationItem = new AccountItem(this);
                conversationItem.title = getString(R.string.conversations);
                conversationItem.key = "CONVERSATION";
                conversationItem.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(conversationItem);
            }
            // Show profile
            if (account.isSignedIn()) {
                AccountItem profileItem = new AccountItem(this);
                profileItem.title = getString(R.string.profile);
                profileItem.key = "PROFILE";
                profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(profileItem);
            }
            if (account.isSignedIn()) {
                AccountItem signOutItem = new AccountItem(this);
                signOutItem.title = getString(R.string.sign_out);
                signOutItem.key = "SIGNOUT";
                signOutItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signOutItem);
            }

            return items;
        }

        /**
         * One row of the account card. The key set in c() selects what the click handler in the
         * constructor does.
         */
        public final class AccountItem extends a_2.a_3 {
            public String title;
            public String subtitle;
            public int iconRes;
            public String key;

            public AccountItem(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);
                // The handler dispatches on exact key strings, so every key assigned in c() must
                // appear here to have an action.
                this.a(new a_2.d() {
                    @Override
                    public final void a(a_2.c cardItem) {
                        // The cast assumes the clicked item is an AccountItem; any other item type
                        // would throw ClassCastException.
                        AccountItem accountItem = (AccountItem) cardItem;
                        if (accountItem.key.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.key.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.key.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.key.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (accountItem.key.equals("PROFILE")) {
                            // Signed-in state is checked again at click time, since it can change
                            // after the list was built.
                            if (account.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", account.user.userName);
                                intent.putExtra("ARG_USER_ID", account.user.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (accountItem.key.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in and sign-up are started through the host activity, so their
                            // results arrive at the activity's onActivityResult with codes 3 and
                            // 7.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (accountItem.key.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (accountItem.key.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; the "no" button has no
                            // listener and only dismisses the dialog.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public final void onClick(DialogInterface dialog, int which) {
                                                    // User and stored credentials are cleared on the
                                                    // main thread before SignOutTask starts, so any list
                                                    // rebuilt afterwards shows signed-out rows.
                                                    account.user = null;
                                                    appContext.credentialStore.setUserName(account, null);
                                                    appContext.credentialStore.setPassword(account, null);
                                                    // The background sign-out is not awaited: the host
                                                    // is notified at once, and the cast assumes the host
                                                    // is MainActivity.
                                                    new SignOutTask().execute();
                                                    ((MainActivity) getActivity()).onForumSignOut();
                                                }
                                            }).setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });

            }
        }

        /**
         * Header of the account card. Its view-binding override loads the avatar into the header
         * icon and sets and colors the title.
         */
        public final class AccountHeaderCard extends i {
            public String iconUrl;

            public AccountHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView img = view.findViewById(R.id.card_header_ico);

                    if (img != null) {
                        try {
                            // With an empty iconUrl a bundled default avatar matching the theme is
                            // loaded; otherwise the URL is parsed and requested.
                            if (TextUtils.isEmpty(iconUrl)) {
                                // Load drawble from resource
                                if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                                    com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                            .a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_dark)).a());
                                    builder.d_3 = false;
                                    img.setController(builder.a(img.getController()).c());
                                } else {
                                    com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                            .a(ImageRequestBuilder.a(com.facebook.common.util.e.a(R.drawable.default_avatar_light)).a());
                                    builder.d_3 = false;
                                    img.setController(builder.a(img.getController()).c());
                                }
                            } else {
                                com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                        .a(ImageRequestBuilder.a(Uri.parse(iconUrl)).a());
                                builder.d_3 = false;
                                img.setController(builder.a(img.getController()).c());
                            }
                        } catch (Exception ex) {
                            ErrorReporter.report(ex);
                        }
                    }

                    TextView txtTitle = view.findViewById(R.id.card_header_title);
                    if (txtTitle != null) {
                        txtTitle.setText(A);

                        // The title color follows the same "DARK" theme check as the layouts.
                        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                            txtTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            txtTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        @Override
        public final View a(a_2.c cardItem, View convertView) {
            // Row binding assumes the item layout contains the label, value and icon views; any
            // missing one causes a NullPointerException.
            TextView lblTitle = convertView.findViewById(R.id.row_label);
            TextView lblSubtitle = convertView.findViewById(R.id.row_value);
            ImageView icon = convertView.findViewById(android.support.v4.R.id.icon);

            AccountItem accountItem = (AccountItem) cardItem;
            lblTitle.setText(accountItem.title);
            lblSubtitle.setText(accountItem.subtitle);
            icon.setImageResource(accountItem.iconRes);

            // Every icon gets the same tint with alpha 200 of 255, so it is about 78 percent
            // opaque over the drawable.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        @Override
        public final int d() {
            // The item layout is picked by the same exact "DARK" match used in onCreateView.
            if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        private List<a_2.c> items;
    }

    /**
     * Card list for forum-wide options, built the same way as AccountCardList but with a fixed
     * title and only two possible rows.
     */
    public final class ForumOptionsCardList extends a_2 {
        public ForumOptionsCardList(Context context) {
            super(context);
        }

        @Override
        protected final i a() {
            ForumOptionsHeaderCard header = new ForumOptionsHeaderCard(m());
            header.a(getString(R.string.forum));
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<a_2.c> c() {
            // People appears only with a loaded config, a visible member list, and either
            // guestMemberListEnabled exactly "1" or a signed-in user. Statistics is always added.
            // A null config therefore yields only STATISTICS, while a guest allowed the member
            // list gets PEOPLE then STATISTICS.
            items = new ArrayList<a_2.c>();

            // People
            if (account.config != null && !account.isMemberListHidden()
                    && ((account.config.guestMemberListEnabled != null && account.config.guestMemberListEnabled.equals("1"))
                    || account.isSignedIn())) {
                ForumOptionItem peopleItem = new ForumOptionItem(this);
                peopleItem.title = getString(R.string.people);
                peopleItem.key = "PEOPLE";
                peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(peopleItem);
            }
            // Statistics
            ForumOptionItem statisticItem = new ForumOptionItem(this);
            statisticItem.title = getString(R.string.statistics);
            statisticItem.key = "STATISTICS";
            statisticItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(statisticItem);

            return items;
        }

        /**
         * One row of the forum options card, dispatched by its key like AccountItem.
         */
        public final class ForumOptionItem extends a_2.a_3 {
            public String title;
            public String subtitle;
            public int iconRes;
            public String key;

            public ForumOptionItem(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);
                this.a(new a_2.d() {
                    @Override
                    public final void a(a_2.c cardItem) {
                        ForumOptionItem forumItem = (ForumOptionItem) cardItem;
                        // Only STATISTICS and PEOPLE have actions; any other key is ignored on
                        // click.
                        if (forumItem.key.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (forumItem.key.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }

        /**
         * Header of the forum options card. When iconUrl is empty it hides the icon view instead
         * of showing a default avatar.
         */
        public final class ForumOptionsHeaderCard extends i {
            public String iconUrl;

            public ForumOptionsHeaderCard(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView img = view.findViewById(R.id.card_header_ico);
                    if (img != null) {
                        if (TextUtils.isEmpty(iconUrl)) {
                            img.setVisibility(View.GONE);
                        } else {
                            // A malformed URL or a failed request build is reported, and the title
                            // is still bound.
                            try {
                                com.facebook.drawee.a.a.d builder = com.facebook.drawee.a.a.b_2.a()
                                        .a(ImageRequestBuilder.a(Uri.parse(iconUrl)).a());
                                builder.d_3 = false;
                                img.setController(builder.a(img.getController()).c());
                            } catch (Exception ex) {
                                ErrorReporter.report(ex);
                            }
                        }
                    }

                    TextView txtTitle = view.findViewById(R.id.card_header_title);
                    if (txtTitle != null) {
                        txtTitle.setText(A);
                        if (appContext.metadata.theme.PrimaryBgColor.equals("DARK")) {
                            txtTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            txtTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        @Override
        public final View a(a_2.c cardItem, View convertView) {
            // The same row binding as AccountCardList, with the same required view ids and icon
            // tint.
            TextView lblTitle = convertView.findViewById(R.id.row_label);
            TextView lblSubtitle = convertView.findViewById(R.id.row_value);
            ImageView icon = convertView.findViewById(android.support.v4.R.id.icon);

            ForumOptionItem forumItem = (ForumOptionItem) cardItem;
            lblTitle.setText(forumItem.title);
            lblSubtitle.setText(forumItem.subtitle);
            icon.setImageResource(forumItem.iconRes);

            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        @Override
        public final int d() {
            // The theme chooses the item layout exactly as in AccountCardList.d.
            if (appContext.metadata.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_account_cardwithlist_item_dark;
            else
                return R.layout.forum_account_cardwithlist_item_light;
        }

        private List<a_2.c> items;
    }

    /**
     * Ends the forum session in the background once the user has confirmed sign-out.
     */
    private final class SignOutTask extends AsyncTaskBase {
        private boolean signedOut;

        @Override
        protected final void onPreExecute() {

        }

        @Override
        protected final Object doInBackground() {
            // The result of signOut is kept in signedOut. The session and its cache are cleared
            // afterwards whatever it returns.
            signedOut = appContext.userDataStore.signOut(moduleId);
            // The session fields are cleared even if signOut returned false, so the app no longer
            // holds a session either way.
            appContext.userDataStore.session = null;
            appContext.userDataStore.sessionCache = null;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                // The isAdded check is wrapped so that an exception while checking is reported
                // rather than thrown on the main thread.
                if (!isAdded()) {
                    return;
                }
            } catch (Exception ex) {
                ErrorReporter.report(ex);
                return;
            }
        }

        @Override
        protected final void onCancelled() {

        }

    }

}
