package com.garvevo.iptvplayer.chromecast;

import D2.i_2;

import E2.c;

import F2.a_2;

import android.content.Context;

import com.google.android.gms.internal.cast.s_2;

import java.util.ArrayList;
import java.util.List;

public class CastOptionsProvider {

    /** @noinspection unused*/
    public c getCastOptions(Context context) {
        // Passed as the list argument near the end of the constructor, distinct from the fresh
        // empty list passed second.
        ArrayList<String> arrayList = new ArrayList<>();
        i_2 launchOptions = new i_2();

        a_2 defaultOptions = c.G;
        if (defaultOptions == null) {
            // Fails fast rather than building options with a null c.G.
            throw new NullPointerException("use Optional.orNull() instead of Optional.or(null)");
        }

        // (double) 0.05f is 0.05000000074505806, not exactly 0.05.
        return new c("CC1AD845", new ArrayList<>(), false, launchOptions, true, defaultOptions, true, (double) 0.05f, false, false, false, arrayList, true, false, c.E, c.F, false, false);
    }

    /** @noinspection unused*/
    public List<s_2> getAdditionalSessionProviders(Context context){
        // Returns null, not an empty list.
        return null;
    }
}
