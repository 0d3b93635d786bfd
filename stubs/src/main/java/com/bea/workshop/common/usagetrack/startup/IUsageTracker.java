/*
 * Working replacement of the maker's shared plug-in (com.bea.workshop.common), written from how the
 * page flow tools call it.
 */
package com.bea.workshop.common.usagetrack.startup;

/**
 * Keeps named usage counters of plug-ins, on this machine only.
 */
public interface IUsageTracker {

    /** Runs an update of the plug-in's counters, then stores them. */
    void track(String pluginId, Runnable update);

    /** The counter's value, or null when it was never set. */
    Long getNamedLong(String pluginId, String key);

    void setNamedLong(String pluginId, String key, long value);
}
