/*
 * Restricts learn-more view types to the HEADER, TEXT and PARTNER int constants, checked only at
 * compile time.
 */
package com.lorrafen.consent2.ui.adpreferences.purposelearnmore

import androidx.annotation.IntDef

@IntDef(
    PurposeLearnMoreViewType.HEADER,
    PurposeLearnMoreViewType.TEXT,
    PurposeLearnMoreViewType.PARTNER
)
@Retention(AnnotationRetention.SOURCE)
internal annotation class PurposeLearnMoreViewType {
    companion object {
        const val HEADER = 0
        const val TEXT = 1
        const val PARTNER = 3

        /**
         * Only PARTNER rows are reported as card view types.
         */
        fun cardViewTypes(): Set<Int> = setOf(PARTNER)
    }
}
