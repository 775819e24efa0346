/*
 * Keeps a static, process-wide set of status listeners next to the VpnService. Registering the
 * same listener twice keeps a single entry, and removing one that is absent does nothing.
 */
package com.fenledex.cheetah.sdk.shadowsocks.core;

import android.net.VpnService;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The local VPN service. Listeners registered here hear its status changes and log lines.
 */
public class LocalVpnService extends VpnService {

    /**
     * Only the keys matter, and the value is always 1; a concurrent map lets listeners be added
     * and removed from any thread while others iterate.
     */
    private static final ConcurrentHashMap<onStatusChangedListener, Object> m_OnStatusChangedListeners =
            new ConcurrentHashMap<>();

    public interface onStatusChangedListener {
        void onStatusChanged(String status, boolean isRunning);

        void onLogReceived(String logString);
    }

    public static void addOnStatusChangedListener(onStatusChangedListener listener) {
        if (!m_OnStatusChangedListeners.containsKey(listener)) {
            m_OnStatusChangedListeners.put(listener, 1);
        }
    }

    public static void removeOnStatusChangedListener(onStatusChangedListener listener) {
        if (m_OnStatusChangedListeners.containsKey(listener)) {
            m_OnStatusChangedListeners.remove(listener);
        }
    }
}
