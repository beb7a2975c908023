/*
 * Holds the login answer's server fields as text. The JSON mapper fills the fields through their
 * JsonProperty names, and getPortCalculated picks the port that matches the protocol.
 */
package com.garvevo.iptvplayer.xtream;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server part of a login answer: where streams are played from.
 */
public class ServerInfo {
    @JsonProperty("url")
    private String url;
    @JsonProperty("port")
    private String port;
    @JsonProperty("https_port")
    private String portHttps;
    @JsonProperty("server_protocol")
    private String protocol;
    @JsonProperty("timezone")
    private String timeZone;

    public String getUrl() {
        return url;
    }

    public String getPort() {
        return port;
    }

    public String getPortHttps() {
        return portHttps;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * The port that goes with the protocol: the HTTPS port for "https", else the plain one.
     */
    public String getPortCalculated() {
        // The comparison is case-sensitive. With protocol "https", port "80" and https_port "443"
        // the result is "443". With "HTTPS", "http" or null the result is "80".
        return "https".equals(protocol) ? portHttps : port;
    }

    public String getTimeZone() {
        return timeZone;
    }
}
