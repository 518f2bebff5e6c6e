/*
 * Tracks the device's network kind as an int code and tells registered listeners when connectivity
 * changes. registerListener stores the listener and, on its first call only, hooks either a
 * ConnectivityManager network callback (Lollipop and later) or a connectivity broadcast receiver.
 * Each event re-queries the type, writes it to the shared static networkType, then calls every
 * listener. getNetworkType serves the cached value and queries only while it is 0. The application
 * context from AppContextHolder must be available before any of this runs.
 */
package com.netease.gslb.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

// network types: 0 none, 1 wifi, 2 mobile, 3 other
public class NetworkState {
    public interface NetworkChangeListener {
        void onNetworkChanged();
    }

    public static final Logger2 LOG = Logger2.create("NetworkUtils");

    /**
     * A HashSet, so adding the same listener twice keeps one entry; null listeners are never
     * added.
     */
    public static final Set<NetworkChangeListener> listeners = new HashSet<NetworkChangeListener>();
    /**
     * Set before the registration attempt, so later calls only add listeners; it stays true even
     * when registration fails with SecurityException.
     */
    public volatile static boolean callbackRegistered = false;
    /**
     * 0 doubles as "not cached", so while the device is offline every getNetworkType call queries
     * the system again.
     */
    public static int networkType = 0;

    @SuppressWarnings("unchecked")
    public static void registerListener(NetworkChangeListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        if (callbackRegistered) {
            return;
        }
        callbackRegistered = true;
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
            // NET_CAPABILITY_VALIDATED exists only from M. On M and later the callback therefore
            // tracks only networks that passed validation.
            if (sdkInt >= Build.VERSION_CODES.M) {
                builder.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
            NetworkRequest request = builder.build();
            try {
                // Registration throws SecurityException, for example without the network-state
                // permission. The exception is logged and no callback is left in place.
                cm.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        super.onCapabilitiesChanged(network, networkCapabilities);
                        // The network argument is ignored. The type is re-read from the active
                        // default network, which may differ from the network whose capabilities
                        // changed.
                        setNetworkType(fetchNetworkType());
                        for (NetworkChangeListener ls : (Set<NetworkChangeListener>) getListeners()) {
                            if (ls != null) {
                                ls.onNetworkChanged();
                            }
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        // After a loss the query returns another remaining network's type, or 0 if
                        // none is active.
                        setNetworkType(fetchNetworkType());
                        for (NetworkChangeListener ls : (Set<NetworkChangeListener>) getListeners()) {
                            if (ls != null) {
                                ls.onNetworkChanged();
                            }
                        }
                    }
                });
            } catch (SecurityException e) {
                LOG.info(e.getMessage());
            }
        } else {
            // Pre-Lollipop fallback that fires on every CONNECTIVITY_ACTION broadcast, whether
            // connecting or disconnecting.
            AppContextHolder.getContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    setNetworkType(fetchNetworkType());
                    for (NetworkChangeListener ls : (Set<NetworkChangeListener>) getListeners()) {
                        if (ls != null) {
                            ls.onNetworkChanged();
                        }
                    }
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Returns its argument so getNetworkType can cache and return in one expression.
     */
    public static int setNetworkType(int newNetworkType) {
        networkType = newNetworkType;
        return newNetworkType;
    }

    /**
     * Raw Set, which is why the callbacks cast it and suppress unchecked warnings.
     */
    public static Set getListeners() {
        return listeners;
    }

    /**
     * Returns the cached network type, querying it while none is cached
     *
     * @return network type
     */
    public static int getNetworkType() {
        if (networkType != 0) {
            return networkType;
        } else {
            return setNetworkType(queryNetworkType());
        }
    }

    /**
     * query current network type
     *
     * @return network type
     */
    @SuppressWarnings("deprecation")
    public static int queryNetworkType() {
        Context context = AppContextHolder.getContext();
        int type = 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                if (network == null) {
                    return type;
                }
                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                if (capabilities == null) {
                    return type;
                }
                // Order matters: a network with both WiFi and cellular transports reports 1. Other
                // transports such as ethernet give 3 only when validated; otherwise control
                // reaches the final return 0.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return 1;
                } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return 2;
                } else if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                    return 3;
                }
            } else {
                NetworkInfo active = cm.getActiveNetworkInfo();
                if (active == null) {
                    return type;
                }
                // The older API maps ethernet to 1 alongside WiFi and WiMAX to 2 with mobile
                // types. Any other type, e.g. Bluetooth, yields 0, unlike the M+ path, which can
                // yield 3.
                switch (active.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                    case ConnectivityManager.TYPE_WIMAX:
                        return 2;
                    case ConnectivityManager.TYPE_WIFI:
                    case ConnectivityManager.TYPE_ETHERNET:
                        return 1;
                    default:
                        return type;
                }
            }
        } catch (SecurityException e) {
            // A missing permission is reported as 0, so callers see "no network" rather than an
            // exception.
            LOG.info(e.getMessage());
            return type;
        }
        return type;
    }

    /**
     * Used by the change handlers. It always queries fresh and never reads the cache.
     */
    public static int fetchNetworkType() {
        return queryNetworkType();
    }
}
