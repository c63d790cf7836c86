/* Stand-in for the Facebook SDK's AccessToken (not available here): a plain token held in memory.
   The login stand-in (com.facebook.login.LoginManager) makes it current; the Graph stand-in reads
   the user id and name it carries. */
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final String userName;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, String userName, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.userName = userName;
        this.permissions = permissions == null ? new HashSet<String>() : new HashSet<String>(permissions);
    }

    /** The current token, or null. */
    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /** Whether the token has expired; stand-in tokens never expire. */
    public boolean isExpired() {
        return false;
    }

    /** The granted permissions. */
    public Set<String> getPermissions() {
        return permissions;
    }

    /** The token string. */
    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + (token == null ? "null" : "ACCESS_TOKEN_REMOVED") + " permissions:" + permissions + "}";
    }
}
