/*
 * Reads the active network's DNS server list through ConnectivityManager and returns one address
 * from it at random, as text.
 */
package com.torbedor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.net.InetAddress;
import java.util.List;
import java.util.Random;

/**
 * 网络地址工具
 */
public class IPUtils {

    public static final Random RANDOM = new Random();

    /**
     * One of the DNS servers of the active network, picked at random; "" when there is no active
     * network or it lists none.
     */
    public static String getRandomDNSServer() {
        // Each step tolerates a null result; a null context throws inside the try and also ends in
        // "".
        try {
            ConnectivityManager cm = (ConnectivityManager) ContextUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm == null ? null : cm.getActiveNetwork();
            LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
            List<InetAddress> servers = properties == null ? null : properties.getDnsServers();
            if (servers != null && !servers.isEmpty()) {
                // With two servers, nextInt(2) gives 0 or 1, so each is picked with equal chance;
                // getHostAddress returns the textual IP.
                return servers.get(RANDOM.nextInt(servers.size())).getHostAddress();
            }
        } catch (Throwable e) {
            LOG.E("IPUtils", e.getMessage());
        }
        return "";
    }
}
