/*
 * Reads the app's settings from assets/metadata.json with Gson when the application is created,
 * then builds the forum account store on those settings and the credential store on this context.
 * The settings and both stores are public fields that screens and tests reach through the
 * Application. A settings file that cannot be read stops start-up with an IllegalStateException.
 */
package com.wellaren.context;

import android.app.Application;

import com.google.gson.Gson;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.UserDataStore;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class ApplicationContext extends Application {
    public Metadata metadata;
    public UserDataStore userDataStore;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        try (Reader reader = new InputStreamReader(getAssets().open("metadata.json"), "UTF-8")) {
            metadata = new Gson().fromJson(reader, Metadata.class);
        } catch (IOException e) {
            throw new IllegalStateException("assets/metadata.json cannot be read", e);
        }
        // The store keeps this Metadata object and reads forumUrl on every request, so it has to
        // be built after the settings load.
        userDataStore = new UserDataStore(metadata);
        credentialStore = new CredentialStore(this);
    }

    /** The app's settings, from assets/metadata.json. */
    public static final class Metadata {
        public Theme theme;
        /** The forum server's base URL, ending in a slash. */
        public String forumUrl;
    }

    public static final class Theme {
        /** "DARK", or anything else for light. */
        public String PrimaryBgColor;
        /** "#RRGGBB". */
        public String ActionBarBgColor;
    }
}
