/*
 * Holds file-private constants: a log tag and two string keys.
 */
package com.lorrafen.consent2.ui.consent

private const val TAG = "[ConsentActivity]"

private const val KEY_MODE = "mode"
private const val KEY_PROCESS_PID = "processPid"
