/*
 * The game's Application. MultiProcessApplication starts the modules in onCreate, in the main
 * process only; the game itself is set up by the engine from the game activity.
 */
package com.velsavio.framework;

import com.lorrafen.modules.MultiProcessApplication;

public class VelsavioApplication extends MultiProcessApplication {

    @Override
    protected void initApplication() {
    }
}
