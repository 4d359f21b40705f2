/*
 * Holds one module's forum state: the fixed module id, plus the config and the signed-in user,
 * which UserDataStore fills in. Signed in means a user is set. Each feature flag is true only when
 * the config is loaded and its field is exactly "1".
 */
package com.wellaren.entity.forum;

/** The forum account of one module: the forum's config, and the signed-in user if any. */
public final class UserAccount {
    public final long moduleId;
    public Config config;
    public User user;

    public UserAccount(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchEnabled() {
        // A config not yet loaded, a null field and "0" all give false; writing "1".equals keeps a
        // null field from throwing.
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isMemberListHidden() {
        return config != null && "1".equals(config.memberListHidden);
    }

    public boolean isMessagesEnabled() {
        return config != null && "1".equals(config.messagesEnabled);
    }

    public boolean isConversationsEnabled() {
        return config != null && "1".equals(config.conversationsEnabled);
    }

    /** The forum's settings, each "1" or "0". */
    public static final class Config {
        public String signUpEnabled;
        public String guestMemberListEnabled;
        public String guestSearchEnabled;
        public String memberListHidden;
        public String messagesEnabled;
        public String conversationsEnabled;
    }

    public static final class User {
        public long userId;
        public String userName;
        public String avatarUrl;
    }
}
