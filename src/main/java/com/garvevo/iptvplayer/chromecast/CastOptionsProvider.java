/*
 * Supplies the Cast framework configuration. It sets a fixed receiver application id and an empty
 * list of custom namespaces, resumes saved sessions and enables the reconnection service. It also
 * leaves the receiver app running when a session ends, uses default media options and steps volume
 * by 0.05.
 */
package com.garvevo.iptvplayer.chromecast;

import com.google.android.gms.cast.LaunchOptions;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

import android.content.Context;

import com.google.android.gms.cast.framework.SessionProvider;

import java.util.ArrayList;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

    /** @noinspection unused*/
    public CastOptions getCastOptions(Context context) {
        LaunchOptions launchOptions = new LaunchOptions();

        // A plain builder result, so media notifications and controls take the framework defaults.
        CastMediaOptions defaultOptions = new CastMediaOptions.Builder().build();

        return new CastOptions.Builder().setReceiverApplicationId("CC1AD845").setSupportedNamespaces(new ArrayList<>())
                .setStopReceiverApplicationWhenEndingSession(false).setLaunchOptions(launchOptions).setResumeSavedSession(true)
                .setCastMediaOptions(defaultOptions).setEnableReconnectionService(true).setVolumeDeltaBeforeIceCreamSandwich((double) 0.05f).build();
    }

    /** @noinspection unused*/
    public List<SessionProvider> getAdditionalSessionProviders(Context context){
        return null;
    }
}
