/*
 * Stand-in for the platform SDK (UniSdk) base library: a marker class whose name the push client logs.
 */
package com.netease.ntunisdk.base;

public final class PatchPlaceholder {
}
