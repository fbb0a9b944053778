package io.fabric.sdk.android;

/**
 * Stand-in for Fabric (no longer served): a kit that Fabric.with starts.
 */
public abstract class Kit {
}
