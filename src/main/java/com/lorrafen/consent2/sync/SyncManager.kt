/*
 * Marker for the object that sends consent changes to the consent server.
 */
package com.lorrafen.consent2.sync

internal interface SyncManager
