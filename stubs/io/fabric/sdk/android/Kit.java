// Stand-in for Fabric's Kit (not the real SDK): the base type Fabric.with accepts.
package io.fabric.sdk.android;

public abstract class Kit {
}
