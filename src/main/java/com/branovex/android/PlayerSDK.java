/*
 * Holds the single process-wide plugin list and returns it live, not as a copy. The list is
 * copy-on-write, so adding a plugin while another thread iterates it never throws
 * ConcurrentModificationException.
 */
package com.branovex.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The player SDK's process-wide state.
 */
public final class PlayerSDK {

    private static final List<Plugin> plugins = new CopyOnWriteArrayList<>();

    private PlayerSDK() {
    }

    /**
     * The app's registered plugins: an app adds its plugins to this list.
     */
    public static List<Plugin> getPlugins() {
        return plugins;
    }
}
