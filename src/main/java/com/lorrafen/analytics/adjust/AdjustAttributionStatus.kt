/*
 * Marker type for every status on AdjustAdapter's attributionFlow; it declares no members.
 */
package com.lorrafen.analytics.adjust

import com.lorrafen.ModulesApi

@ModulesApi
interface AdjustAttributionStatus
