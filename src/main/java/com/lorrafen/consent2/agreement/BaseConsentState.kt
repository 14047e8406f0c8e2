/*
 * Marker for the consent state enums of the consent managers.
 */
package com.lorrafen.consent2.agreement

interface BaseConsentState
