/*
 * Both public methods read the proxy system properties again on each call, so a change to them
 * applies to the next client or connection made. The class keeps one lazily created instance,
 * shared by all callers.
 */
package com.calberio.httplib;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Makes HTTP clients and connections that go through the system's HTTP proxy (the
 * http.proxyHost / http.proxyPort system properties) when one is set, and go direct otherwise.
 */
public class CalberioHttpCenter {

    private static CalberioHttpCenter instance;
    private Context context;

    private CalberioHttpCenter(Context context) {
        this.context = context;
    }

    public static synchronized CalberioHttpCenter getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is kept; contexts passed on later calls are ignored.
            instance = new CalberioHttpCenter(context);
        }
        return instance;
    }

    public HttpClient getProxyHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        InetSocketAddress proxy = getProxyAddress();
        if (proxy != null) {
            // DEFAULT_PROXY makes every request from this client go through the proxy host.
            client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(proxy.getHostString(), proxy.getPort()));
        }
        return client;
    }

    public HttpURLConnection getProxyHttpConnection(String url) throws IOException {
        URL u = new URL(url);
        InetSocketAddress proxy = getProxyAddress();
        if (proxy != null) {
            return (HttpURLConnection) u.openConnection(new Proxy(Proxy.Type.HTTP, proxy));
        }
        return (HttpURLConnection) u.openConnection();
    }

    /**
     * The proxy named by http.proxyHost and http.proxyPort (80 when no port is given), or null.
     */
    private InetSocketAddress getProxyAddress() {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        int port = 80;
        String portText = System.getProperty("http.proxyPort");
        if (!TextUtils.isEmpty(portText)) {
            // The value is trimmed first, so " 8080 " gives 8080; a non-numeric port throws
            // NumberFormatException out of both public methods.
            port = Integer.parseInt(portText.trim());
        }
        // The host name is not looked up here. For example, host "proxy.local" with no port set
        // gives proxy.local:80.
        return InetSocketAddress.createUnresolved(host, port);
    }
}
