/*
 * Adds a check on an Activity for whether it is the consent activity.
 */
package com.lorrafen.consent2.utils

import android.app.Activity
import com.lorrafen.PublicApi
import com.lorrafen.consent2.ui.consent.ConsentActivity

@PublicApi
fun Activity.isConsentActivity(): Boolean = this is ConsentActivity
