/*
 * Receives the game activity's lifecycle; subclasses override the calls they need.
 */
package com.velsavio.framework;

public class AbstractActivityListener {

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
