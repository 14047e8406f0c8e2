/*
 * Declares an empty final class with no members.
 */
package com.lorrafen.analytics

public final class `AnalyticsAdapter$$ExternalSyntheticBackportWithForwarding0` {
}
