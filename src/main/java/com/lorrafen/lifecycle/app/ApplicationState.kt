/*
 * Gives the two application states Int codes and an annotation, kept only in source, that marks
 * Int values meant to hold one of them; toString turns a code into text for logs.
 */
package com.lorrafen.lifecycle.app

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class ApplicationState {
    companion object {
        /**
         * [ApplicationState] defining if there is not any visible activity in the current app.
         */
        const val BACKGROUND = 100

        /**
         * [ApplicationState] defining if there is, at least, one visible activity.
         */
        const val FOREGROUND = 101

        /**
         * Returns [ApplicationState] in string format
         */
        fun toString(@ApplicationState state: Int): String = when (state) {
            // Any other Int takes the else branch, since nothing checks the annotation at runtime.
            BACKGROUND -> "background"
            FOREGROUND -> "foreground"
            else -> "Not Implemented!"
        }
    }
}
