/*
 * Models the consent screen's UI states as a closed set in which only ShowConsent carries data, a
 * request state.
 */
package com.lorrafen.consent2.ui.consent

import com.lorrafen.consent2.ConsentRequestState

internal sealed interface ConsentUiState {

    object Loading : ConsentUiState

    object ShowUpdateApp : ConsentUiState

    data class ShowConsent(
        val requestState: ConsentRequestState
    ) : ConsentUiState

    object ConsentFinished : ConsentUiState
}
