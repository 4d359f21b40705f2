package com.wellaren.activity.forum;

import android.app.Activity;

/** Started by the forum account screen; its own screen is not part of this module. */
public class ForumSignUpActivity extends Activity {
}
