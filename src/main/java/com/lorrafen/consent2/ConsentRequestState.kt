/*
 * Ordered steps of the consent flow: easy consent first, then ads consent, then done.
 */
package com.lorrafen.consent2

enum class ConsentRequestState {

    /**
     * Easy consent is not passed yet
     */
    SHOW_EASY_CONSENT,

    /**
     * Easy consent is passed, but ads consent is not passed yet.
     */
    SHOW_ADS_CONSENT,

    /**
     * Both consents are passed.
     */
    FINISH;

}
