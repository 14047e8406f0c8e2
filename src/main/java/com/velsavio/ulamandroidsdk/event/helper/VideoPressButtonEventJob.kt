package com.velsavio.ulamandroidsdk.event.helper

import com.velsavio.ulamandroidsdk.base.BaseAd
import com.velsavio.ulamandroidsdk.event.models.StandardAdStep

/**
 * Reports that the player pressed the button that offers a rewarded video.
 */
internal class VideoPressButtonEventJob(placement: BaseAd, placementName: String) {
    init {
        reportVideoStep(placement, StandardAdStep.PressButton, placementName, null, null)
    }
}
