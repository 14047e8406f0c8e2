/*
 * The threads that work can be queued to: Main is the game's own thread, on which native code runs
 * and receives every callback; AndroidUi is Android's UI thread.
 */
package com.velsavio.framework;

public enum ThreadingContext {
    Main,
    AndroidUi
}
