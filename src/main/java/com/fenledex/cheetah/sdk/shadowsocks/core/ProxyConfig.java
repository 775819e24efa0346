/*
 * One shared instance holds the proxy mode and the proxy list, and static fields hold the bypass
 * list and the app identity. All are plain mutable fields with no locking, so readers see whatever
 * was set last.
 */
package com.fenledex.cheetah.sdk.shadowsocks.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Proxy settings shared by the app: the proxy mode, the addresses that bypass the proxy, and the
 * identity sent along with the proxy list.
 */
public class ProxyConfig {
    public static final ProxyConfig Instance = new ProxyConfig();

    /** Addresses that never go through the proxy, from the server config. */
    public static List<String> listFilterIP = new ArrayList<>();
    public static String AppInstallID;
    public static String AppVersion;

    /** true: all traffic goes through the proxy; false: intelligent (rule-based) mode. */
    public boolean globalMode;

    private final ArrayList<String> m_ProxyList = new ArrayList<>();

    public void setGlobalMode(boolean globalMode) {
        this.globalMode = globalMode;
    }

    /**
     * The configured proxy addresses.
     */
    public ArrayList<String> getDefaultProxyList() {
        // Returns the live list itself, so callers add or clear proxy addresses on it directly.
        return m_ProxyList;
    }
}
