/*
 * Keeps the user's OAuth2 access token, its expiry time and its refresh token, both in memory and
 * in the app's private shared preferences. setToken stores a token pair received from the server.
 * The getters return the in-memory copy and read preferences when that copy is empty, so values
 * saved in an earlier run are picked up lazily. clear removes all three values from both places.
 * One instance is shared, created on the first getInstance call.
 */
package org.mivaro.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import org.mivaro.content.Oauth2Token;

/**
 * Singleton class to manage the locally saved and assigned authorization information for a user.
 */
public class Authorization {
    private static Authorization instance;

    private final SharedPreferences preferences;
    private String accessToken;
    private Date expiresDate;
    private String refreshToken;

    private Authorization(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static Authorization getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context opens the preferences file; later calls get the same
            // instance whatever context they pass.
            SharedPreferences sharedPreferences = context.getSharedPreferences("TablePreferences", Context.MODE_PRIVATE);
            instance = new Authorization(sharedPreferences);
        }
        return instance;
    }

    public final void clear() {
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove("com.tableproject.auth.Authorization.ACCESS_TOKEN");
        editor.remove("com.tableproject.auth.Authorization.ACCESS_TOKEN_EXPIRES");
        editor.remove("com.tableproject.auth.Authorization.REFRESH_TOKEN");
        // apply updates the preferences in memory at once, so after clear the getters return the
        // empty default and isAuthorized is false.
        editor.apply();

        this.accessToken = null;
        this.expiresDate = null;
        this.refreshToken = null;
    }

    /**
     * Leaves the stored refresh token untouched; only setToken writes that one.
     */
    public final void saveAccessToken(Oauth2Token auth) {
        accessToken = auth.getAccessToken();
        // getExpiresIn is in seconds and is added to the current time, so 3600 gives an absolute
        // expiry one hour after this call.
        expiresDate = new Date(new Date().getTime() + (auth.getExpiresIn() * 1000));

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("com.tableproject.auth.Authorization.ACCESS_TOKEN", auth.getAccessToken());
        editor.putLong("com.tableproject.auth.Authorization.ACCESS_TOKEN_EXPIRES", expiresDate.getTime());
        editor.apply();
    }

    public String getAccessToken() {
        if (this.accessToken == null || this.accessToken.length() == 0) {
            // An empty cached token also triggers a re-read; when nothing is stored the empty
            // default is cached and returned.
            this.accessToken = preferences.getString("com.tableproject.auth.Authorization.ACCESS_TOKEN", "");
        }
        return accessToken;
    }

    public Date getExpiresDate() {
        if (expiresDate == null) {
            // 0 marks a missing entry, so null is returned until an expiry has been saved.
            long ms = preferences.getLong("com.tableproject.auth.Authorization.ACCESS_TOKEN_EXPIRES", 0);
            if (ms != 0) {
                expiresDate = new Date(ms);
            }
        }
        return expiresDate;
    }

    public String getRefreshToken() {
        if (this.refreshToken == null || this.refreshToken.length() == 0) {
            this.refreshToken = preferences.getString("com.tableproject.auth.Authorization.REFRESH_TOKEN", "");
        }
        return refreshToken;
    }

    public boolean isAuthorized() {
        String authToken = getAccessToken();
        // Only the presence of a token counts here; expiry is checked separately by
        // isTokenExpired.
        return authToken != null && authToken.length() > 0;
    }

    public boolean isTokenExpired() {
        Date expires = getExpiresDate();
        // With no known expiry the token counts as not expired.
        return expires != null && new Date().after(expires);
    }

    public void setToken(Oauth2Token oauth2Token) {
        SharedPreferences.Editor editor = preferences.edit();
        // The refresh token is written with its own editor, then saveAccessToken writes the access
        // token and expiry with a second one.
        editor.putString("com.tableproject.auth.Authorization.REFRESH_TOKEN", oauth2Token.getRefreshToken());
        editor.apply();

        refreshToken = oauth2Token.getRefreshToken();
        saveAccessToken(oauth2Token);
    }
}
