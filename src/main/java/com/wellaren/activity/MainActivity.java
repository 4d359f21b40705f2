package com.wellaren.activity;

import android.app.Activity;
import android.os.Bundle;

import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: shows the forum account screen of the module in its intent (0 when launched bare). */
public class MainActivity extends Activity {
    private ForumAccountFragment accountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountFragment = new ForumAccountFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
        accountFragment.setArguments(arguments);
        getFragmentManager().beginTransaction().replace(android.R.id.content, accountFragment).commit();
    }

    /** The user signed out: the account screen reloads into the signed-out state. */
    public void onForumSignOut() {
        accountFragment.onActivityResult(111, RESULT_OK, null);
    }
}
