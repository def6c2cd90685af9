// Stand-in for the Facebook SDK (not served here): the signed-in user's token.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String userId;
    private final String token;

    public AccessToken(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Only stores the token in this stub, whereas the Facebook SDK also caches it and broadcasts
     * the change.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
