/*
 * Stores each module's forum user name and password in the private preferences file
 * forum_credentials, under keys ending in the module id, so module 5 uses userName_5 and
 * password_5. Getters return null when nothing is stored. Setters use apply, which updates the
 * in-memory values at once and writes to disk later.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.entity.forum.UserAccount;

/** The user name and password stored for each module's forum account; a null value removes one. */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(UserAccount account) {
        return preferences.getString("userName_" + account.moduleId, null);
    }

    public String getPassword(UserAccount account) {
        return preferences.getString("password_" + account.moduleId, null);
    }

    public void setUserName(UserAccount account, String userName) {
        preferences.edit().putString("userName_" + account.moduleId, userName).apply();
    }

    public void setPassword(UserAccount account, String password) {
        preferences.edit().putString("password_" + account.moduleId, password).apply();
    }
}
