/*
 * Holds the account fields of a login answer. The JSON mapper fills them through their
 * JsonProperty names, and the getters return them unchanged.
 */
package com.garvevo.iptvplayer.xtream;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The account part of a login answer. Dates are unix seconds as the server sends them; the
 * expiry is null or empty for accounts that never expire.
 */
public class UserInfo {
    @JsonProperty("username")
    private String username;
    @JsonProperty("password")
    private String password;
    // 1 when the user name and password were accepted, 0 otherwise.
    @JsonProperty("auth")
    private int auth;
    @JsonProperty("exp_date")
    private String expirationDate;
    @JsonProperty("created_at")
    private String createdAt;
    /**
     * Like the other int fields, this stays 0 when the answer leaves it out, so a missing value
     * cannot be told apart from a real 0.
     */
    @JsonProperty("active_cons")
    private int activeConnections;
    @JsonProperty("max_connections")
    private int maxConnections;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getAuth() {
        return auth;
    }

    /**
     * Returned as the server's text, with no parsing, so a null or empty value reaches callers as
     * is.
     */
    public String getExpirationDate() {
        return expirationDate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getActiveConnections() {
        return activeConnections;
    }

    public int getMaxConnections() {
        return maxConnections;
    }
}
