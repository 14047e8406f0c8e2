/*
 * Stateless singleton AdjustAttributionStatus value, matched by identity rather than by fields.
 */
package com.lorrafen.analytics.adjust

import com.lorrafen.ModulesApi

@ModulesApi
internal object AdjustConsentNotGranted : AdjustAttributionStatus
