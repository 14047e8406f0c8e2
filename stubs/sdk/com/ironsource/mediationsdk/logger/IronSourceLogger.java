/*
 * Stand-in for the ironSource SDK's logger tags and levels (mediationsdk; see IronSource).
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceLogger {
    public static final int INFO = 1;

    public enum IronSourceTag {API}
}
