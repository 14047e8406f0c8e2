/*
 * Holds the revenue, currency, precision and placement of one impression, and only placementName
 * is optional, defaulting to null.
 */
package com.velsavio.ulamandroidsdk.mediation

class ImpressionData(val revenue: Double,
                     val currency: String,
                     val precision: String,
                     val placementId: String,
                     val placementName: String? = null)
