/*
 * Reads the HTTP proxy of the device's active network and returns it as "host" or "host:port". It
 * returns null when there is no connectivity service, no active network, no link properties or no
 * proxy.
 */
package com.brabevel.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.ProxyInfo;

import com.brabevel.core.nativecore.wrappers.Plog;

public class ProxyResolver {
    public static String getProxyUrl(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return null;
        }


        // Only the current default network is checked, so a proxy set on another network is
        // ignored.
        Network network = cm.getActiveNetwork();

        if (network == null) {
            Plog.v("There is no active network currently. Can't access proxy url");
            return null;
        }

        LinkProperties linkProperties = cm.getLinkProperties(network);
        if (linkProperties == null) {
            Plog.v("LinkProperties related to active network is null. Can't access proxy url");
            return null;
        }

        ProxyInfo proxy = linkProperties.getHttpProxy();
        if (proxy == null) {
            Plog.v("Proxy information is not available. Can't access proxy url");
            return null;
        }

        String host = proxy.getHost();
        int port = proxy.getPort();
        // A port of 0 is treated as unset, so only the host is returned. For example, host
        // "proxy.local" with port 8080 gives "proxy.local:8080", and with port 0 gives just
        // "proxy.local".
        if (port == 0) {
            return host;
        }

        return String.format("%s:%d", host, port);
    }
}
