/*
 * Robolectric shadow that replaces the SDK's Request.createConnection, opening the URL itself and
 * setting only the User-Agent header, which it takes from the SDK by reflection, and the
 * Accept-Language header.
 */
package com.mivelio.sociable.beta;

import com.facebook.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Opens the SDK's connections as it does, less the chunked streaming mode, which Android's
 * HttpURLConnection takes for a GET or DELETE and the JDK's refuses.
 */
@Implements(Request.class)
public class ShadowFacebookRequest {

    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", ReflectionHelpers.<String>callStaticMethod(Request.class, "getUserAgent"));
        // Locale.toString uses an underscore, so a US English default sends en_US.
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
