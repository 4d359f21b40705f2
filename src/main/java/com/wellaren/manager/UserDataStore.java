package com.wellaren.manager;

import com.google.gson.Gson;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.UserAccount;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/** The forum accounts, kept per module, and the session with the forum server. */
public final class UserDataStore {
    /** The session the server issued at sign-in, sent with each request. */
    public String session;
    /** The name of the user whom the session belongs to, as the server answered the sign-in. */
    public String sessionCache;

    private final ApplicationContext.Metadata metadata;
    private final Map<Long, UserAccount> accounts = new HashMap<>();
    private final Gson gson = new Gson();

    public UserDataStore(ApplicationContext.Metadata metadata) {
        this.metadata = metadata;
    }

    public synchronized UserAccount getAccount(long moduleId) {
        UserAccount account = accounts.get(moduleId);
        if (account == null) {
            account = new UserAccount(moduleId);
            accounts.put(moduleId, account);
        }
        return account;
    }

    public void loadConfig(long moduleId) throws IOException {
        getAccount(moduleId).config = read(request("GET", "forums/" + moduleId + "/config", null), UserAccount.Config.class);
    }

    public boolean hasSession() {
        return session != null;
    }

    /** With no user name stored there is nothing to sign in with; a rejected sign-in throws and leaves no session. */
    public void signIn(String userName, String password) throws IOException {
        if (userName == null) {
            return;
        }
        String form = "userName=" + URLEncoder.encode(userName, "UTF-8")
                + "&password=" + URLEncoder.encode(password == null ? "" : password, "UTF-8");
        SignInAnswer answer = read(request("POST", "signin", form), SignInAnswer.class);
        sessionCache = answer.userName;
        session = answer.session;
    }

    /** The session's user; with no session there is none. */
    public void loadUser(long moduleId) throws IOException {
        getAccount(moduleId).user = session == null ? null
                : read(request("GET", "forums/" + moduleId + "/user", null), UserAccount.User.class);
    }

    /** Whether the server ended the session. */
    public boolean signOut(long moduleId) {
        try {
            return request("POST", "forums/" + moduleId + "/signout", "").getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            return false;
        }
    }

    private HttpURLConnection request(String method, String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(metadata.forumUrl + path).openConnection();
        connection.setRequestMethod(method);
        if (session != null) {
            connection.setRequestProperty("Session", session);
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        return connection;
    }

    /** Reads the JSON answer; an answer other than 200 throws. */
    private <T> T read(HttpURLConnection connection, Class<T> type) throws IOException {
        try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return gson.fromJson(reader, type);
        }
    }

    private static final class SignInAnswer {
        String session;
        String userName;
    }
}
