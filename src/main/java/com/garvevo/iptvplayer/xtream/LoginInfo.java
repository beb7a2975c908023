/*
 * Jackson maps the user_info and server_info objects of the login reply. A property missing from
 * the JSON leaves its field null, so both getters can return null.
 */
package com.garvevo.iptvplayer.xtream;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer of player_api.php to a login: the account and the server it plays from.
 */
public class LoginInfo {
    @JsonProperty("user_info")
    private UserInfo userInfo;
    @JsonProperty("server_info")
    private ServerInfo serverInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }
}
