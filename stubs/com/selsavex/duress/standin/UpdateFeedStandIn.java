/*
 * STAND-IN for the update feed host updates.example (the maker's update server, which can't be had
 * here). Once a feed is served, https URLs of that host are answered in this JVM with its bytes;
 * every other https URL keeps the JDK's handler. stubs/hosts points the host at this machine too.
 * SealAndFeedTest and the start command serve an unsigned feed (nothing here can sign one).
 */
package com.selsavex.duress.standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class UpdateFeedStandIn {
    private static volatile byte[] feed;

    static {
        URL jdkHttps;
        try {
            jdkHttps = new URL("https://localhost/");
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                if (!"updates.example".equals(u.getHost())) {
                    return new URL(jdkHttps, u.toString()).openConnection();
                }
                return new HttpURLConnection(u) {
                    @Override public int getResponseCode() { return 200; }
                    @Override public InputStream getInputStream() { return new ByteArrayInputStream(feed); }
                    @Override public void connect() {}
                    @Override public void disconnect() {}
                    @Override public boolean usingProxy() { return false; }
                };
            }
        });
    }

    private UpdateFeedStandIn() {
    }

    /** From now on every request to updates.example gets these bytes. */
    public static void serve(byte[] bytes) {
        feed = bytes;
    }
}
