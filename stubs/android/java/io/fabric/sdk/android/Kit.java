package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (no registry serves it): the type Fabric.with takes, so MainActivity
 * can pass the Twitter stand-in; see README.
 */
public abstract class Kit {
}
