/*
 * Lists the integer view types of the purpose preferences list as lint-checked Int constants, and
 * says which of them are drawn as cards.
 */
package com.lorrafen.consent2.ui.adpreferences.purposes

import androidx.annotation.IntDef

@IntDef(
    value = [
        PurposeViewType.DESCRIPTION,
        PurposeViewType.HEADER,
        PurposeViewType.LABEL,
        PurposeViewType.SINGLE_PURPOSE,
        PurposeViewType.PURPOSE_GROUP,
        PurposeViewType.SPECIAL_PURPOSE,
        PurposeViewType.FEATURE,
        PurposeViewType.FOOTER,
    ]
)
/**
 * With SOURCE retention, lint checks the annotation only at compile time, and the values stay
 * plain Ints at runtime.
 */
@Retention(AnnotationRetention.SOURCE)
internal annotation class PurposeViewType {
    companion object {
        const val DESCRIPTION = 0
        const val HEADER = 1
        const val LABEL = 2
        const val SINGLE_PURPOSE = 3
        const val PURPOSE_GROUP = 4
        const val SPECIAL_PURPOSE = 5
        const val FEATURE = 6
        const val FOOTER = 7

        /**
         * View types that are shown as cards.
         */
        fun cardViewTypes(): Set<Int> {
            // A new set is built on each call, and DESCRIPTION, LABEL and FOOTER are left out.
            return setOf(
                HEADER,
                SINGLE_PURPOSE,
                PURPOSE_GROUP,
                SPECIAL_PURPOSE,
                FEATURE,
            )
        }
    }
}
