package com.bratano.app.sync;

/**
 * The three states that NetworkMonitor.getState derives from wifi, mobile and the wifi-only
 * setting.
 */
public enum ConnectivityState {
    
    CONNECTED,
    WAITING_FOR_WIFI,
    WAITING_FOR_CONNECTIVITY,
}
